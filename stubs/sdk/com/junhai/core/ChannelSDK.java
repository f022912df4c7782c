/*
 * Stand-in for the channel's own sign-in and billing SDK, which no registry serves. It keeps the
 * app id and key from init, signs in a guest whose uid is made once and kept in the app's
 * SharedPreferences, with a new random token at each login, and never takes money: pay answers
 * unpaid unless a test itself calls setPaidForTest(true).
 */
package com.junhai.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class ChannelSDK {
    public interface Callback {
        void onResult(JSONObject data);
    }

    public interface PayCallback {
        void onPayResult(boolean paid);
    }

    public interface LogoutListener {
        void onLogout();
    }

    private static final String PREFS = "channel_sdk_stand_in";
    private static final String KEY_GUEST_UID = "guest_uid";

    private static ChannelSDK instance = new ChannelSDK();

    private String appId;
    private String appKey;
    private String token;
    private LogoutListener logoutListener;
    private boolean paidForTest = false;

    public static ChannelSDK getInstance() {
        return instance;
    }

    public void init(String appId, String appKey, Callback callback) {
        this.appId = appId;
        this.appKey = appKey;
        callback.onResult(null);
    }

    public void login(Activity activity, Callback callback, LogoutListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(KEY_GUEST_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_GUEST_UID, uid).apply();
        }
        token = UUID.randomUUID().toString();
        logoutListener = listener;
        JSONObject data = new JSONObject();
        try {
            data.put("uid", uid);
            data.put("token", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onResult(data);
    }

    public void logout(Callback callback) {
        token = null;
        callback.onResult(null);
    }

    public void pay(Activity activity, String orderSn, int money, String callbackUrl, PayCallback callback) {
        callback.onPayResult(paidForTest);
    }

    /** The player confirmed leaving the game. */
    public void exit(Activity activity, Callback callback) {
        callback.onResult(null);
    }

    public void openUserCenter(Activity activity, Callback callback) {
        callback.onResult(null);
    }

    /** Acts as the player logging out in the channel's own screens. */
    public void logoutFromChannelScreen() {
        token = null;
        if (logoutListener != null) {
            logoutListener.onLogout();
        }
    }

    /** Only a test's own call makes pay answer paid. */
    public void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
