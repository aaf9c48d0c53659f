/*
 * Checks NetworkControl against the stub server at the level of Realm and UserInfoControl, with no
 * screen involved apart from the login redirect. Each test starts with the default Realm cleared,
 * so the stored users and tokens come only from the test's own calls. Callbacks run later, so the
 * tests wait on values written by doNext or by the user-info listener.
 */
package com.evnono.creditstore;

import static com.evnono.creditstore.TestSupport.SERVER;
import static com.evnono.creditstore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.evnono.creditstore.activity.LoginActivity;
import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.common.UserInfoControl;
import com.evnono.creditstore.entity.T_User;
import com.evnono.creditstore.entity.UserToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import io.realm.Realm;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * NetworkControl against the server stand-in: login and user info as the app calls them, and the
 * rule that a bad sign or an unknown token never passes as 200.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkControlTest {
    @Before
    public void serverUp() {
        assertNotNull(SERVER);
        // Clears stored tokens and users, so the counts below reflect only this test.
        Realm.getDefaultInstance().deleteAll();
    }

    @Test
    public void loginThenUserInfoStoreTheTokenAndUserAndTellTheListeners() {
        T_User[] announced = new T_User[1];
        // The listener receives the user object when new user info is stored.
        UserInfoControl.registerUserInfoUpdateListener(newUserInfo -> announced[0] = newUserInfo);
        String[] token = new String[1];
        // A null activity and request code -1 are used here because no login screen is expected.
        NetworkControl.getInstance().login(TestSupport.USER, TestSupport.PASSWORD, new NetworkControl.OnNetworkRequestCallback(null, -1) {
            @Override
            public void doNext(int errCode, String errMsg, Object data) {
                assertEquals(200, errCode);
                // Login hands back the token string as its data.
                token[0] = (String) data;
            }
        });
        waitFor(() -> token[0] != null);
        // The token is also persisted in Realm.
        assertEquals(token[0], Realm.getDefaultInstance().where(UserToken.class).findFirst().getToken());
        assertEquals(token[0], UserInfoControl.getUserToken());
        // loginStatus 1 marks the user as logged in; the other test sees it drop to -1 after a
        // rejection.
        assertEquals(1, UserInfoControl.loginStatus);

        NetworkControl.getInstance().getUserInfo(token[0], new NetworkControl.OnNetworkRequestCallback(null, -1) {
            @Override
            public void doNext(int errCode, String errMsg, Object data) {
                assertEquals(200, errCode);
            }
        });
        waitFor(() -> announced[0] != null);
        // The logged-in test user has id 1.
        assertEquals(1L, announced[0].getId().longValue());
        assertEquals(TestSupport.USER, Realm.getDefaultInstance().where(T_User.class).findFirst().getCellphone());
        // Storing user info leaves exactly one T_User.
        assertEquals(1, Realm.getDefaultInstance().where(T_User.class).count());
    }

    @Test
    public void aWrongSignOrAnUnknownTokenIsNever200() throws Exception {
        // The login form is posted by hand with a made-up sign, bypassing NetworkControl's own
        // signing.
        FormBody form = new FormBody.Builder().add("time", String.valueOf(System.currentTimeMillis()))
                .add("username", TestSupport.USER).add("password", TestSupport.PASSWORD).add("sign", "0123456789abcdef").build();
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(System.getProperty("creditstore.server") + "/app/login").post(form).build()).execute()) {
            // The verdict is read from err_code in the JSON body, not from the HTTP status.
            assertNotEquals(200, JSON.parseObject(response.body().string()).getIntValue("err_code"));
        }

        // Forces the logged-in state, so the test can see the rejection reset it.
        UserInfoControl.loginStatus = 1;
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean passed = new AtomicBoolean();
        // Given a caller and request code 1005, the callback can start LoginActivity for a result
        // with that code.
        NetworkControl.getInstance().getUserInfo("unknown", new NetworkControl.OnNetworkRequestCallback(caller, 1005) {
            @Override
            public void doNext(int errCode, String errMsg, Object data) {
                passed.set(true);
            }
        });
        ShadowActivity.IntentForResult[] login = new ShadowActivity.IntentForResult[1];
        // Waits for the redirect to the login screen.
        waitFor(() -> (login[0] = shadowOf(caller).getNextStartedActivityForResult()) != null);
        assertEquals(LoginActivity.class.getName(), login[0].intent.getComponent().getClassName());
        assertEquals(1005, login[0].requestCode);
        // The rejected token has logged the user out.
        assertEquals(-1, UserInfoControl.loginStatus);
        // doNext is not called for the rejected token.
        assertFalse(passed.get());
        // Nothing was stored for the unknown token.
        assertEquals(0, Realm.getDefaultInstance().where(T_User.class).count());
    }
}
