/*
 * Checks the SDK's backend requests and reply parsing. A QQ info request is filled from the
 * backend's operator data, and AbsSDKPlugin.httpRequest returns the raw reply to a token
 * verification. Each response parser marks a reply whose code is not 1 as failed and keeps its
 * message. parse feeds a hand-written body to a parser and then fills a response object, so
 * parsers are tried without the network.
 */
package com.lorvetor.sdk.api2;

import static org.junit.Assert.*;

import com.lorvetor.sdk.base.BaseResponse;
import com.lorvetor.sdk.base.BaseResponseParser;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.lorvetor.sdk.core.SdkState;
import com.lorvetor.testsupport.SdkTestRunner;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(SdkTestRunner.class)
public class BackendApiTest {

    @Test
    public void qqInfoComesFromTheOperatorsData() {
        QqInfoApi.QqInfoResult qq = new QqInfoApi().getQqInfo(1, 1);
        assertTrue(qq.isSuccess());
        assertEquals("https://qq.example/join/xw", qq.link);
        assertEquals("123456789", qq.qq);
        assertEquals("玩家交流群", qq.qqIntro);
        assertEquals("xwkey01", qq.qqKey);
    }

    @Test
    public void httpRequestGivesTheBackendsReplyBody() throws Exception {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("cmd", 1101);
        params.put("infojson", "{\"uniquekey\":\"10000_p1\"}");
        // The reply is a JSON array with one result per command sent, so the single command's
        // result is element 0.
        JSONObject reply = new JSONArray(AbsSDKPlugin.httpRequest(params)).getJSONObject(0);
        assertEquals(1101, reply.getInt("cmd"));
        // Code 1 means success, and the data echoes back the uniquekey that was sent.
        assertEquals(1, reply.getInt("code"));
        assertEquals("10000_p1", reply.getJSONObject("data").getString("uniquekey"));
    }

    @Test
    public void repliesOtherThanCodeOneFailWithTheirMessage() throws Exception {
        // Each parser is paired with the command number it answers, and the body gives code 3 with
        // message "busy".
        assertRefused(new QqInfoApi().new QqInfoResponseParser(), new QqInfoApi.QqInfoResult(), 122);
        assertRefused(new PayApi().new PayResponseParser(), new AbsSDKPlugin.PayResponse(), 1201);
        assertRefused(new ReyunApi().new ReyunResponseParser(), new ReyunApi.ReyunConfigResult(), 1301);
        assertRefused(new MessageApi().new MessageResponseParser(), new MessageApi.MessageResult(), 1001);
        assertRefused(new RoleReportApi().new RoleReportResponseParser(), new RoleReportApi.RoleReportResult(), 10902);
        // Token verification gives null when the reply's cmd is not 1101, and with code 0 it still
        // returns a result that carries the message.
        assertNull(SdkState.getSdkPlugin().parseTokenVerifyResult("[{\"cmd\":7,\"code\":1,\"message\":\"\"}]"));
        assertEquals("locked", SdkState.getSdkPlugin()
                .parseTokenVerifyResult("[{\"cmd\":1101,\"code\":0,\"message\":\"locked\"}]").getMsg());
        // a reply without the command: the QQ info is not had, an order counts as placed
        assertFalse(parse(new QqInfoApi().new QqInfoResponseParser(), new QqInfoApi.QqInfoResult(), "[]").isSuccess());
        assertTrue(parse(new PayApi().new PayResponseParser(), new AbsSDKPlugin.PayResponse(), "[]").isSuccess());
    }

    private static void assertRefused(BaseResponseParser<?> parser, BaseResponse response, int cmd) {
        // onResponse must come before fillResponse, which copies the parsed outcome onto the given
        // response.
        parse(parser, response, "[{\"cmd\":" + cmd + ",\"code\":3,\"message\":\"busy\"}]");
        assertFalse(response.isSuccess());
        assertEquals("busy", response.getMsg());
    }

    private static BaseResponse parse(BaseResponseParser<?> parser, BaseResponse response, String body) {
        parser.onResponse(body);
        parser.fillResponse(response);
        return response;
    }
}
