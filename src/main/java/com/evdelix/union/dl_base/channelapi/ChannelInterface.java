/*
 * Static facade that games call to reach the loaded channel SDK. loadChannelImp fills _channelAPI
 * by reflection, and init hands the activity to the channel and sets isInit when the channel
 * reports code 0. Most user and pay calls then delegate to _channelAPI.getUserAPI() or
 * getPayAPI(). Many entry points throw EvdelixRuntimeException until init succeeds, while several
 * lifecycle hooks skip quietly when no channel is loaded. Much of the work is posted with
 * activity.runOnUiThread, so results reach callbacks after the call has returned. buy first
 * registers an order with the union server and passes only the server's order number and callback
 * URL on to the channel's pay API.
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;

import com.evdelix.union.dl_base.adapter.ActionListenerAdapter;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.common.DeviceInfo;
import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.common.UnionSdkInfo;
import com.evdelix.union.dl_common.exception.EvdelixRuntimeException;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChannelInterface {
    /**
     * Set only by loadChannelImp, and null until then or if its reflection fails; methods that
     * dereference it without a null check then fail with NullPointerException.
     */
    private static ChannelAPI _channelAPI = null;
    private static Activity mActivity;

    // 是否开启调试模式
    private static boolean isDebug = false;
    // 是否初始化成功
    private static volatile boolean isInit = false;


    /**
     * Sets up device info, sends a device-info request, then runs the channel's init on the UI
     * thread and re-posts its result to the UI thread before it reaches cb. The isDebug parameter
     * shadows the static field, which this method does not assign.
     */
    public static void init(final Activity activity, final boolean isDebug, final IDispatcherCb cb) {
        LogUtil.d("ChannelInterface AgentSDK init");
        LogUtil.d("ChannelInterface DEBUG MODE: " + isDebug);

        mActivity = activity;

        DeviceInfo.getInstance().init(activity);

        LogUtil.d("ChannelInterface _channelAPI init ");

        Map<String, Object> params = new HashMap<String, Object>();
        // The outcome of this request only reaches the log; it affects neither isInit nor cb.
        RequestManager.request("https://api.union-sdk.example/v1/device/info", params, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if(result != null) {
                    LogUtil.d("init onSuccess" + result.toString());
                }
            }

            @Override
            public void onFail(int code, String error) {
                LogUtil.d("init onFail code:" + code +",error" +error);
            }
        });

        // _channelAPI must already be loaded by loadChannelImp, or this runnable throws on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                _channelAPI.init(
                        activity,
                        isDebug,
                        new IDispatcherCb() {
                            public void onFinished(final int retCode, final JSONObject data) {
                                LogUtil.d("ChannelInterface AgentSDK init retCode = " + retCode);
                                // Any other code leaves isInit false, so every guarded method
                                // keeps throwing EvdelixRuntimeException.
                                if (retCode == 0) {
                                    isInit = true;

                                }
                                // Posting again makes cb run on the UI thread even when the
                                // channel reports from another thread.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        LogUtil.d("ChannelInterface  init onFinished");
                                        cb.onFinished(retCode, data);
                                    }
                                });
                            }
                        });
            }
        });
    }

    public static boolean isLogined() {
        LogUtil.d("ChannelInterface isLogined");
        if (isInit != true) {
            throw new EvdelixRuntimeException("invoke isLogined, sdk not init");
        }
        return _channelAPI.getUserAPI().isLogined();
    }

    public static String getToken() {
        LogUtil.d("ChannelInterface  getToken");
        if (isInit != true) {
            throw new EvdelixRuntimeException("invoke getToken, sdk not init");
        }
        return _channelAPI.getUserAPI().getToken();
    }

    public static String getPayToken() {
        LogUtil.d("ChannelInterface getPayToken");
        if (isInit != true) {
            throw new EvdelixRuntimeException("invoke getPayToken, sdk not init");
        }
        return _channelAPI.getPayAPI().getPayToken();
    }

    /**
     * Has no isInit guard, so it answers as soon as a channel is loaded; buy calls it to fill
     * user_id.
     */
    public static String getUid() {
        LogUtil.d("ChannelInterface getUid");

        return _channelAPI.getUserAPI().getUid();
    }

    public static boolean onLoginRsp(String rsp) {
        LogUtil.d("ChannelInterface onLoginRsp, rsp=" + rsp);
        if (isInit != true) {
            throw new EvdelixRuntimeException("invoke onLoginRsp, sdk not init");
        }
        return _channelAPI.getUserAPI().onLoginRsp(rsp);
    }

    /**
     * Checks nothing before posting, and posts to the UI thread twice; the channel's login result
     * goes to cb unchanged. On a channel-side logout, the cached user info, if present, is marked
     * logged out before accountActionListener is told.
     */
    public static void login(final Activity activity, final IDispatcherCb cb, final IAccountActionListener accountActionListener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.d("ChannelInterface login");

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _channelAPI.getUserAPI().login(activity, new IDispatcherCb() {
                            public void onFinished(int code, JSONObject data) {
                                cb.onFinished(code, data);
                            }
                        }, new ActionListenerAdapter() {
                            public void onAccountLogout() {
                                if(_channelAPI.getUserAPI().getUserInfo() != null) {
                                    LogUtil.d("setIsLogined for false");
                                    _channelAPI.getUserAPI().getUserInfo().setIsLogined(false);
                                }
                                accountActionListener.onAccountLogout();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Follows the same flow as the public login but also passes loginPlatform to the channel. The
     * isInit check runs inside the posted runnable, so a missing init throws on the UI thread
     * rather than to the caller.
     */
    @Deprecated
    private static void login(final Activity activity, final String loginPlatform, final IDispatcherCb cb, final IAccountActionListener accountActionListener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.d("ChannelInterface login,loginPlatform is "+loginPlatform);

                if (isInit != true) {
                    throw new EvdelixRuntimeException("invoke login, sdk not init");
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _channelAPI.getUserAPI().login(activity, loginPlatform, cb, new ActionListenerAdapter() {
                            public void onAccountLogout() {
                                if(_channelAPI.getUserAPI().getUserInfo() != null) {
                                    LogUtil.d("setIsLogined for false");
                                    _channelAPI.getUserAPI().getUserInfo().setIsLogined(false);
                                }
                                accountActionListener.onAccountLogout();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Throws unless initialised, shows a progress dialog, and posts the order to the union server.
     * Every failure path dismisses the dialog and reports code 11 with a msg field. payInfo and
     * productCount are not sent to the server but are passed on to the channel.
     */
    public static void buy(final Activity activity, final String orderId, final String roleUid,
                           final String roleName, final String roleLevel, final String serverId,
                           final String serverName, final String productName, final String productID,
                           final String payInfo, final int productCount, final int realPayMoney, final String notifyUrl,final String extra_data,
                           final IDispatcherCb cb) {
        LogUtil.d("ChannelInterface buy begin");

        if (isInit != true) {
            throw new EvdelixRuntimeException("invoke buy, sdk not init");
        }

        // The last two arguments make the dialog indeterminate and non-cancelable, so it stays
        // until a request callback dismisses it.
        final ProgressDialog progressDialog =  ProgressDialog.show(activity, null,  "生成订单中……",true,false);

        if(activity == null || _channelAPI == null) {
            LogUtil.d("activity or _channelAPI is null");
        }

        LogUtil.d("orderId=" + orderId
                + "\nroleId=" + roleUid
                + "\nroleName=" + roleName
                + "\nserverId=" + serverId
                + "\nproductName=" + productName
                + "\nproductId=" + productID
                + "\npayInfo=" + payInfo
                + "\nproductCount=" + productCount
                + "\nrealPayMoney=" + realPayMoney
                + "\nnotifyUrl=" + notifyUrl
                + "\n");

        Map<String, Object> params = new HashMap<String, Object>();
        // getUid delegates to the channel with no init or login check; user_id is whatever the
        // channel returns.
        params.put("user_id", getUid());
        params.put("game_role_id",roleUid);
        params.put("game_role_name",roleName);
        params.put("server_id",serverId);
        params.put("server_name", serverName);
        params.put("goods_id",productID);
        params.put("goods_name",productName);
        params.put("trade_sn",orderId);
        // amount is the integer realPayMoney exactly as given; no unit conversion happens here.
        params.put("amount",realPayMoney);
        params.put("callback_url",notifyUrl);
        params.put("game_role_level",roleLevel);
        // Sent only when non-empty, so a null or zero-length extra_data omits the key entirely.
        if(!TextUtils.isEmpty(extra_data)) {
            params.put("extra_data", extra_data);
        }

        RequestManager.request("https://api.union-sdk.example/v1/payment/order", params, new HttpCallback<JSONObject>() {
            @Override
            public void onFail(int code, String error) {
                LogUtil.d("下单结果："+error);
                progressDialog.dismiss();
                try {
                    JSONObject result = new JSONObject();
                    result.put("msg", error+",code :"+code);
                    cb.onFinished(11, result);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                progressDialog.dismiss();
                JSONObject payResult = new JSONObject();
                try {
                    LogUtil.d("下单结果："+result);
                    if (result != null) {
                        // optString yields an empty string for a missing key, which the emptiness
                        // check below treats as failure.
                        String order_sn = result.optString("order_sn");
                        String callback_url = result.optString("callback_url");
                        if(!TextUtils.isEmpty(order_sn) && !TextUtils.isEmpty(callback_url)) {
                            // The server's order_sn and callback_url replace the caller's orderId
                            // and notifyUrl; every other argument passes through as given.
                            _channelAPI.getPayAPI().buy(activity,order_sn,
                                    roleUid,
                                    roleName,
                                    roleLevel,
                                    serverId,
                                    serverName,
                                    productName,
                                    productID,
                                    payInfo,
                                    productCount,
                                    realPayMoney,
                                    callback_url,
                                    extra_data,
                                    new IDispatcherCb() {
                                        @Override
                                        public void onFinished(final int retCode, final JSONObject data) {
                                            // Only the code is forwarded; the channel's data
                                            // object is dropped.
                                            cb.onFinished(retCode, null);
                                        }
                                    });
                        } else {
                            payResult.put("msg","order_sn 或者 callback_url 为空");
                            cb.onFinished(11, payResult);
                        }
                    } else {
                        payResult.put("msg","支付失败");
                        cb.onFinished(11, payResult);
                    }
                }catch (Exception e) {
                    // Any exception here, including one thrown by the channel's buy, ends in code
                    // 11 with payResult as built so far, which may have no msg.
                    cb.onFinished(11, payResult);
                }
            }
        });
    }

    /**
     * Throws before posting if not initialised. Only result code 22 from the channel clears the
     * cached user's logged-in flag, and every code still goes to cb unchanged.
     */
    public static void logout(final Activity activity, final IDispatcherCb cb) {
        LogUtil.d("ChannelInterface logout");

        if (isInit != true) {
            throw new EvdelixRuntimeException("invoke logout, sdk not init");
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                _channelAPI.getUserAPI().logout(activity, new IDispatcherCb() {
                    public void onFinished(int code, JSONObject data) {
                        if(code == 22) {
                            if(_channelAPI.getUserAPI().getUserInfo() != null) {
                                _channelAPI.getUserAPI().getUserInfo().setIsLogined(false);
                            }
                        }
                        cb.onFinished(code, data);
                    }
                });
            }
        });
    }

    public static boolean isSupportSwitchAccount() {
        LogUtil.d("ChannelInterface isSupportSwitchAccount");
        if (isInit != true) {
            throw new EvdelixRuntimeException("invoke isSupportSwitchAccount, sdk not init");
        }
        return _channelAPI.getUserAPI().isSupportSwitchAccount();
    }

    /**
     * Returns true at once. The isInit check runs later inside the posted runnable, so a missing
     * init throws on the UI thread, not to this caller.
     */
    public static boolean switchAccount(final Activity activity, final IDispatcherCb cb) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isInit != true) {
                    throw new EvdelixRuntimeException("invoke switchAccount, sdk not init");
                }
                _channelAPI.getUserAPI().switchAccount(activity, cb);
            }
        });
        return true;
    }

    @Deprecated
    public static void onResume(final Activity activity, final IDispatcherCb cb) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.d("onResume");
                if(_channelAPI != null) {
                    _channelAPI.getUserAPI().onResume(activity, cb);
                }
            }
        });
    }

    /**
     * Supplies a no-op callback so that callers without one still reach the channel's onResume.
     */
    public static void onResume(final Activity activity) {
        onResume(activity, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject data) {

            }
        });
    }

    /**
     * This hook and the other lifecycle forwarders with a null check skip quietly when no channel
     * is loaded, and none of them consults isInit.
     */
    public static void onCreate(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.d("onCreate");
                if(_channelAPI != null) {
                    _channelAPI.getUserAPI().onCreate(activity);
                }
            }
        });
    }

    public static void onPause(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.d("onPause");
                if(_channelAPI != null) {
                    _channelAPI.getUserAPI().onPause(activity);
                }
            }
        });
    }

    public static void onStop(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.d("onStop");
                if(_channelAPI != null) {
                    _channelAPI.getUserAPI().onStop(activity);
                }
            }
        });
    }

    public static void onRestart(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.d("onRestart");
                if(_channelAPI != null) {
                    _channelAPI.getUserAPI().onRestart(activity);
                }
            }
        });
    }

    /**
     * Device info teardown runs at once on the calling thread, before the channel's onDestroy is
     * posted.
     */
    public static void onDestroy(final Activity activity) {
        DeviceInfo.getInstance().onDestroy(activity);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.d("onDestroy");
                if(_channelAPI != null) {
                    _channelAPI.getUserAPI().onDestroy(activity);
                }
            }
        });
    }

    /**
     * When no channel is loaded, cb is never called, so the caller gets no answer.
     */
    public static void exit(final Activity activity, final IDispatcherCb cb) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.d("ChannelInterface exit");
                if (_channelAPI != null) {
                    _channelAPI.exit(activity, cb);
                }
            }
        });
    }

    /**
     * No null check, so the channel must be loaded first. EvdelixUnionApplication sends 3 from
     * attachBaseContext, and 1 and 2 around super.onCreate().
     */
    public static void onApplicationEvent(int event, Object... arguments) {
        LogUtil.d("ChannelInterface onApplicationEvent");

        _channelAPI.onApplicationEvent(event, arguments);
    }

    /**
     * These getters read configuration from UnionSdkInfo or DeviceInfo and touch neither the
     * channel nor isInit.
     */
    public static String getGameId()  {
        return UnionSdkInfo.getInstance().getGameId();
    }
    public static String getChannelID()  {
        return UnionSdkInfo.getInstance().getChannelId();
    }
    public static String getGameChannelId()  {
        return UnionSdkInfo.getInstance().getGameChannelId();
    }
    public static String getGameName()  {
        return DeviceInfo.getInstance().getAppName();
    }
    public static String getGameVersion()  {
        return UnionSdkInfo.getInstance().getVersionName();
    }

    /**
     * Unlike onPause and the similar hooks, this has no null check, so it requires a loaded
     * channel.
     */
    public static void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                _channelAPI.onActivityResult(activity, requestCode, resultCode, data);
            }
        });
    }

    /**
     * Looks up Instantializer by name and invokes its static instantialize() with a null receiver.
     * Each of the four reflective failures is logged as a warning and leaves _channelAPI
     * unchanged; the log text says to ignore the error when only the base package is present.
     */
    public static void loadChannelImp() {
        LogUtil.d("ChannelInterface load channel implement");
        try {
            Class instClass = Class.forName("com.evdelix.union.dl_base.channelapi.Instantializer");
            Method m = instClass.getMethod("instantialize");
            _channelAPI = (ChannelAPI)m.invoke(null);
            LogUtil.d("ChannelInterface load real channel implement");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtil.w("while initing current channel imp, 如果只有母包，忽略这个错误. error: "+e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtil.w("while initing current channel imp, 如果只有母包，忽略这个错误. error: "+e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogUtil.w("while initing current channel imp, 如果只有母包，忽略这个错误. error: "+e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            LogUtil.w("while initing current channel imp, 如果只有母包，忽略这个错误. error: "+e.getMessage());
        }
    }

    /**
     * The map is wrapped in a JSONObject on the UI thread. The isInit check also runs there, so a
     * missing init throws on the UI thread rather than to the caller.
     */
    public static void uploadUserData(final Activity activity, final HashMap<String, Object> params) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.i("ChannelInterface uploadUserData HashMap: " + params);

                if ( isInit != true) {
                    throw new EvdelixRuntimeException("invoke uploadUserData, sdk not init");
                }

                _channelAPI.getUserAPI().uploadUserData(activity,  new JSONObject(params));
            }
        });
    }

    public static void onStart(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                _channelAPI.getUserAPI().onStart(activity);
            }
        });
    }

    /**
     * Returns the channel's answer as a String, not a boolean. Like openUserCenter, it runs on the
     * calling thread with no init check.
     */
    public static String hasUserCenter() {
        return _channelAPI.getUserAPI().hasUserCenter();
    }

    public static void openUserCenter(final Activity activity, final IDispatcherCb callback) {
        _channelAPI.getUserAPI().openUserCenter(activity, callback);
    }

    public static void onNewIntent(final Activity activity, final Intent intent) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                _channelAPI.getUserAPI().onNewIntent(activity, intent);
            }
        });
    }

    /**
     * The third argument to the channel is always null here.
     */
    public static void onWindowFocusChanged(final Activity activity, final boolean hasFocus) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                _channelAPI.getUserAPI().onWindowFocusChanged(activity,hasFocus,null);
            }
        });
    }
}
