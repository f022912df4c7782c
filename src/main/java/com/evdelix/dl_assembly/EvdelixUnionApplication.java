/*
 * Bootstraps the union SDK when the Android process starts. attachBaseContext sets logging from
 * the debug flag, initialises the union platform and SDK info, loads the channel implementation by
 * reflection, and then forwards event 3 with the base context. onCreate sends event 1 before
 * super.onCreate() and event 2 after it.
 */
package com.evdelix.dl_assembly;

import android.content.Context;

import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_common.common.UnionSDKManager;
import com.evdelix.union.dl_common.common.UnionSdkInfo;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.junhai.core.MainApplication;

public class EvdelixUnionApplication extends MainApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        LogUtil.d("Application init, attachBaseContext");

        // 打印渠道包的log日志配置
        if(UnionSdkInfo.isDebugEnable(this)) {
            LogUtil.enableLog();
        } else {
            LogUtil.disableLog();
        }

        /**
         * 初始化联合登陆平台
         */
        UnionSDKManager.init(this);

        /**
         * InitSdk
         */
        UnionSdkInfo.getInstance().initSdk(this);

        /**
         * initChannelImp
         */
        ChannelInterface.loadChannelImp();

        /**
         * 调用ATTACH_BASE_CONTEXT方法
         */
        ChannelInterface.onApplicationEvent(3, this, base);
    }

    @Override
    public void onCreate() {
        // Relies on attachBaseContext having already loaded the channel, because
        // onApplicationEvent does not check for it.
        ChannelInterface.onApplicationEvent(1, this);
        super.onCreate();
        ChannelInterface.onApplicationEvent(2, this);
    }
}
