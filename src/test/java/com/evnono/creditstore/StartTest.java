/*
 * Robolectric tests that drive the app's start: the splash permission dialog and its result, the
 * ad countdown that hands over to the main screen, the bottom bar's tab switching and reselection,
 * and the fragment helper across activity destruction. Tests poll with TestSupport.waitFor until
 * timers, network replies and fragment transactions settle. Several tests first read
 * TestSupport.SERVER so that class is loaded before any activity sends a request. The selected tab
 * is read from the static GlobalVariables field right after each click.
 */
package com.evnono.creditstore;

import static com.evnono.creditstore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.evnono.creditstore.activity.MainActivity;
import com.evnono.creditstore.activity.SplashActivity;
import com.evnono.creditstore.common.GlobalVariables;
import com.evnono.creditstore.fragment.MeFragment;
import com.evnono.creditstore.util.FragmentUtils;
import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashAsksPermissionsShowsTheAdThenMainWithThreeTabs() {
        // Reading the static field loads TestSupport before the splash starts any request, and the
        // assertion fails at once if it is null.
        assertTrue(TestSupport.SERVER != null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The latest dialog right after setup is the permission explanation; it is kept so the
        // later update dialog can be told apart from it.
        Dialog permissions = ShadowDialog.getLatestDialog();
        assertTrue(permissions.isShowing());
        ((AlertDialog) permissions).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String[] wanted = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(wanted);
        // The results array holds one entry per requested permission, in the same order, all
        // granted.
        splash.onRequestPermissionsResult(1100, wanted, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        waitFor(() -> splash.findViewById(R.id.layout_ad).getVisibility() == View.VISIBLE);
        // The skip button's text ends with the countdown value, so text ending in " 1" means the
        // countdown is at its last step and the hand-off to the main screen comes next.
        waitFor(() -> ((Button) splash.findViewById(R.id.btn_ad_skip)).getText().toString().endsWith(" 1"));
        // The splash starts the next screen from a timer rather than during the click, so the
        // start is polled for.
        Intent next = waitForStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building MainActivity from the captured intent keeps any extras the splash put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("creditStoreFragment", GlobalVariables.mainActivityCurrentSelectedFragmentTag);
        // The stand-in serves a newer version, so the update dialog comes up.
        waitFor(() -> ShadowDialog.getLatestDialog() != permissions && ShadowDialog.getLatestDialog().isShowing());
        // The update dialog is dismissed so the tab click below reaches the bottom bar.
        ShadowDialog.getLatestDialog().dismiss();

        BottomBar bar = main.findViewById(R.id.bottom_bar_main);
        bar.findViewById(R.id.bottombar_main_me).performClick();
        // The selected tag changes inside the click itself, but the fragment transaction finishes
        // later, so visibility is polled on the next line.
        assertEquals("meFragment", GlobalVariables.mainActivityCurrentSelectedFragmentTag);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("meFragment").isVisible()
                && main.getSupportFragmentManager().findFragmentByTag("creditStoreFragment").isHidden());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the one-element array keeps the
     * intent from the same call that passed the test. An intent without a component keeps the
     * polling going.
     */
    private static Intent waitForStarted(SplashActivity splash) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null && started[0].getComponent() != null);
        return started[0];
    }

    @Test
    public void reselectingTheStoreTabScrollsItsPageToTheTopAndOpensNothing() {
        assertTrue(TestSupport.SERVER != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = main.findViewById(R.id.web_credit_store);
        // After the page is scrolled to y = 300, a click on the already selected store tab must
        // bring it back to 0 and start no screen.
        web.scrollTo(0, 300);
        main.findViewById(R.id.bottombar_main_credit_store).performClick();
        assertEquals(0, web.getScrollY());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void splashDeniedAPermissionClosesWithoutAskingAgain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog permissions = ShadowDialog.getLatestDialog();
        ((AlertDialog) permissions).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only two results are reported, with CAMERA denied, so the splash must finish rather than
        // go on to the ad.
        splash.onRequestPermissionsResult(1100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
        // The latest dialog is still the explanation dialog, so the splash did not ask again.
        assertTrue(ShadowDialog.getLatestDialog() == permissions);
    }

    /** MainActivity's fragment helper: a tab destroyed and made again is added; a destroyed activity is let go. */
    @Test
    public void fragmentHelperAddsATabMadeAgainAndDropsADestroyedActivity() {
        assertTrue(TestSupport.SERVER != null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.bottombar_main_me).performClick();
        // Fetches the helper for this activity and the main container; after destroy the same call
        // is compared against it.
        FragmentUtils helper = FragmentUtils.getInstance(main, R.id.layout_fragment_main);
        Fragment me = MeFragment.newInstance();
        // The me fragment is destroyed first, so a fresh instance with the same tag must be added,
        // not found.
        helper.destroyFragment("meFragment");
        helper.addFragment(me, "meFragment").activeFragmentByTag("meFragment");
        // Fragment transactions commit asynchronously, so the main looper is run before isAdded
        // and isVisible are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(me.isAdded() && me.isVisible());
        controller.destroy();
        // Once the activity is destroyed, the same arguments give a different helper object.
        assertNotSame(helper, FragmentUtils.getInstance(main, R.id.layout_fragment_main));
    }
}
