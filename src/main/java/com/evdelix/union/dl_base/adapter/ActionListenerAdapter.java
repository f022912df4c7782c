/*
 * A no-op IAccountActionListener, so callers override only the events they need.
 */
package com.evdelix.union.dl_base.adapter;

import com.evdelix.union.dl_base.interfaces.IAccountActionListener;

public class ActionListenerAdapter implements IAccountActionListener {
    @Override
    public void onAccountLogout() {
    }
}
