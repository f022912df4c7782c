/*
 * Shared singleton that init fills with the Android ID, model and OS release, which RequestManager
 * merges into every request. It also remembers the activity until that same activity is destroyed.
 */
package com.evdelix.union.dl_common.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * The device fields that every request to the union server carries once init has run.
 */
public class DeviceInfo {
    private static DeviceInfo instance = new DeviceInfo();

    private Activity mActivity;
    private final Map<String, Object> deviceParams = new HashMap<String, Object>();

    public static DeviceInfo getInstance() {
        return instance;
    }

    /**
     * A second init overwrites the same three keys. Nothing here removes them, so onDestroy leaves
     * the device fields in place.
     */
    public void init(Activity activity) {
        mActivity = activity;
        deviceParams.put("device_id", Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        deviceParams.put("model", Build.MODEL);
        deviceParams.put("os_version", Build.VERSION.RELEASE);
    }

    public void onDestroy(Activity activity) {
        // Compared by identity, so destroying some other activity keeps the stored one.
        if (mActivity == activity) {
            mActivity = null;
        }
    }

    /**
     * Empty until init has run.
     */
    public Map<String, Object> getDeviceParams() {
        return deviceParams;
    }

    /**
     * Reads the label through UnionSDKManager's context, so UnionSDKManager.init must have run
     * first.
     */
    public String getAppName() {
        Context context = UnionSDKManager.getInstance().getCommonContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
