/*
 * Each step is started from the callback of the one before, so the steps run strictly in order and
 * the chain halts wherever a callback never arrives. Only init's code is checked: a non-zero init
 * stops there, while login, buy and logout go on whatever they return. done turns true only in
 * exit's callback, and ExampleGameRun polls it.
 */
package com.evdelix.example;

import android.app.Activity;
import android.os.Bundle;

import com.evdelix.union.dl_base.adapter.ActionListenerAdapter;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * An example game: init, login, role upload, one purchase, logout and exit, printing each answer.
 */
public class ExampleGameActivity extends Activity {
    /**
     * Set only in exit's callback; ExampleGameRun stops waiting once it is true.
     */
    public volatile boolean done = false;

    private static void print(String step, int code, JSONObject data) {
        System.out.println("[game] " + step + ": code=" + code + " data=" + data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChannelInterface.init(this, true, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                print("init", retCode, data);
                if (retCode == 0) {
                    login();
                }
            }
        });
    }

    private void login() {
        ChannelInterface.login(this, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                print("login", retCode, data);
                // String.valueOf turns the channel's JSON back into text. A null data would become
                // the text null, which onLoginRsp cannot parse, so it would print false.
                System.out.println("[game] onLoginRsp: " + ChannelInterface.onLoginRsp(String.valueOf(data))
                        + ", uid=" + ChannelInterface.getUid());
                // Runs even when onLoginRsp failed, so the purchase may start with no loaded user;
                // ChannelInterfaceTest shows the server then refuses with user_id is required.
                uploadRoleAndBuy();
            }
        }, new ActionListenerAdapter() {
            @Override
            public void onAccountLogout() {
                System.out.println("[game] the channel logged the player out");
            }
        });
    }

    private void uploadRoleAndBuy() {
        HashMap<String, Object> role = new HashMap<String, Object>();
        // Action 1 carries the role; action 4, used in ChannelInterfaceTest, carries item figures
        // instead.
        role.put("action", 1);
        role.put("roleName", "Hero");
        // Passed as an int; ChannelInterfaceTest shows it stored as the string 12.
        role.put("roleLevel", 12);
        role.put("roleID", "role-7");
        role.put("serverID", "s1");
        ChannelInterface.uploadUserData(this, role);
        System.out.println("[game] uploadUserData: " + role);

        // The trade id is made unique per run from the clock. The server records 6 as the amount,
        // and the channel is paid with the server's order number instead of this id.
        ChannelInterface.buy(this, "trade-" + System.currentTimeMillis(), "role-7", "Hero", "12", "s1",
                "Server 1", "60 gems", "gems_60", "60 gems for Hero", 1, 6,
                "https://game.example/notify", "", new IDispatcherCb() {
                    @Override
                    public void onFinished(int retCode, JSONObject data) {
                        print("buy", retCode, data);
                        logoutAndExit();
                    }
                });
    }

    private void logoutAndExit() {
        ChannelInterface.logout(this, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                print("logout", retCode, data);
                // exit is started from logout's callback, so it always follows logout's answer.
                ChannelInterface.exit(ExampleGameActivity.this, new IDispatcherCb() {
                    @Override
                    public void onFinished(int retCode, JSONObject data) {
                        print("exit", retCode, data);
                        done = true;
                    }
                });
            }
        });
    }
}
