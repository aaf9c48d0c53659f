/*
 * Drives the Me tab of MainActivity and ProfileModifyActivity under Robolectric against the shared
 * StubServer in TestSupport.SERVER, logging in through TestSupport at the start of each scenario.
 * The helpers do the repeated work. openMeTab builds a MainActivity, closes the update dialog that
 * each launch shows and switches to the Me fragment. click presses an AlertDialog button and
 * drains the main looper so its listener runs. row digs a profile row's editor out of its layout,
 * and find collects the views of one type from a tree. Server replies arrive asynchronously, so
 * the tests poll with waitFor instead of asserting at once.
 */
package com.evnono.creditstore;

import static com.evnono.creditstore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evnono.creditstore.activity.MainActivity;
import com.evnono.creditstore.activity.ProfileModifyActivity;
import com.evnono.creditstore.common.Constants;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.T_User;
import com.evnono.creditstore.server.StubServer;
import com.evnono.creditstore.util.FileMD5CalcUtil;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Me tab: daily sign-in, profile editing and the update download. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    @Before
    public void setUp() {
        // Fails fast when TestSupport has no server to talk to.
        assertNotNull(TestSupport.SERVER);
        // Constants reads external storage once per JVM, Robolectric makes a new one per test:
        // keep the first, so the FileProvider root and the download folder agree.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.DIR_DATA_STORAGE).getParentFile().toPath());
    }

    /**
     * Signing in disables the button that did it. A Me tab opened earlier still offers the button
     * and is told the user has already signed today. A Me tab opened afterwards reads the signed
     * state and disables its button.
     */
    @Test
    public void signInOnceADay() {
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        // Both tabs are built before signing, so the second one's button is still enabled when it
        // is pressed.
        MainActivity first = openMeTab(), second = openMeTab();
        first.findViewById(R.id.btn_sign_in).performClick();
        // The button is checked only after the success toast, because it is disabled only on the
        // server's reply.
        waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(first.findViewById(R.id.btn_sign_in).isEnabled());
        // The other Me tab was opened before signing, its button still enabled.
        second.findViewById(R.id.btn_sign_in).performClick();
        waitFor(() -> "今日已签到".equals(ShadowToast.getTextOfLatestToast()));
        View later = openMeTab().findViewById(R.id.btn_sign_in);
        waitFor(() -> !later.isEnabled());  // user/issign now says signed
    }

    /**
     * Walks the whole profile editor: uploading a picture, text fields, spinners, the date dialog
     * and the area dialog. It then saves and checks both the stored user and the Me tab that
     * opened the editor.
     */
    @Test
    public void profileIsSavedAndShownOnTheMeTab() throws Exception {
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        MainActivity main = openMeTab();
        main.findViewById(R.id.layout_top_header).performClick();
        // Robolectric only records the intent the header click started, so the editor is built
        // from that recorded intent.
        ProfileModifyActivity profile = Robolectric.buildActivity(ProfileModifyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup rows = profile.findViewById(R.id.layout_profile_items);

        // The head image is the one row view that is found by its tag and not by its position.
        ImageView head = rows.findViewWithTag("IMG_HEAD");
        head.performClick();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);  // 从相册选择
        Intent pick = shadowOf(profile).getNextStartedActivity();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Serves the PNG file as the content behind the made-up media URI, so the activity can
        // read the picked image through its content resolver.
        shadowOf(profile.getContentResolver()).registerInputStream(picked, new FileInputStream("stubs/server/upload/red.png"));
        // Returns the picked URI as the result of the pick intent, the way a gallery app would.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The uploaded 64 px picture replaces the 48 px placeholder.
        waitFor(() -> head.getDrawable() != null && head.getDrawable().getIntrinsicWidth() == 64);

        ((EditText) row(rows, 1)).setText("小明");
        ((EditText) row(rows, 2)).setText("天天向上");
        ((Spinner) row(rows, 4)).setSelection(1);
        ((Spinner) row(rows, 6)).setSelection(3);
        // Row 5 is the birthday; clicking it opens the date dialog.
        row(rows, 5).performClick();
        // DatePicker months are zero-based, so month 4 is May; the saved birthday is checked below
        // as 1990-05-20.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class, new ArrayList<>()).get(0).updateDate(1990, 4, 20);
        // In this dialog the negative button keeps the chosen date, as the later birthday test
        // also relies on.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        row(rows, 7).performClick();
        // The area dialog holds three spinners: province, city and district, in that order.
        List<Spinner> area = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Spinner.class, new ArrayList<>());
        String[] wanted = {"广东省", "深圳市", "南山区"};
        for (int i = 0; i < 3; i++) {  // each choice refills the next spinner
            Spinner spinner = area.get(i);
            // Each spinner is refilled asynchronously after the previous choice, so the test waits
            // until it has items before it selects one.
            waitFor(() -> spinner.getCount() > 0);
            spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(wanted[i]));
        }
        // The row joins the three names with hyphens, while the saved user keeps them as three
        // separate fields.
        waitFor(() -> "广东省-深圳市-南山区".equals(((TextView) row(rows, 7)).getText().toString()));
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        // The done menu item sends the profile to the server.
        shadowOf(profile).clickMenuItem(R.id.action_done);
        // The activity finishes only after the save reply, so waiting for it also waits for
        // user/save.
        waitFor(profile::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        T_User saved = UserInfoControl.getUserInfo();  // as user/save answered
        assertEquals("小明", saved.getNickname());
        assertEquals("天天向上", saved.getRemark());
        // Sex and constellation are stored as the spinner positions chosen above, 1 and 3.
        assertEquals(1, (int) saved.getSex());
        assertEquals(3, (int) saved.getConstellation());
        assertEquals("1990-05-20", new SimpleDateFormat("yyyy-MM-dd").format(saved.getBirthday()));
        assertEquals("广东省深圳市南山区", saved.getProvince() + saved.getCity() + saved.getArea());
        // The icon field now holds the server path of the uploaded picture.
        assertTrue(saved.getIcon().startsWith("/upload/icon/"));
        // The Me tab that was left open shows the new nickname without being rebuilt.
        assertEquals("小明", ((TextView) main.findViewById(R.id.txt_me_nickname)).getText().toString());
        ImageView meHead = main.findViewById(R.id.img_me_head);
        // Its head image also switches to the 64 px upload.
        waitFor(() -> meHead.getDrawable().getIntrinsicWidth() == 64);
    }

    /**
     * First makes the stub server announce a wrong MD5 and checks that the download is discarded
     * with an error. It then restores the MD5, starts the update from the Me tab's menu and checks
     * that the install intent points at a file with the right hash.
     */
    @Test
    public void updateDownloadIsCheckedByMd5BeforeInstalling() throws Exception {
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        // Reflection reaches StubServer's private version JSON so the test can change the MD5 that
        // the server advertises.
        Field field = StubServer.class.getDeclaredField("version");
        field.setAccessible(true);
        // This is the server's own object, so changing it changes what the next version request
        // returns.
        JSONObject version = (JSONObject) field.get(TestSupport.SERVER);
        String md5 = version.getString("md5");
        File apk = new File(Constants.DIR_DOWNLOAD_STORAGE, "latest.apk");
        try {
            version.put("md5", "0123456789abcdef0123456789abcdef");  // a corrupted download
            // A fresh MainActivity runs the update check, which opens the update dialog.
            MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
            // The progress dialog is searched among all dialogs shown, because an error dialog
            // becomes the latest one later.
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                    .filter(d -> d instanceof ProgressDialog).findFirst().get();
            // Waits until the progress dialog is gone and a new dialog, the error message, is
            // showing.
            waitFor(() -> !progress.isShowing() && ShadowDialog.getLatestDialog().isShowing());
            // The download reached 100, so the failure comes from the hash check and not from the
            // transfer.
            assertEquals(100, progress.getProgress());
            TextView said = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(start.getString(R.string.msg_download_error), said.getText().toString());
            // A file whose hash did not match is not kept in the download folder.
            assertFalse(apk.exists());
        } finally {
            // Restores the MD5 even when an assertion fails, because SERVER is shared by the other
            // tests.
            version.put("md5", md5);
        }

        MainActivity main = openMeTab();
        ListView menu = main.findViewById(R.id.list_me_app_operators);
        // Position 2 of the Me tab's operation list is the update entry; the arguments are the row
        // view, its position and its id.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        // Waits for the update confirmation, which must be an AlertDialog that is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // A one-element array lets the wait lambda keep the intent it found.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The APK is shared through the app's FileProvider under the external root. The path
        // agrees with the download folder only because setUp pinned external storage.
        assertEquals("content://com.evnono.creditstore/external/CreditStore/download/latest.apk", install[0].getData().toString());
        // The file that was kept hashes to the MD5 the server advertises again.
        assertEquals(md5, FileMD5CalcUtil.calc(apk));
    }

    private static MainActivity openMeTab() {
        // The dialog from before the launch is remembered, so the wait below matches only the new
        // update dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stand-in has a newer version: dismiss the update dialog first.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(R.id.bottombar_main_me).performClick();
        // The Me fragment is added under the tag "meFragment"; switching is complete once it is
        // visible.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("meFragment").isVisible());
        return main;
    }

    /** Clicks a dialog button; the click reaches its listener as a message to the looper. */
    private static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each child of rows is one profile row, and field is its index. The editor is the first child
     * of the row's item_view_area, so row 1 is the nickname EditText and row 7 is the area
     * TextView.
     */
    private static View row(ViewGroup rows, int field) {
        return ((ViewGroup) rows.getChildAt(field).findViewById(R.id.item_view_area)).getChildAt(0);
    }

    /**
     * Depth-first and pre-order: the root itself is tested first, then every descendant. Each
     * match is appended to found, and the same list is returned.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                find(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    /**
     * A nickname view that belonged to the Me tab open at logout keeps the old user's text after
     * another account logs in.
     */
    @Test
    public void theMeTabLeftAtLogoutNoLongerFollowsTheUser() {
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        MainActivity main = openMeTab();
        TextView nickname = main.findViewById(R.id.txt_me_nickname);
        String shown = nickname.getText().toString();
        main.findViewById(R.id.btn_logout).performClick();
        TestSupport.clickOk(); // logout puts a new Me tab in place of this one
        TestSupport.login("13900000000", TestSupport.PASSWORD);
        // The old tab's view still shows the first user's nickname.
        assertEquals(shown, nickname.getText().toString());
    }

    /** A birthday before 1970 is chosen, and opening the picker again keeps it. */
    @Test
    public void birthdayBefore1970StaysWhenThePickerOpensAgain() {
        // Before 1970 the date has negative epoch milliseconds, which is the case this test
        // covers.
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        MainActivity main = openMeTab();
        main.findViewById(R.id.layout_top_header).performClick();
        ProfileModifyActivity profile = Robolectric.buildActivity(ProfileModifyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView birthday = (TextView) row(profile.findViewById(R.id.layout_profile_items), 5);
        birthday.performClick();
        // Month 2 is March, so the row is expected to read 1965-03-01.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class, new ArrayList<>()).get(0).updateDate(1965, 2, 1);
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        birthday.performClick();
        // The reopened picker starts at the chosen year and not at a default.
        assertEquals(1965, find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class, new ArrayList<>()).get(0).getYear());
        assertEquals("1965-03-01", birthday.getText().toString());
    }
}
