/*
 * Abstract base that a channel completes: subclasses assign mUserAPI and mPayAPI and implement
 * init, application events and exit, each answering through an IDispatcherCb. Activity results are
 * the one call handled here, passed straight to the user API.
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Intent;

import com.evdelix.union.dl_base.interfaces.IChannelPayAPI;
import com.evdelix.union.dl_base.interfaces.IChannelUserAPI;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;

/**
 * The channel as ChannelInterface sees it: a user API and a pay API.
 */
public abstract class ChannelAPI {
    /**
     * Left null until a subclass assigns it; getUserAPI returns it as it stands.
     */
    protected IChannelUserAPI mUserAPI;
    protected IChannelPayAPI mPayAPI;

    public IChannelUserAPI getUserAPI() {
        return mUserAPI;
    }

    public IChannelPayAPI getPayAPI() {
        return mPayAPI;
    }

    public abstract void init(Activity context, boolean isDebug, IDispatcherCb cb);

    public abstract void onApplicationEvent(int code, Object... arguments);

    public abstract void exit(Activity context, IDispatcherCb cb);

    /**
     * Forwards unchanged to the user API, so mUserAPI must already be set when an activity result
     * arrives.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mUserAPI.onActivityResult(activity, requestCode, resultCode, data);
    }
}
