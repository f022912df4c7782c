/*
 * Single result callback: a code plus JSON data, which the channel often passes as null.
 */
package com.evdelix.union.dl_base.interfaces;

import org.json.JSONObject;

public interface IDispatcherCb {
    void onFinished(int retCode, JSONObject data);
}
