/*
 * Provides a base for plugging one channel SDK into the union layer. SingleSDK holds the shared
 * state (the parsed channel_config.json, the logged-in user's DLUserInfo, the account listener and
 * the channel ids) and default, mostly empty, versions of both the pay and user interfaces; a
 * concrete channel extends it and overrides what its SDK supports. SingleSDKInstantializer wraps
 * one SingleSDK as a ChannelAPI. Its constructor installs that object as both user and pay API,
 * loads the config, then sets the channel ids, and it forwards init, application events and exit
 * to the object. User data comes in through onLoginRsp and uploadUserData and is read back through
 * getUid, getToken and isLogined.
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.channelapi.bean.ItemInfo;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IChannelPayAPI;
import com.evdelix.union.dl_base.interfaces.IChannelUserAPI;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.common.UnionSDKManager;
import com.evdelix.union.dl_common.common.UnionSdkInfo;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no members of its own and serves only as the enclosing scope of the two nested types.
 */
public class SingleSDKChannelAPI {

    /**
     * Generic over the concrete SingleSDK so subclasses can reach channel-specific members through
     * mChannelImp without casting.
     */
    public static abstract class SingleSDKInstantializer<T extends SingleSDKChannelAPI.SingleSDK> extends
            ChannelAPI {
        protected T mChannelImp = null;

        /**
         * Order matters: initCfg runs before the channel ids are set, so anything initCfg does
         * still sees mChannelId and mGameChannelId as null; the ids are copied from the
         * UnionSdkInfo singleton once, at construction.
         */
        public SingleSDKInstantializer(T channelImp) {
            mChannelImp = channelImp;
            this.mUserAPI = mChannelImp;
            this.mPayAPI = mChannelImp;
            mChannelImp.initCfg();
            channelImp.setChannelId(UnionSdkInfo.getInstance().getChannelId());
            channelImp.setGameChannelId(UnionSdkInfo.getInstance().getGameChannelId());
        }

        /**
         * SingleSDK gives init no body, so this always runs the concrete channel's own
         * implementation.
         */
        @Override
        public void init(Activity context, boolean isDebug, IDispatcherCb cb) {
            mChannelImp.init(context, isDebug, cb);
        }

        @Override
        public void onApplicationEvent(int code, Object... arguments) {
            // SingleSDK's default ignores application events, so they only take effect in a
            // channel that overrides onApplicationEvent.
            mChannelImp.onApplicationEvent(code, arguments);
        }

        @Override
        public void exit(Activity context, IDispatcherCb cb) {
            // Like init, exit has no body in SingleSDK and is supplied by the concrete channel.
            mChannelImp.exit(context, cb);
        }

    }

    /**
     * Abstract because at least init, logout, exit and openUserCenter from the interfaces have no
     * body here, so each concrete channel must provide them.
     */
    public static abstract class SingleSDK implements IChannelPayAPI, IChannelUserAPI {
        protected String mChannelId;
        protected String mGameChannelId;

        private static final String CONFIG_FILE_NAME = "channel_config.json";
        private static final String JSON_CONFIG_PATH =
                "evdelix_chameleon" + File.separator + CONFIG_FILE_NAME;

        /**
         * Set by initCfg and null before it runs.
         */
        protected ChannelConfig config;
        /**
         * Created lazily by onLoginRsp or uploadUserData; while it is null, getUid and getToken
         * return null and isLogined returns false.
         */
        protected DLUserInfo dLUserInfo;
        /**
         * Captured by each login call so that switchAccount can hand the same listener back to
         * login later.
         */
        protected IAccountActionListener accountActionListener;

        @Override
        public DLUserInfo getUserInfo() {
            return dLUserInfo;
        }

        @Override
        public void initCfg() {
            LogUtil.i(getClass().getSimpleName() + ", iniCfg: ");
            try {
                JSONObject configJson = this.getConfigJson();
                // Replaced before any key is read, so a null JSON or a missing key leaves an
                // object filled only up to the failing key; for example, a missing APP_ID leaves
                // every field at its default.
                this.config = new ChannelConfig();
                this.config.appID = configJson.getString("APP_ID");
                this.config.appKey = configJson.getString("APP_KEY");
                this.config.landscape = configJson.getBoolean("LANDSCAPE");
                this.config.appName = configJson.getString("APP_NAME");

                LogUtil.i(getClass().getSimpleName() + ", iniCfg: " + config);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(getClass().getSimpleName() + ", initCfg exception, error: " + e.getMessage());
            }
        }

        /**
         * Does nothing and never calls cb unless a channel overrides it.
         */
        @Override
        public void charge(Activity activity, String orderId, String roleId, String roleName, String serverId, String currencyName, String payInfo, int rate, int realPayMoney, boolean allowUserChange, String notifyUrl, IDispatcherCb cb) {

        }

