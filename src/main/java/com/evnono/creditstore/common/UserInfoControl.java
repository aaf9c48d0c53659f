/*
 * Holds the login state, token and current user in static fields shared by the whole app. init
 * loads the first stored token and user from the default Realm and sets the status from whether a
 * token exists; notifyUserInfoUpdated replaces the user and pushes it to every registered listener
 * in registration order. Screens call pendingLogin before work that needs a user, which either
 * lets them proceed or starts the login screen for a result.
 */
package com.evnono.creditstore.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.LoginActivity;
import com.evnono.creditstore.entity.T_User;
import com.evnono.creditstore.entity.UserToken;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * 用户登录状态、Token及用户信息的管理
 */
public class UserInfoControl {
    /**
     * 登录状态：1 已登录，0 未登录，-1 Token已过期
     */
    public static int loginStatus = 0;

    /**
     * null while no token is stored
     */
    private static String token;
    private static T_User userInfo;
    /**
     * Listeners stay referenced here until unregistered; one added twice is called twice and needs
     * two removals.
     */
    private static List<OnUserInfoUpdateListener> listeners = new ArrayList<>();

    /**
     * 从数据库读取已保存的Token和用户信息，并通知已注册的Listener
     */
    public static void init() {
        Realm realm = Realm.getDefaultInstance();
        UserToken tokenEntity = realm.where(UserToken.class).findFirst();
        token = tokenEntity == null ? null : tokenEntity.getToken();
        // Any stored token counts as logged in, so a -1 set earlier is reset to 1 or 0 here.
        loginStatus = token == null ? 0 : 1;
        // Listeners registered before init receive the stored user, or null when none is stored.
        notifyUserInfoUpdated(realm.where(T_User.class).findFirst());
    }

    /**
     * @return 当前Token，未登录时为null
     */
    public static String getUserToken() {
        return token;
    }

    /**
     * @return 当前用户信息，未登录时为null
     */
    public static T_User getUserInfo() {
        return userInfo;
    }

    public static void updateToken(String newToken) {
        // Changes neither loginStatus nor userInfo.
        token = newToken;
    }

    /**
     * 保存新的用户信息并通知所有Listener，null表示已退出登录
     */
    public static void notifyUserInfoUpdated(T_User newUserInfo) {
        userInfo = newUserInfo;
        // The loop walks the live list, so a listener must not register or unregister from inside
        // its callback.
        for (OnUserInfoUpdateListener listener : listeners) {
            listener.onUserInfoUpdate(newUserInfo);
        }
    }

    public static void registerUserInfoUpdateListener(OnUserInfoUpdateListener listener) {
        listeners.add(listener);
    }

    public static void unregisterUserInfoUpdateListener(OnUserInfoUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * 检查登录状态，未登录时跳转到登录界面
     *
     * @param requestCode 登录界面的请求码，-1表示不需要返回结果
     * @return 是否已登录
     */
    public static boolean pendingLogin(Activity activity, int requestCode) {
        return pendingLogin(activity, requestCode, null);
    }

    /**
     * 同上，args作为登录界面的Extras，登录成功后随结果原样返回
     */
    public static boolean pendingLogin(Activity activity, int requestCode, Bundle args) {
        // Only 1 passes; 0, -1 or any other value opens the login screen, and -1 also shows the
        // expiry toast first.
        if (loginStatus > 0) {
            return true;
        }
        if (loginStatus == -1) {
            Toast.makeText(activity, R.string.msg_token_expired, Toast.LENGTH_SHORT).show();
        }
        Intent intentToLogin = new Intent(activity, LoginActivity.class);
        if (args != null) {
            intentToLogin.putExtras(args);
        }
        activity.startActivityForResult(intentToLogin, requestCode);
        return false;
    }

    /**
     * 用户信息变化的Listener
     */
    public interface OnUserInfoUpdateListener {
        /**
         * @param newUserInfo 新的用户信息，null表示已退出登录
         */
        void onUserInfoUpdate(T_User newUserInfo);
    }
}
