/*
 * Holds one Context, set by the static init and handed out by getCommonContext. It is null until
 * init runs, and a later init replaces it.
 */
package com.evdelix.union.dl_common.common;

import android.content.Context;

/**
 * Keeps the application context that the SDK's parts share.
 */
public class UnionSDKManager {
    private static UnionSDKManager instance = new UnionSDKManager();

    private Context mContext;

    public static UnionSDKManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance.mContext = context;
    }

    public Context getCommonContext() {
        return mContext;
    }
}
