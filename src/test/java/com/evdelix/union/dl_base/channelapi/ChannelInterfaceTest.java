/*
 * Exercises ChannelInterface end to end; activity, server, idleUntil, useChannel and field come
 * from UnionTestBase. The helpers init, login and buy each run one SDK call and assert its basic
 * outcome, and the tests build on them in that order. Channels are swapped in with useChannel,
 * often as an EvdelixChannelAPI subclass that records what reached it before calling super. The
 * expected codes follow EvdelixChannelAPI: 0 for success, 11 for a purchase refused by the server
 * or left unpaid by the channel, 22 for logout.
 */
package com.evdelix.union.dl_base.channelapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import com.evdelix.union.dl_base.adapter.ActionListenerAdapter;
import com.evdelix.union.dl_base.channelapi.bean.ItemInfo;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.common.DeviceInfo;
import com.evdelix.union.dl_common.exception.EvdelixRuntimeException;
import com.junhai.core.ChannelSDK;
import com.union_dl.evdelix.EvdelixChannelAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ChannelInterfaceTest extends UnionTestBase {

    /**
     * The code is asserted right after the call with no idling, so init answers before
     * ChannelInterface.init returns.
     */
    private void init() {
        Result init = new Result();
        ChannelInterface.init(activity, true, init);
        assertEquals(Integer.valueOf(0), init.code);
    }

    private JSONObject login() {
        Result login = new Result();
        // The plain adapter ignores logouts started by the channel.
        ChannelInterface.login(activity, login, new ActionListenerAdapter());
        assertEquals(Integer.valueOf(0), login.code);
        // Loads the channel's uid and token into the SDK's user, which later purchases need for
        // their user_id.
        assertTrue(ChannelInterface.onLoginRsp(login.data.toString()));
        return login.data;
    }

    /**
     * Unlike init and login, buy goes through the server, so the main looper is idled until the
     * callback arrives.
     */
    private Result buy(String extraData) throws Exception {
        Result buy = new Result();
        ChannelInterface.buy(activity, "trade-1", "role-7", "Hero", "12", "s1", "Server 1",
                "Gems", "gems_60", "60 gems", 1, 6, "https://game.example/notify", extraData, buy);
        idleUntil(buy.done());
        return buy;
    }

    @Test
    public void initPostsDeviceInfoAndOpensTheGuardedCalls() throws Exception {
        // Before init, a guarded call such as isLogined throws EvdelixRuntimeException.
        try {
            ChannelInterface.isLogined();
            fail("a guarded call before init must throw");
        } catch (EvdelixRuntimeException expected) {
        }
        Result init = new Result();
        ChannelInterface.init(activity, true, init);
        assertEquals(Integer.valueOf(0), init.code);
        // The init callback has to arrive on the main thread.
        assertTrue(init.onMainThread);
        assertFalse(ChannelInterface.isLogined());

        // The device fields reach the server asynchronously after init, so the test waits until
        // they appear.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.devices().containsKey("a1b2c3d4");
            }
        });
        Map<String, String> device = server.devices().get("a1b2c3d4");
        assertNotNull(device.get("model"));
        // Game and channel ids that RequestManager adds to every request are checked next to the
        // device fields.
        assertEquals("101", device.get("game_id"));
        assertEquals("3601", device.get("game_channel_id"));
    }

    @Test
    public void loginGivesUidAndTokenAndChannelLogoutReachesTheGame() throws Exception {
        init();
        // An array lets the anonymous listener write the value; null means the listener never ran.
        final Boolean[] loggedInWhenTold = {null};
        Result login = new Result();
        ChannelInterface.login(activity, login, new ActionListenerAdapter() {
            @Override
            public void onAccountLogout() {
                loggedInWhenTold[0] = ChannelInterface.isLogined();
            }
        });
        assertEquals(Integer.valueOf(0), login.code);
        assertTrue(ChannelInterface.onLoginRsp(login.data.toString()));
        assertTrue(ChannelInterface.isLogined());

        // Starts a logout from the channel's side rather than through ChannelInterface.logout.
        ChannelSDK.getInstance().logoutFromChannelScreen();
        assertFalse(ChannelInterface.isLogined());
        // FALSE rather than null proves the listener ran and that isLogined was already false when
        // it did.
        assertEquals("marked logged out, then the game told", Boolean.FALSE, loggedInWhenTold[0]);
    }

    @Test
    public void loginResponseLoadsTheUserAndABadOneIsRefused() throws Exception {
        init();
        // Before onLoginRsp, uid and token are null, not empty.
        assertNull(ChannelInterface.getUid());
        assertNull(ChannelInterface.getToken());
        JSONObject data = login();
        assertEquals(data.getString("uid"), ChannelInterface.getUid());
        assertEquals(data.getString("token"), ChannelInterface.getToken());
        // The pay token is the login token.
        assertEquals(data.getString("token"), ChannelInterface.getPayToken());

        // A response without uid is refused and leaves the loaded uid and token in place, as
        // DLUserInfo.loadFromRsp does.
        assertFalse(ChannelInterface.onLoginRsp("{\"token\":\"other\"}"));
        assertEquals(data.getString("uid"), ChannelInterface.getUid());
        assertEquals(data.getString("token"), ChannelInterface.getToken());
    }

    @Test
    public void buyCreatesTheOrderAndTheChannelPaysIt() throws Exception {
        final List<String> paid = new ArrayList<String>();
        // The subclass records the order id and notify URL that reach the channel, then runs the
        // real buy.
        useChannel(new EvdelixChannelAPI() {
            @Override
            public void buy(Activity activity, String orderId, String roleUid, String roleName, String roleLevel,
                            String serverId, String serverName, String productName, String productID,
                            String payInfo, int productCount, int realPayMoney, String notifyUrl,
                            String extra_data, IDispatcherCb cb) {
                paid.add(orderId + " " + notifyUrl);
                super.buy(activity, orderId, roleUid, roleName, roleLevel, serverId, serverName, productName,
                        productID, payInfo, productCount, realPayMoney, notifyUrl, extra_data, cb);
            }
        });
        init();
        JSONObject user = login();

        // Before setPaidForTest(true) the channel reports unpaid, so this first purchase gets 11
        // with null data.
        Result unpaid = buy("");
        // A dialog was created during the purchase and is no longer showing when the answer
        // arrives.
        assertTrue(ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Integer.valueOf(11), unpaid.code);
        assertNull(unpaid.data);
        // Only one order exists yet, so the first key is its order number.
        String orderSn = server.orders().keySet().iterator().next();
        Map<String, String> order = server.orders().get(orderSn);
        // The server's order holds the logged-in uid as user_id, gems_60 as goods_id and
        // realPayMoney 6 as amount.
        assertEquals(user.getString("uid"), order.get("user_id"));
        assertEquals("gems_60", order.get("goods_id"));
        assertEquals("6", order.get("amount"));
        // An empty extra_data is left out of the order entirely.
        assertFalse(order.containsKey("extra_data"));
        // The channel is paid with the server's order number, not the game's trade-1.
        assertEquals(orderSn + " https://game.example/notify", paid.get(0));

        ChannelSDK.getInstance().setPaidForTest(true);
        // The same trade-1 again still produces a second order: two orders and two channel
        // payments.
        assertEquals(Integer.valueOf(0), buy("vip").code);
        assertEquals(2, server.orders().size());
        assertEquals(2, paid.size());
    }

    @Test
    public void buyThatTheServerRefusesIsCode11WithItsMsg() throws Exception {
        init();
        // Without login there is no user_id; the server refuses, and its msg reaches the game
        // inside data.
        Result beforeLogin = buy(null);
        assertEquals(Integer.valueOf(11), beforeLogin.code);
        assertTrue(beforeLogin.data.toString().contains("user_id is required"));
        // Nothing is stored when the server refuses.
        assertTrue(server.orders().isEmpty());

        // login still succeeds with the server down, since it only involves the channel.
        server.stop();
        login();
        Result noServer = buy(null);
        assertEquals(Integer.valueOf(11), noServer.code);
        // A connection failure shows up as RequestManager's -1 code inside the data text.
        assertTrue(noServer.data.toString().contains("code :-1"));
    }

    @Test
    public void logoutAnswers22AndMarksTheUserLoggedOut() throws Exception {
        init();
        login();
        Result logout = new Result();
        ChannelInterface.logout(activity, logout);
        assertEquals(Integer.valueOf(22), logout.code);
        assertFalse(ChannelInterface.isLogined());
    }

    @Test
    public void switchAccountLogsInOrLogsOutThenIn() throws Exception {
        init();
        // EvdelixChannelAPI reports no switch support, so switchAccount simply logs in.
        assertFalse(ChannelInterface.isSupportSwitchAccount());
        Result first = new Result();
        ChannelInterface.switchAccount(activity, first);
        assertEquals(Integer.valueOf(0), first.code);
        assertTrue(ChannelInterface.onLoginRsp(first.data.toString()));

        Result second = new Result();
        ChannelInterface.switchAccount(activity, second);
        assertEquals(Integer.valueOf(0), second.code);
        // Switching again gives the same uid with a new token.
        assertEquals(first.data.getString("uid"), second.data.getString("uid"));
        assertNotEquals(first.data.getString("token"), second.data.getString("token"));

        // A channel that reports switch support but keeps the base switchAccount logs out, then in.
        useChannel(new EvdelixChannelAPI() {
            @Override
            public boolean isSupportSwitchAccount() {
                return true;
            }
        });
        // useChannel swaps the channel after init, and login works without a new init call.
        JSONObject user = login();
        Result third = new Result();
        ChannelInterface.switchAccount(activity, third);
        assertEquals(Integer.valueOf(0), third.code);
        // The base switchAccount logged out and in again, so the token changed.
        assertNotEquals(user.getString("token"), third.data.getString("token"));
    }

    @Test
    public void uploadUserDataFillsItemInfoOrTheRoleUpToAMissingKey() throws Exception {
        // Kept in a variable so its user info can be read back by reflection.
        EvdelixChannelAPI channel = new EvdelixChannelAPI();
        useChannel(channel);
        init();
        login();
        HashMap<String, Object> role = new HashMap<String, Object>();
        role.put("action", 1);
        role.put("roleName", "Hero");
        role.put("roleLevel", 12);
        role.put("roleID", "role-7");
        role.put("serverID", "s1");
        ChannelInterface.uploadUserData(activity, role);
        // The role fields are private in DLUserInfo, so they are read with field.
        assertEquals("Hero", field(channel.getUserInfo(), "roleName"));
        // The int 12 is stored as the string 12.
        assertEquals("12", field(channel.getUserInfo(), "roleLevel"));
        assertEquals("s1", field(channel.getUserInfo(), "serverID"));

        // Action 4 fills ItemInfo instead of the role.
        HashMap<String, Object> figures = new HashMap<String, Object>();
        figures.put("action", 4);
        figures.put("CONSUME_BIND_COIN", 1);
        figures.put("CONSUME_COIN", 2);
        figures.put("REMAIN_BIND_COIN", 3);
        figures.put("REMAIN_COIN", 4);
        figures.put("ITEM_COUNT", 5);
        figures.put("ITEM_DESC", "a sword");
        figures.put("ITEM_NAME", "sword");
        ChannelInterface.uploadUserData(activity, figures);
        ItemInfo item = ItemInfo.getInstance();
        assertEquals(5, field(item, "itemCount"));
        assertEquals("sword", field(item, "itemName"));

        // Second upload: CONSUME_BIND_COIN becomes 10, CONSUME_COIN is missing and ITEM_COUNT is
        // 50. Values before the missing key are applied and those after it are not, giving
        // consumeBindCoin 10, consumeCoin still 2 and itemCount still 5.
        figures.put("CONSUME_BIND_COIN", 10);
        figures.remove("CONSUME_COIN");
        figures.put("ITEM_COUNT", 50);
        ChannelInterface.uploadUserData(activity, figures);
        assertEquals(10, field(item, "consumeBindCoin"));
        assertEquals(2, field(item, "consumeCoin"));
        assertEquals(5, field(item, "itemCount"));
    }

    @Test
    public void lifecycleCallsReachTheChannel() throws Exception {
        final List<String> calls = new ArrayList<String>();
        useChannel(new EvdelixChannelAPI() {
            @Override public void onCreate(Activity a) { calls.add("create"); }
            @Override public void onStart(Activity a) { calls.add("start"); }
            @Override public void onResume(Activity a, IDispatcherCb cb) { calls.add("resume"); }
            @Override public void onPause(Activity a) { calls.add("pause"); }
            @Override public void onStop(Activity a) { calls.add("stop"); }
            @Override public void onRestart(Activity a) { calls.add("restart"); }
            @Override public void onNewIntent(Activity a, Intent i) { calls.add("newIntent"); }
            @Override public void onWindowFocusChanged(Activity a, boolean f, IDispatcherCb cb) { calls.add("focus " + f); }
            @Override public void onActivityResult(Activity a, int req, int res, Intent d) { calls.add("result " + req); }
            @Override public void onDestroy(Activity a) {
                try {
                    // Records DeviceInfo's activity at the moment the channel's onDestroy runs.
                    calls.add("destroy, device activity " + field(DeviceInfo.getInstance(), "mActivity"));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        // DeviceInfo has to hold this activity first, so that onDestroy has something to clear.
        DeviceInfo.getInstance().init(activity);
        ChannelInterface.onCreate(activity);
        ChannelInterface.onStart(activity);
        ChannelInterface.onResume(activity);
        ChannelInterface.onPause(activity);
        ChannelInterface.onStop(activity);
        ChannelInterface.onRestart(activity);
        ChannelInterface.onNewIntent(activity, new Intent());
        ChannelInterface.onWindowFocusChanged(activity, true);
        // result 7 in the log shows that the requestCode reaches the channel unchanged.
        ChannelInterface.onActivityResult(activity, 7, 0, null);
        ChannelInterface.onDestroy(activity);
        // destroy sees a null device activity, so ChannelInterface.onDestroy clears DeviceInfo
        // before the channel's onDestroy runs.
        assertEquals("[create, start, resume, pause, stop, restart, newIntent, focus true, result 7, "
                + "destroy, device activity null]", calls.toString());
    }

    @Test
    public void exitAndUserCenterGiveTheChannelsAnswer() throws Exception {
        init();
        Result exit = new Result();
        ChannelInterface.exit(activity, exit);
        assertEquals(Integer.valueOf(0), exit.code);
        // hasUserCenter answers with an empty string, yet openUserCenter still answers 0.
        assertEquals("", ChannelInterface.hasUserCenter());
        Result userCenter = new Result();
        ChannelInterface.openUserCenter(activity, userCenter);
        assertEquals(Integer.valueOf(0), userCenter.code);
    }
}
