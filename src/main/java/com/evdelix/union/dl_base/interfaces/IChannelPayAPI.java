/*
 * Two purchase entry points, charge with a rate and buy with product details, both answering
 * through an IDispatcherCb, plus the token used for payment.
 */
package com.evdelix.union.dl_base.interfaces;

import android.app.Activity;

/**
 * Pay-side contract for a channel. SingleSDK implements it together with IChannelUserAPI.
 */
public interface IChannelPayAPI {
    void charge(Activity activity, String orderId, String roleId, String roleName, String serverId,
                String currencyName, String payInfo, int rate, int realPayMoney,
                boolean allowUserChange, String notifyUrl, IDispatcherCb cb);

    /**
     * EvdelixChannelAPI hands only orderId, realPayMoney and notifyUrl from these on to
     * ChannelSDK.pay.
     */
    void buy(Activity activity, String orderId, String roleUid, String roleName, String roleLevel,
             String serverId, String serverName, String productName, String productID,
             String payInfo, int productCount, int realPayMoney, String notifyUrl,
             String extra_data, IDispatcherCb cb);

    /**
     * ChannelInterfaceTest expects this to equal the token from the login response.
     */
    String getPayToken();
}
