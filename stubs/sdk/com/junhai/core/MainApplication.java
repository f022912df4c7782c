/*
 * Stand-in for the channel SDK's Application base class, which no registry serves. It adds
 * nothing to android.app.Application; it is here so that EvdelixUnionApplication builds and runs.
 */
package com.junhai.core;

import android.app.Application;

public class MainApplication extends Application {
}
