/*
 * Drives the account screens under Robolectric against the shared test SERVER and checks both the
 * UI and what ends up in Realm and UserInfoControl. Each test starts logged out with an empty
 * Realm, and waitFor polls until background network replies land. Helpers register a fresh phone,
 * open the Me tab and check that MainActivity asks for login, so tests can reach a logged-in or
 * logged-out state without going through the screens.
 */
package com.evnono.creditstore;

import static com.evnono.creditstore.TestSupport.click;
import static com.evnono.creditstore.TestSupport.SERVER;
import static com.evnono.creditstore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnono.creditstore.activity.AfterRegTutorialActivity;
import com.evnono.creditstore.activity.CreditRecordsActivity;
import com.evnono.creditstore.activity.LoginActivity;
import com.evnono.creditstore.activity.MainActivity;
import com.evnono.creditstore.activity.ResetPasswordActivity;
import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.T_User;
import com.evnono.creditstore.entity.UserToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import io.realm.Realm;

/**
 * Account job: login, register with its SMS code, reset password and logout from the Me tab, and the
 * login a 301 reply starts, with the interrupted request run again.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void serverUp() {
        // Every test needs the shared test server, so failing here shows its absence before any
        // request is sent.
        assertNotNull(SERVER);
        // Clearing Realm and the in-memory login state keeps one test's user or token from leaking
        // into the next.
        Realm.getDefaultInstance().deleteAll();
        UserInfoControl.loginStatus = 0;
        UserInfoControl.updateToken(null);
    }

    /** ButterKnife's click debounce is lifted by a message on the main looper: let it run. */
    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginChecksInputRejectsAWrongPasswordThenReturnsTheCallersExtras() {
        // orderId is an extra passed in by the caller; the test checks that it comes back
        // unchanged in the result.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("orderId", 7L);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        // A ten-digit number is rejected by the form, with a dialog asking for 11 digits.
        type(login, R.id.txt_account, "1380000000");
        type(login, R.id.txt_password, TestSupport.PASSWORD);
        click(login, R.id.btn_login);
        assertEquals("请输入11位手机号码", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        type(login, R.id.txt_account, TestSupport.USER);
        type(login, R.id.txt_password, "654321");
        click(login, R.id.btn_login);
        // A wrong password comes back as a toast, and the screen stays open for another try.
        waitFor(() -> "用户名或密码错误，请检查后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        type(login, R.id.txt_password, TestSupport.PASSWORD);
        click(login, R.id.btn_login);
        // The correct password closes the screen with RESULT_OK, and the checks after it show the
        // user was saved both to Realm and to memory and that loginStatus became 1.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(7L, shadowOf(login).getResultIntent().getLongExtra("orderId", 0));
        assertEquals(1, UserInfoControl.loginStatus);
        assertEquals(TestSupport.USER, Realm.getDefaultInstance().where(T_User.class).findFirst().getCellphone());
        assertEquals(TestSupport.USER, UserInfoControl.getUserInfo().getCellphone());
    }

    @Test
    public void registerWithTheSmsCodeThenTheTutorial() {
        String phone = "13700000001";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_goto_reg);
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_reg).getVisibility());
        type(login, R.id.txt_reg_phone, phone);
        Button getCode = login.findViewById(R.id.btn_get_validate_code);
        click(login, R.id.btn_get_validate_code);
        // The button turns into a disabled countdown once the code is sent, so waiting for its
        // label proves the send request came back.
        waitFor(() -> "重新获取(89)".contentEquals(getCode.getText()));
        assertFalse(getCode.isEnabled());
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

        // The code is read from the test server's record for this phone, as a user would copy it
        // from the SMS.
        type(login, R.id.txt_reg_validate_code, SERVER.lastSmsCode(phone));
        type(login, R.id.txt_reg_password, "123456");
        click(login, R.id.btn_reg);
        Intent[] tutorialIntent = new Intent[1];
        // Registration starts the tutorial before the login screen closes; the started Intent is
        // kept so the tutorial can be built from it.
        waitFor(() -> (tutorialIntent[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(AfterRegTutorialActivity.class.getName(), tutorialIntent[0].getComponent().getClassName());
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(phone, UserInfoControl.getUserInfo().getCellphone());

        AfterRegTutorialActivity tutorial = Robolectric.buildActivity(AfterRegTutorialActivity.class, tutorialIntent[0]).setup().get();
        ImageView picture = tutorial.findViewById(R.id.img_tutorial);
        // Each click on next shows the following image, and the third click finishes the tutorial.
        for (int shown : new int[]{R.drawable.tutorial1, R.drawable.tutorial2, R.drawable.tutorial3}) {
            assertFalse(tutorial.isFinishing());
            // getCreatedFromResId tells which drawable resource the shown bitmap was decoded from.
            assertEquals(shown, shadowOf(((BitmapDrawable) picture.getDrawable()).getBitmap()).getCreatedFromResId());
            click(tutorial, R.id.btn_next);
        }
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void resetPasswordFromTheMeTabClearsTheUserThenMainAsksForLogin() {
        String phone = "13700000002";
        // A fresh phone for each test keeps its password change away from the shared user.
        register(phone);
        MainActivity main = meTab();
        click(main, R.id.btn_me_password_modify);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The Me tab opens the reset screen for a result with request code 1002.
        assertEquals(1002, started.requestCode);

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, started.intent).setup().get();
        type(reset, R.id.txt_reg_phone, phone);
        Button getCode = reset.findViewById(R.id.btn_get_validate_code);
        click(reset, R.id.btn_get_validate_code);
        waitFor(() -> "重新获取(90)".contentEquals(getCode.getText()));
        assertFalse(getCode.isEnabled());
        type(reset, R.id.txt_reg_validate_code, SERVER.lastSmsCode(phone));
        type(reset, R.id.txt_new_password, "654321");
        click(reset, R.id.btn_reset_password);
        waitFor(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // A successful reset drops the token, the stored user and the in-memory user.
        assertNull(Realm.getDefaultInstance().where(UserToken.class).findFirst());
        assertNull(Realm.getDefaultInstance().where(T_User.class).findFirst());
        assertNull(UserInfoControl.getUserInfo());

        // Handing RESULT_OK back to MainActivity is what makes it ask for login.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertLoginAskedBy(main);
        // Logging in with the new password proves the server took the change.
        TestSupport.login(phone, "654321");
    }

    @Test
    public void logoutFromTheMeTabAfterConfirming() {
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        MainActivity main = meTab();
        // Logout asks for confirmation first, and pressing the dialog's positive button carries it
        // out.
        click(main, R.id.btn_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the logout posted to the main looper before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Realm.getDefaultInstance().where(UserToken.class).findFirst());
        assertNull(UserInfoControl.getUserInfo());
        assertLoginAskedBy(main);
        assertEquals(0, UserInfoControl.loginStatus);
        // Polled, so the check passes as soon as the token getter reports null.
        waitFor(() -> UserInfoControl.getUserToken() == null);
    }

    @Test
    public void anUnknownTokenOpensLoginThenTheTabLoadsAgain() {
        String phone = "13700000003";
        register(phone);
        AtomicBoolean signed = new AtomicBoolean();
        // A successful signIn first shows that the registered token works, before it is replaced.
        NetworkControl.getInstance().signIn(UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback(null, -1) {
            @Override
            public void doNext(int errCode, String errMsg, Object data) {
                signed.set(errCode == 200);
            }
        });
        waitFor(signed::get);
        // An unknown token makes the next request get the 301 that starts the login flow.
        UserInfoControl.updateToken("unknown");

        CreditRecordsActivity records = Robolectric.buildActivity(CreditRecordsActivity.class).setup().get();
        // Both tabs get the 301; each asks for login with its own position.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[2];
        // started[0] is kept once found, so after that the loop waits only for the second request.
        waitFor(() -> (started[0] != null || (started[0] = shadowOf(records).getNextStartedActivityForResult()) != null)
                && (started[1] = shadowOf(records).getNextStartedActivityForResult()) != null);
        // loginStatus of -1 and the expiry toast show that the client treated the 301 as an
        // expired login.
        assertEquals(-1, UserInfoControl.loginStatus);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // Picks whichever of the two requests came from position 0, since the code does not rely
        // on their order.
        Intent incomeTab = started[started[0].intent.getIntExtra("currentInitializingPosition", -1) == 0 ? 0 : 1].intent;
        assertEquals(LoginActivity.class.getName(), incomeTab.getComponent().getClassName());
        assertEquals(1002, started[0].requestCode);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, incomeTab).setup().get();
        type(login, R.id.txt_account, phone);
        type(login, R.id.txt_password, "123456");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        // Passing the login result back to the records screen makes it load that tab again.
        shadowOf(records).receiveResult(incomeTab, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        ViewPager pager = records.findViewById(R.id.pager_credit_records);
        // Once loading is done the two pages together hold exactly one record, which shows the
        // interrupted request ran again with the new token.
        waitFor(() -> ((ListView) pager.getChildAt(0)).getCount() + ((ListView) pager.getChildAt(1)).getCount() == 1);
    }

    private static MainActivity meTab() {
        // Builds a fresh MainActivity, switches to the Me tab and waits until its fragment is
        // visible before returning.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.bottombar_main_me);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("meFragment").isVisible());
        return main;
    }

    private static void assertLoginAskedBy(MainActivity main) {
        ShadowActivity.IntentForResult[] login = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (login[0] = shadowOf(main).getNextStartedActivityForResult()) != null
                && login[0].intent.getComponent().getClassName().equals(LoginActivity.class.getName()));
        // MainActivity asks for login with request code 1001, unlike the 1002 used by the records
        // tabs and the reset screen.
        assertEquals(1001, login[0].requestCode);
    }

    /** Registers a new phone with the code the stand-in sent, then logs in as LoginActivity does. */
    private static void register(String phone) {
        // Sends the registration code and registers through NetworkControl directly, skipping the
        // screens, then logs the new phone in with the password 123456.
        AtomicBoolean sent = new AtomicBoolean(), done = new AtomicBoolean();
        NetworkControl.getInstance().sendRegSMSCode(phone, new NetworkControl.OnNoPendingLoginNetworkRequestCallback() {
            @Override
            public void doNext(int errCode, String errMsg, Object data) {
                sent.set(errCode == 200);
            }
        });
        waitFor(sent::get);
        // The code is the last SMS code the test server recorded for this phone.
        NetworkControl.getInstance().reg(phone, "123456", SERVER.lastSmsCode(phone), new NetworkControl.OnNetworkRequestCallback(null, -1) {
            @Override
            public void doNext(int errCode, String errMsg, Object data) {
                done.set(errCode == 200);
            }
        });
        waitFor(done::get);
        TestSupport.login(phone, "123456");
    }

    /**
     * Sets the field text in one step rather than typing key by key.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
