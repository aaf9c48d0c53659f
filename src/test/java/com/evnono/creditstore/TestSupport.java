package com.evnono.creditstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.server.StubServer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

/**
 * Starts the server stand-in once per JVM and points the app at it; helpers the job tests share.
 */
public final class TestSupport {
    public static final int PORT = Integer.getInteger("stub.port", 18089);
    public static final String USER = "13800000000", PASSWORD = "123456";
    public static final StubServer SERVER;

    static {
        try {
            SERVER = StubServer.start(PORT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("creditstore.server", "http://127.0.0.1:" + PORT);
    }

    private TestSupport() {
    }

    /** Runs the main looper (where the network callbacks land) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Advances the clock too: background loopers (Picasso's) wait on it for delayed messages.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Clicks the view; the looper runs before and after, so ButterKnife's click guard, which
     * reopens through it, lets the next click through.
     */
    public static void click(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses OK on the latest dialog; the dialog hands the click on through the looper. */
    public static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that `from` asked for, after checking it is of the given type. */
    public static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Runs a request as the app makes it and returns the data of its answer. */
    public static Object call(Consumer<NetworkControl.OnNetworkRequestCallback> request) {
        Object[] answer = new Object[2];
        request.accept(new NetworkControl.OnNetworkRequestCallback(null, -1) {
            @Override
            public void doNext(int errCode, String errMsg, Object data) {
                answer[0] = data;
                answer[1] = errCode;
            }
        });
        waitFor(() -> answer[1] != null);
        return answer[0];
    }

    /** Clears the local store, then logs in and stores the user as LoginActivity does. */
    public static void login(String phone, String password) {
        Realm.getDefaultInstance().deleteAll();
        final AtomicBoolean done = new AtomicBoolean();
        NetworkControl.getInstance().login(phone, password, new NetworkControl.OnNetworkRequestCallback(null, -1) {
            @Override
            public void doNext(int errCode, String errMsg, Object data) {
                NetworkControl.getInstance().getUserInfo((String) data, new NetworkControl.OnNetworkRequestCallback(null, -1) {
                    @Override
                    public void doNext(int errCode, String errMsg, Object data) {
                        done.set(errCode == 200);
                    }
                });
            }
        });
        waitFor(done::get);
    }
}
