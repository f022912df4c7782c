/*
 * Robolectric tests that boot the application from the manifest and then inspect it through
 * reflection. They check which channel ChannelInterface loaded, its config and ids, the log lines
 * written during boot, and the game info. field reads a private field by name on the class that
 * declares it, and sdkLog collects the messages logged under LogUtil's tag, in order.
 */
package com.evdelix.dl_assembly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.evdelix.union.dl_base.channelapi.ChannelConfig;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.channelapi.Instantializer;
import com.evdelix.union.dl_common.common.UnionSDKManager;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.union_dl.evdelix.EvdelixChannelAPI;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EvdelixUnionApplicationTest {

    /**
     * owner must be the declaring class, since getDeclaredField ignores inherited fields; target
     * is null for a static field.
     */
    private static Object field(Class<?> owner, Object target, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static List<String> sdkLog() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogUtil.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void bootLoadsTheChannelWithItsConfigAndSendsTheEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the Application named in the manifest, so this checks that the
        // manifest names EvdelixUnionApplication.
        assertTrue(app instanceof EvdelixUnionApplication);
        // The boot must have passed the application itself to UnionSDKManager.init.
        assertSame(app, UnionSDKManager.getInstance().getCommonContext());

        Object channelAPI = field(ChannelInterface.class, null, "_channelAPI");
        assertTrue(channelAPI instanceof Instantializer.ChannelAPIImp);
        // mChannelImp is declared on ChannelAPIImp's superclass, hence getSuperclass.
        Object channel = field(Instantializer.ChannelAPIImp.class.getSuperclass(), channelAPI, "mChannelImp");
        assertTrue(channel instanceof EvdelixChannelAPI);
        // config and the channel ids are fields of SingleSDK, the direct superclass of
        // EvdelixChannelAPI.
        Class<?> singleSDK = EvdelixChannelAPI.class.getSuperclass();
        ChannelConfig config = (ChannelConfig) field(singleSDK, channel, "config");
        assertEquals("10036", config.appID);
        assertEquals("yaoling-channel-app-key", config.appKey);
        assertTrue(config.landscape);
        // These match the ids that gameInfoComesFromTheSettingsAndTheManifest reads through
        // ChannelInterface.
        assertEquals("36", field(singleSDK, channel, "mChannelId"));
        assertEquals("3601", field(singleSDK, channel, "mGameChannelId"));

        // debug is on in the manifest, so the boot was logged: the load, then events 3, 1 and 2
        List<String> log = sdkLog();
        // Events are counted only from the load line on, so lines logged before the channel was
        // loaded don't count.
        int loaded = log.indexOf("ChannelInterface load real channel implement");
        assertTrue(loaded >= 0);
        int events = 0;
        for (String message : log.subList(loaded, log.size())) {
            if (message.equals("ChannelInterface onApplicationEvent")) {
                events++;
            }
        }
        // Exactly three; a missing or repeated event fails.
        assertEquals(3, events);
    }

    @Test
    public void debugOffInTheSettingsSilencesTheLog() {
        Application app = RuntimeEnvironment.getApplication();
        // Changes the meta-data that Robolectric's package manager returns, so the next
        // isDebugEnable read sees false.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("EVDELIX_DEBUG", "false");
        // Drops the boot's log, so only the second attach is checked.
        ShadowLog.clear();
        // A second application instance, attached by hand, replays the boot against the changed
        // setting; the test sits in the application's package, so the protected method is
        // reachable.
        new EvdelixUnionApplication().attachBaseContext(app.getBaseContext());
        // the first line is written while the boot's setting still holds
        assertEquals("[Application init, attachBaseContext]", sdkLog().toString());
    }

    @Test
    public void gameInfoComesFromTheSettingsAndTheManifest() {
        // No init is called here; these are the values the application's boot stored, so this
        // fails if the boot skips reading them.
        assertEquals("101", ChannelInterface.getGameId());
        assertEquals("36", ChannelInterface.getChannelID());
        assertEquals("3601", ChannelInterface.getGameChannelId());
        assertEquals("Yaoling", ChannelInterface.getGameName());
        assertEquals("99.99.99", ChannelInterface.getGameVersion());
    }
}
