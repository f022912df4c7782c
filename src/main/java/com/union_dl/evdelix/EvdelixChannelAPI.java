/*
 * Each call is forwarded to the ChannelSDK singleton, and its answer becomes a code for the
 * IDispatcherCb. Init, exit and the user centre report 0 with null data, login passes the
 * channel's data through, logout always reports 22, and a purchase reports 0 or 11 from the
 * channel's paid flag. A logout started inside the channel is passed to the game's
 * IAccountActionListener. The inherited config supplies the app id and key.
 */
package com.union_dl.evdelix;

import android.app.Activity;

import com.evdelix.union.dl_base.channelapi.SingleSDKChannelAPI;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.junhai.core.ChannelSDK;

import org.json.JSONObject;

/**
 * The channel implementation that Instantializer loads: it signs in and pays through the
 * channel's SDK. Codes: 0 success, 11 unpaid, 22 logged out.
 */
public class EvdelixChannelAPI extends SingleSDKChannelAPI.SingleSDK {

    @Override
    public void init(Activity activity, boolean isDebug, final IDispatcherCb cb) {
        // config belongs to SingleSDK and has to be loaded before init, since its appID and appKey
        // go straight to ChannelSDK.
        LogUtil.d("EvdelixChannelAPI init, appID=" + config.appID);
        ChannelSDK.getInstance().init(config.appID, config.appKey, new ChannelSDK.Callback() {
            @Override
            public void onResult(JSONObject data) {
                // The data ChannelSDK returns is dropped; the game gets 0 whatever it holds.
                cb.onFinished(0, null);
            }
        });
    }

    @Override
    public void login(Activity activity, final IDispatcherCb cb, IAccountActionListener accountActionListener) {
        // The base login runs before ChannelSDK is asked to sign in. The listener told on a
        // channel logout is the inherited accountActionListener field, not this parameter.
        super.login(activity, cb, accountActionListener);
        LogUtil.d("EvdelixChannelAPI login");
        ChannelSDK.getInstance().login(activity, new ChannelSDK.Callback() {
            @Override
            public void onResult(JSONObject data) {
                // The channel's data, with uid and token, reaches the game unchanged; the game
                // passes it to ChannelInterface.onLoginRsp to load the user.
                cb.onFinished(0, data);
            }
        }, new ChannelSDK.LogoutListener() {
            @Override
            public void onLogout() {
                LogUtil.d("EvdelixChannelAPI logout from the channel");
                // The field is read when the logout happens. ChannelInterfaceTest expects
                // isLogined to be false already when this listener runs.
                EvdelixChannelAPI.this.accountActionListener.onAccountLogout();
            }
        });
    }

    @Override
    public void logout(Activity activity, final IDispatcherCb cb) {
        LogUtil.d("EvdelixChannelAPI logout");
        // ChannelSDK's logout takes no activity, and its data is ignored.
        ChannelSDK.getInstance().logout(new ChannelSDK.Callback() {
            @Override
            public void onResult(JSONObject data) {
                // ChannelInterfaceTest also expects isLogined to be false after this answer.
                cb.onFinished(22, null);
            }
        });
    }

    @Override
    public void buy(Activity activity, String orderId, String roleUid, String roleName, String roleLevel,
                    String serverId, String serverName, String productName, String productID,
                    String payInfo, int productCount, int realPayMoney, String notifyUrl,
                    String extra_data, final IDispatcherCb cb) {
        LogUtil.d("EvdelixChannelAPI buy, order_sn=" + orderId);
        // orderId here is the server's order number, not the game's trade id, as
        // ChannelInterfaceTest shows by matching it against the server's orders.
        ChannelSDK.getInstance().pay(activity, orderId, realPayMoney, notifyUrl, new ChannelSDK.PayCallback() {
            @Override
            public void onPayResult(boolean paid) {
                // A false from ChannelSDK gives 11 with null data. That is the same code the game
                // sees when the server refuses the order.
                cb.onFinished(paid ? 0 : 11, null);
            }
        });
    }

    @Override
    public void exit(Activity activity, final IDispatcherCb cb) {
        LogUtil.d("EvdelixChannelAPI exit");
        ChannelSDK.getInstance().exit(activity, new ChannelSDK.Callback() {
            @Override
            public void onResult(JSONObject data) {
                // Always 0 with null data, whatever ChannelSDK returns.
                cb.onFinished(0, null);
            }
        });
    }

    @Override
    public void openUserCenter(Activity activity, final IDispatcherCb cb) {
        LogUtil.d("EvdelixChannelAPI openUserCenter");
        // Same pattern as exit: the data is dropped and 0 is reported.
        ChannelSDK.getInstance().openUserCenter(activity, new ChannelSDK.Callback() {
            @Override
            public void onResult(JSONObject data) {
                cb.onFinished(0, null);
            }
        });
    }
}
