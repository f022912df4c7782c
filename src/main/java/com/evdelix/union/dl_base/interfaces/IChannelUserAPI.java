/*
 * Declares the user-side contract of a channel: Activity lifecycle hooks, config loading and
 * initialisation, several login variants, session queries, account switching, role-data upload,
 * exit and the user centre. In SingleSDK, the session queries getUid, getToken and isLogined all
 * read the DLUserInfo that onLoginRsp and uploadUserData fill.
 */
package com.evdelix.union.dl_base.interfaces;

import android.app.Activity;
import android.content.Intent;

import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;

import org.json.JSONObject;

public interface IChannelUserAPI {
    DLUserInfo getUserInfo();

    void initCfg();

    void onCreate(Activity activity);

    void onResume(Activity activity, IDispatcherCb cb);

    void onPause(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void init(Activity activity, boolean isDebug, IDispatcherCb cb);

    void login(Activity activity, String fromType, IDispatcherCb loginCallback,
               IAccountActionListener accountCallback);

    /**
     * 是否支持 主动切换账号
     */
    boolean isSupportSwitchAccount();

    void login(Activity activity, IDispatcherCb loginCallback, IAccountActionListener accountCallback);

    void loginGuest(Activity activity, IDispatcherCb loginCallback,
                    IAccountActionListener accountCallback);

    /*游客注册*/
    boolean registGuest(Activity activity, String userName, IDispatcherCb loginCallback);

    String getUid();

    String getToken();

    boolean isLogined();

    /**
     * In SingleSDK the raw response is parsed into the DLUserInfo later read by getUid, getToken
     * and isLogined, and the boolean is the parse result.
     */
    boolean onLoginRsp(String rsp);

    void logout(Activity activity, IDispatcherCb cb);

    /**
     * SingleSDK logs out and then logs in; a channel with a direct switch overrides this.
     */
    boolean switchAccount(Activity activity, IDispatcherCb cb);

    void uploadUserData(Activity activity, JSONObject jsonParams);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onApplicationEvent(int code, Object... arguments);

    void exit(Activity activity, IDispatcherCb cb);

    void onNewIntent(Activity activity, Intent intent);

    /**
     * Returns a String rather than a flag; SingleSDK's default is the empty string.
     */
    String hasUserCenter();

    void onWindowFocusChanged(Activity activity, boolean hasFocus,IDispatcherCb cb);

    /*打开相应渠道自己的用户中心*/
    void openUserCenter(Activity activity, IDispatcherCb cb);

    /*获取游戏渠道号*/
    String getGameChannelId();
}
