/*
 * Plain holder for a channel's app credentials, its name and its orientation flag.
 */
package com.evdelix.union.dl_base.channelapi;

/**
 * The channel's settings from evdelix_chameleon/channel_config.json.
 */
public class ChannelConfig {
    public String appID;
    public String appKey;
    public String appName;
    public boolean landscape;
}