        public void setChannelId(String channelId) {
            mChannelId = channelId;
        }

        public void setGameChannelId(String gameChannelId) {
            this.mGameChannelId = gameChannelId;
        }

        @Override
        public String getUid() {
            return this.dLUserInfo == null ? null : this.dLUserInfo.uid;
        }

        @Override
        public String getToken() {
            // The session id from the login response serves as the token, and getPayToken returns
            // this same value.
            return this.dLUserInfo == null ? null : this.dLUserInfo.sessionID;
        }

        @Override
        public boolean isLogined() {
            return this.dLUserInfo == null ? false : this.dLUserInfo.isLogined();
        }

        /**
         * The base login only records the listener; no login happens and cb is not called unless a
         * subclass overrides this.
         */
        @Override
        public void login(Activity context, IDispatcherCb cb,
                          IAccountActionListener accountActionListener) {
            this.accountActionListener = accountActionListener;
        }

        @Override
        public void login(Activity context, String fromType, IDispatcherCb cb,
                          IAccountActionListener accountActionListener) {
            this.accountActionListener = accountActionListener;
        }

        @Override
        public void loginGuest(Activity activity, IDispatcherCb loginCallback,
                               IAccountActionListener accountActionListener) {
            // Guest login is plain login by default, so overriding the three-argument login covers
            // both.
            login(activity, loginCallback, accountActionListener);
        }

        @Override
        public void onCreate(Activity context) {
            LogUtil.d("SingleSDKChannelAPI onCreate");
        }

        @Override
        public void onDestroy(Activity context) {
            LogUtil.d("SingleSDKChannelAPI onDestroy");
        }

