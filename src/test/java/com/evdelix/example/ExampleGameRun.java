/*
 * The union.server property points RequestManager at a local UnionServer, and the emulated device
 * is given an Android ID before the example activity is built. The main looper is then pumped
 * until the game reports done or 30 seconds pass. The server's recorded devices and orders are
 * printed, and the property and server are reset in finally.
 */
package com.evdelix.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.evdelix.union.server.UnionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric boots the Application from the manifest, then the example game runs
 * against the union-server replacement on a free port. It asserts nothing.
 * Run: mvn test -Dtest=ExampleGameRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {
    @Test
    public void run() throws Exception {
        // Port 0 lets the system choose the port; server.url() then gives the address to use.
        UnionServer server = new UnionServer(0, UnionServer.DEFAULT_SIGN_KEY);
        // Set before the activity is built, since the first request goes out during init.
        System.setProperty("union.server", server.url());
        System.out.println("[run] union-server replacement on " + server.url());
        // Robolectric's device has no ANDROID_ID of its own; a phone always has one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "example-device-0001");
        try {
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            long deadline = System.currentTimeMillis() + 30000;
            while (!game.done && System.currentTimeMillis() < deadline) {
                // Replies are posted to the main looper, which Robolectric runs only when idled;
                // without this loop no callback after a request would arrive.
                shadowOf(Looper.getMainLooper()).idle();
                // The short sleep gives the request threads time to finish between idles.
                Thread.sleep(10);
            }
            System.out.println("[run] devices on the server: " + server.devices());
            System.out.println("[run] orders on the server: " + server.orders());
        } finally {
            // Cleared in finally so later tests in the same JVM send requests to the normal
            // address again.
            System.clearProperty("union.server");
            server.stop();
        }
    }
}
