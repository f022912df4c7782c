package com.evdelix.union.dl_base.channelapi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.server.UnionServer;
import com.junhai.core.ChannelSDK;
import com.union_dl.evdelix.EvdelixChannelAPI;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Boots as a game does (Robolectric creates the Application from the manifest), with the
 * union-server replacement on a free port and a fresh Activity; the SDK starts uninitialised.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnionTestBase {
    protected static final String SIGN_KEY = "test-sign-key";

    protected UnionServer server;
    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        server = new UnionServer(0, SIGN_KEY);
        System.setProperty("union.server", server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        setStatic("isInit", false);
        ChannelSDK.getInstance().setPaidForTest(false);
    }

    @After
    public void stopServer() {
        System.clearProperty("union.server");
        server.stop();
    }

    /** Keeps what a callback was given, and whether it ran on the main thread. */
    protected static class Result implements IDispatcherCb {
        public Integer code;
        public JSONObject data;
        public boolean onMainThread;

        @Override
        public void onFinished(int retCode, JSONObject data) {
            this.code = retCode;
            this.data = data;
            this.onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        public Callable<Boolean> done() {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return code != null;
                }
            };
        }
    }

    /** Idles the main looper until done answers true, for callbacks posted by worker threads. */
    protected static void idleUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for a callback");
    }

    /** Puts a given channel in place of the one the Application loaded. */
    protected static void useChannel(EvdelixChannelAPI channel) throws Exception {
        setStatic("_channelAPI", new Instantializer.ChannelAPIImp(channel));
    }

    protected static void setStatic(String name, Object value) throws Exception {
        Field field = ChannelInterface.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
