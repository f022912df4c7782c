package com.evdelix.union.dl_base.channelapi;

import static org.junit.Assert.assertEquals;

import com.evdelix.union.dl_common.network.interfaces.HttpCallback;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

public class ChannelToolsTest extends UnionTestBase {

    private static class Answer implements HttpCallback<String> {
        volatile String result;

        @Override
        public void onSuccess(String sign) {
            result = "sign " + sign;
        }

        @Override
        public void onFail(int code, String error) {
            result = "fail " + code + " " + error;
        }

        Callable<Boolean> done() {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return result != null;
                }
            };
        }
    }

    @Test
    public void serverSignsTheCanonicalString() throws Exception {
        JSONObject map = new JSONObject("{\"role\":\"Hero\",\"amount\":6,\"b\":true}");
        String canonical = "{\"amount\":\"6\",\"b\":\"true\",\"role\":\"Hero\"}";
        assertEquals(canonical, ChannelTools.mapJsonURLEncodeString(map));
        assertEquals("{}", ChannelTools.mapJsonURLEncodeString(new JSONObject()));

        Answer answer = new Answer();
        ChannelTools.getChannelSign(map, answer);
        idleUntil(answer.done());
        byte[] md5 = MessageDigest.getInstance("MD5").digest((canonical + SIGN_KEY).getBytes("UTF-8"));
        assertEquals("sign " + String.format("%032x", new BigInteger(1, md5)), answer.result);
    }

    @Test
    public void aFailedSignPassesTheServersCode() throws Exception {
        System.setProperty("union.server", server.url() + "/gone");
        Answer answer = new Answer();
        ChannelTools.getChannelSign(new JSONObject(), answer);
        idleUntil(answer.done());
        assertEquals("fail 404 no such path: /gone/v1/channel/channelSign", answer.result);
    }
}
