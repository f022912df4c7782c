/*
 * initSdk reads the game, channel and game-channel ids from the application's meta-data and the
 * version name from the package info. It stores them in one shared instance that RequestManager
 * reads for every request. isDebugEnable reads the debug flag on its own and needs no earlier
 * initSdk. A missing key or a failed package lookup leaves a value null instead of throwing.
 */
package com.evdelix.union.dl_common.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.evdelix.union.dl_common.utils.LogUtil;

/**
 * The game's settings from the manifest's meta-data, and its version name.
 */
public class UnionSdkInfo {
    private static final String KEY_GAME_ID = "EVDELIX_GAME_ID";
    private static final String KEY_CHANNEL_ID = "EVDELIX_CHANNEL_ID";
    private static final String KEY_GAME_CHANNEL_ID = "EVDELIX_GAME_CHANNEL_ID";
    private static final String KEY_DEBUG = "EVDELIX_DEBUG";

    private static UnionSdkInfo instance = new UnionSdkInfo();

    private String gameId;
    private String channelId;
    private String gameChannelId;
    private String versionName;

    public static UnionSdkInfo getInstance() {
        return instance;
    }

    public static boolean isDebugEnable(Context context) {
        // parseBoolean is true only for text equal to true, ignoring case, so TRUE gives true
        // while a missing key or 1 gives false.
        return Boolean.parseBoolean(metaValue(metaData(context), KEY_DEBUG));
    }

    /**
     * Each call overwrites all three ids, writing null for any key that is absent.
     */
    public void initSdk(Context context) {
        Bundle metaData = metaData(context);
        gameId = metaValue(metaData, KEY_GAME_ID);
        channelId = metaValue(metaData, KEY_CHANNEL_ID);
        gameChannelId = metaValue(metaData, KEY_GAME_CHANNEL_ID);
        try {
            // If this lookup fails, versionName keeps its earlier value, which is null on first
            // use.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("UnionSdkInfo initSdk, no package info: " + e.getMessage());
        }
        LogUtil.d("UnionSdkInfo game_id=" + gameId + ", channel_id=" + channelId
                + ", game_channel_id=" + gameChannelId + ", version=" + versionName);
    }

    private static Bundle metaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("UnionSdkInfo, no application info: " + e.getMessage());
            // With null here, metaValue returns null for every key.
            return null;
        }
    }

    // A number in the meta-data comes back as an Integer, so read every value as its string.
    private static String metaValue(Bundle metaData, String key) {
        // Returning null for an absent key lets RequestManager's formEncode leave that field out
        // of requests entirely.
        if (metaData == null || !metaData.containsKey(key)) {
            return null;
        }
        // A meta-data value of true arrives as a Boolean and is returned as the text true, which
        // isDebugEnable then parses.
        return String.valueOf(metaData.get(key));
    }

    public String getGameId() {
        return gameId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getGameChannelId() {
        return gameChannelId;
    }

    public String getVersionName() {
        return versionName;
    }
}
