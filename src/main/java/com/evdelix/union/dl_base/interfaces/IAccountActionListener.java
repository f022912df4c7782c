/*
 * Callback a channel uses to tell the game its account was logged out.
 */
package com.evdelix.union.dl_base.interfaces;

public interface IAccountActionListener {
    void onAccountLogout();
}