        @Override
        public void uploadUserData(Activity activity, JSONObject jsonParams) {
            try {
                // A missing or non-numeric action throws into the catch, and nothing is updated.
                int action = jsonParams.getInt("action");
                // Action 4 writes item and coin figures into the shared ItemInfo instance; every
                // other action writes role details into dLUserInfo. If a key fails partway, the
                // setters that ran before it stay applied.
                if (action == 4) {
                    ItemInfo itemInfo = ItemInfo.getInstance();
                    itemInfo.setConsumeBindCoin(jsonParams.getInt("CONSUME_BIND_COIN"));
                    itemInfo.setConsumeCoin(jsonParams.getInt("CONSUME_COIN"));
                    itemInfo.setRemainBindCoin(jsonParams.getInt("REMAIN_BIND_COIN"));
                    itemInfo.setRemainCoin(jsonParams.getInt("REMAIN_COIN"));
                    itemInfo.setItemCount(jsonParams.getInt("ITEM_COUNT"));
                    itemInfo.setItemDesc(jsonParams.getString("ITEM_DESC"));
                    itemInfo.setItemName(jsonParams.getString("ITEM_NAME"));
                } else {
                    if (dLUserInfo == null)
                        dLUserInfo = new DLUserInfo();
                    dLUserInfo.setRoleName(jsonParams.getString("roleName"));
                    // roleLevel is read as an int and stored as text, so 12 becomes "12"; a
                    // non-numeric value throws before roleID and serverID are set.
                    dLUserInfo.setRoleLevel(jsonParams.getInt("roleLevel") + "");
                    dLUserInfo.setRoleId(jsonParams.getString("roleID"));
                    dLUserInfo.setServerID(jsonParams.getString("serverID"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.w("SingleSDKChannelAPI uploadUserData error: " + e.getMessage());
            }
        }

        @Override
        public boolean registGuest(Activity activity, String userName, IDispatcherCb loginCallback) {
            // Guest registration is unsupported by default: it reports false and never calls
            // loginCallback.
            return false;
        }

        @Override
        public boolean onLoginRsp(String loginRsp) {
            LogUtil.i("SingleSDKChannelAPI onLoginRsp: " + loginRsp);
            // Parses into a lazily created DLUserInfo, so even a failed parse leaves dLUserInfo
            // non-null; the returned flag is loadFromRsp's own result.
            if (this.dLUserInfo == null)
                this.dLUserInfo = new DLUserInfo();
            return this.dLUserInfo.loadFromRsp(loginRsp);
        }


        @Override
        public boolean isSupportSwitchAccount() {
            // Returning false only changes which message switchAccount logs; the flow is logout
            // then login either way.
            return false;
        }

        @Override
        public boolean switchAccount(final Activity activity, final IDispatcherCb cb) {
            LogUtil.d("SingleSDKChannelAPI.SingleSDK switchAccount");
            // When nobody is logged in, switching falls back to a plain login with the stored
            // listener.
            if (!isLogined()) {
                LogUtil.w("SingleSDKChannelAPI.SingleSDK 还没登录就调用切换账号，有可能会登录失败. 这里调用登录");
                this.login(activity, cb, accountActionListener);
            } else {
                // A channel's own switch API is reached by overriding this method; one that keeps
                // it switches by logout then login, like a channel without one.
                if (this.isSupportSwitchAccount()) {
                    LogUtil.d("SingleSDKChannelAPI.SingleSDK switchAccount, 渠道 有 切换API 但没有重写 switchAccount。调用退出-登录");
                } else {
                    LogUtil.d("SingleSDKChannelAPI.SingleSDK 没有 切换账号接口。调用退出-登录，实现切换账号");
                }
                // The logout result is ignored: login runs from the logout callback whatever
                // retCode is, so the switch completes only if the channel's logout calls back.
                this.logout(activity, new IDispatcherCb() {

                    @Override
                    public void onFinished(int retCode, JSONObject data) {
                        LogUtil.d("SingleSDKChannelAPI.SingleSDK switchAccount, 先logout。 retCode: " + retCode + ", data: " + data);
                        LogUtil.d("SingleSDKChannelAPI.SingleSDK无论 logout 成功与否，都调用 login");
                        SingleSDK.this.login(activity, cb, accountActionListener);
                    }
                });
            }
            // Always true, because the outcome of the login is reported only through cb.
            return true;
        }

        @Override
        public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
            LogUtil.d(getClass().getName() + " --> onActivityResult");
        }

        @Override
        public void onResume(Activity context, IDispatcherCb cb) {
        }

        @Override
        public void onPause(Activity context) {
        }

        @Override
        public void onStop(Activity context) {
        }

        @Override
        public void onRestart(Activity context) {
        }

        @Override
        public String getPayToken() {
            return this.getToken();
        }

        @Override
        public void onApplicationEvent(int code, Object... arguments) {

        }

        /**
         * Opens evdelix_chameleon/channel_config.json from the assets of the common context. Returns
         * null on read or parse failure and never throws.
         */
        protected final JSONObject getConfigJson() {
            // The common context comes from UnionSDKManager, so it must already be set when the
            // SingleSDKInstantializer constructor calls initCfg.
            Context context = UnionSDKManager.getInstance().getCommonContext();
            InputStream is = null;
            BufferedReader reader = null;
            JSONObject configJson = null;
            try {
                is = context.getAssets().open(JSON_CONFIG_PATH);
                LogUtil.d("JSON_CONFIG_PATH: " + JSON_CONFIG_PATH);
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String temp;
                // Lines are joined without separators, which JSON parsing accepts because line
                // breaks between tokens are only whitespace.
                while ((temp = reader.readLine()) != null) {
                    sb.append(temp);
                }
                LogUtil.d("json from StringBuilder, json string: " + sb.toString());
                configJson = new JSONObject(sb.toString());
            } catch (JSONException e) {
                LogUtil.e("getConfigJson, JSONException. error=" + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                LogUtil.e("getConfigJson, IOException. error=" + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                LogUtil.e("getConfigJson, Exception. error=" + e.getMessage());
                e.printStackTrace();
            } finally {
                try {
                    // Closing the reader also closes the wrapped stream; the separate close of is
                    // covers the case where open succeeded but the reader was never built.
                    if (reader != null)
                        reader.close();
                    if (is != null)
                        is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return configJson;
        }

        protected boolean isOldVersionGame() {
            boolean isOld = false;
            try {
                // Game ids of 6 or less count as old, so "6" gives true and "7" gives false; a
                // null or non-numeric id lands in the catch and gives false.
                int gameId = Integer.valueOf(UnionSdkInfo.getInstance().getGameId());
                LogUtil.d("game_id: " + gameId);
                isOld = gameId <= 6;
                LogUtil.i("isOldVersionGame: " + isOld);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.w("isOldVersionGame, exception: " + e.getMessage());
                isOld = false;
            }
            return isOld;
        }

        @Override
        public String hasUserCenter() {
            return "";
        }

        @Override
        public void onStart(Activity activity) {
            LogUtil.i(getClass().getSimpleName() + ", onStart do nothing");
        }

        @Override
        public void onNewIntent(Activity activity, Intent intent) {
            LogUtil.i(getClass().getSimpleName() + ", onNewIntent do nothing");
        }

        @Override
        public void onWindowFocusChanged(Activity activity, boolean hasFocus, IDispatcherCb callback) {
            LogUtil.i(getClass().getSimpleName() + ", onWindowFocusChanged do nothing");
        }

        @Override
        public String getGameChannelId() {
            // The value stored by setGameChannelId is not read here; a subclass can report
            // mGameChannelId by overriding this method.
            return "";
        }

    }

}
