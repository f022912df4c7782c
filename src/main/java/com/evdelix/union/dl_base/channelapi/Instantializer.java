/*
 * Factory that ChannelInterface.loadChannelImp finds by class name and calls to get the channel:
 * an EvdelixChannelAPI wrapped in ChannelAPIImp.
 */
package com.evdelix.union.dl_base.channelapi;

import com.union_dl.evdelix.EvdelixChannelAPI;

public class Instantializer {
    public static ChannelAPI instantialize() {
        return new ChannelAPIImp(new EvdelixChannelAPI());
    }

    public static class ChannelAPIImp extends SingleSDKChannelAPI.SingleSDKInstantializer<EvdelixChannelAPI> {
        public ChannelAPIImp(EvdelixChannelAPI imp) {
            super(imp);
        }
    }
}
