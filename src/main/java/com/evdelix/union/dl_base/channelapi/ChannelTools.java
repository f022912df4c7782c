/*
 * Obtains a signature for channel parameters from the union server. getChannelSign flattens the
 * JSON object into a key-sorted string with mapJsonURLEncodeString, sends it as sign_str, and
 * reports the server's sign field or the failure to the callback when one is given.
 */
package com.evdelix.union.dl_base.channelapi;

import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONObject;

public class ChannelTools {

    public static void getChannelSign(JSONObject map, final HttpCallback<String> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sign_str",mapJsonURLEncodeString(map));
        RequestManager.request("https://api.union-sdk.example/v1/channel/channelSign", params, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // A null reply becomes onFail(-1). A reply without sign yields an empty string,
                // because optString returns that for a missing key.
                if (result != null) {
                    String sign = result.optString("sign");
                    if(callback != null) {
                        callback.onSuccess(sign);
                    }
                } else {
                    if(callback != null) {
                        callback.onFail(-1, "数据异常");
                    }
                }
            }

            @Override
            public void onFail(int code, String error) {
                if(callback != null) {
                    callback.onFail(code, error);
                }
            }
        });
    }

    /**
     * Each value becomes a string through optString, and TreeSet sorts the keys, so the output
     * does not depend on key order: {"b":2,"a":"x"} yields {"a":"x","b":"2"}. A nested object is
     * quoted as a single string of its JSON text.
     */
    public static String mapJsonURLEncodeString( JSONObject map) {
        Map<String,String> tempMap = new HashMap<String,String>();
        Iterator<String> it =  map.keys();
        while(it.hasNext()) {
            String key = it.next();
            tempMap.put(key,map.optString(key));
        }
        SortedSet<String> keys = new TreeSet<String>(tempMap.keySet());
        String jsonString = "{";
        for (String key : keys) {
            String value = String.valueOf(tempMap.get(key));
            jsonString += JSONObject.quote(key) + ":"+JSONObject.quote(value)+",";
        }
        // Drop the trailing comma; an empty object has none
        if (jsonString.endsWith(",")) {
            jsonString = jsonString.substring(0, jsonString.length() - 1);
        }
        jsonString+="}";
        LogUtil.d("json result: " + jsonString);
        return jsonString;
    }
}
