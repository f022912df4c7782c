/*
 * Two-way result callback; RequestManager uses -1 as the code when there is no status.
 */
package com.evdelix.union.dl_common.network.interfaces;

public interface HttpCallback<T> {
    void onSuccess(T result);

    void onFail(int code, String error);
}
