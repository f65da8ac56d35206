// STAND-IN for the SDK's own backend, which can't be had here (see the class comment and README).
package com.lorvetor.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the SDK's own backend (ApiUrls.baseUrl), which can't be had here: a small working
 * replacement on 127.0.0.1, keeping its state in memory. The SDK reaches it through the JVM's
 * proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=its port). Each request is a JSON array
 * of commands; the reply is an array of {cmd, code (1 = ok), message, data}.
 * Messages, QQ info, ReYun ids and a new account's starting coins are the operator's data
 * (stubs/operator.json, or the caller's own). On its own: BackendStub [port] [operator.json].
 */
public class BackendStub {
    private final HttpServer server;
    private JSONObject operator;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<String> activations = new ArrayList<>();
    private final Map<String, String> roles = new HashMap<>();
    private int orderSeq;

    private static class Account {
        int coins;
        String token;
    }

    private static class Order {
        String userId;
        String appOrderId;
        int money;
        boolean paid;
    }

    private BackendStub(int port, String operatorJson) throws IOException {
        setOperatorData(operatorJson);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendStub start(int port, String operatorJson) throws IOException {
        return new BackendStub(port, operatorJson);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        String file = args.length > 1 ? args[1] : "stubs/operator.json";
        BackendStub stub = start(port, new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        System.out.println("backend stand-in on 127.0.0.1:" + stub.port()
                + " (run the SDK with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + stub.port() + ")");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setOperatorData(String operatorJson) {
        try {
            operator = new JSONObject(operatorJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException("operator data is not a JSON object", e);
        }
    }

    /** Activations recorded for a device uuid. */
    public synchronized int activationCount(String uuid) {
        int count = 0;
        for (String recorded : activations) {
            count += recorded.equals(uuid) ? 1 : 0;
        }
        return count;
    }

    /** A user's coin balance, -1 for an unknown user. */
    public synchronized int coins(String userId) {
        Account account = accounts.get(userId);
        return account == null ? -1 : account.coins;
    }

    /** The level and name last reported for a role, or null. */
    public synchronized String role(String userId, String serverId, String roleId) {
        return roles.get(userId + "|" + serverId + "|" + roleId);
    }

    /** Whether the game's order has been paid. */
    public synchronized boolean isPaid(String appOrderId) {
        for (Order order : orders.values()) {
            if (order.appOrderId.equals(appOrderId) && order.paid) {
                return true;
            }
        }
        return false;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            JSONArray commands = new JSONArray(body.toString(StandardCharsets.UTF_8));
            JSONArray results = new JSONArray();
            for (int i = 0; i < commands.length(); i++) {
                results.put(run(commands.getJSONObject(i)));
            }
            reply = results.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 400;
            reply = ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private synchronized JSONObject run(JSONObject req) throws JSONException {
        int cmd = req.optInt("cmd", -1);
        switch (cmd) {
            case 1101:
                return verifyToken(cmd, req);
            case 1201:
                return order(cmd, req);
            case 203:
                return coinPay(cmd, req);
            case 1001:
                return ok(cmd, operator.optJSONArray("messages") == null ? new JSONArray() : operator.getJSONArray("messages"));
            case 122:
                return ok(cmd, operator.optJSONObject("qq"));
            case 1301:
                return ok(cmd, operator.optJSONObject("reyun"));
            case 10902:
                return reportRole(cmd, req);
            case 1401:
                return activate(cmd, req);
            default:
                return fail(cmd, "unknown cmd " + cmd);
        }
    }

    private JSONObject verifyToken(int cmd, JSONObject req) throws JSONException {
        String uniqueKey = new JSONObject(req.optString("infojson", "{}")).optString("uniquekey");
        if (uniqueKey.isEmpty()) {
            return fail(cmd, "uniquekey is missing");
        }
        Account account = accounts.get(uniqueKey);
        boolean isNew = account == null;
        if (isNew) {
            account = new Account();
            account.coins = operator.optInt("coins", 0);
            accounts.put(uniqueKey, account);
        }
        account.token = UUID.randomUUID().toString();
        JSONObject data = new JSONObject();
        data.put("uniquekey", uniqueKey);
        data.put("apptoken", account.token);
        data.put("isappreg", isNew ? 1 : 0);
        data.put("infojson", new JSONObject().put("coin", account.coins).toString());
        return ok(cmd, data);
    }

    private JSONObject order(int cmd, JSONObject req) throws JSONException {
        String userId = req.optString("userid");
        int money = req.optInt("money");
        if (!accounts.containsKey(userId)) {
            return fail(cmd, "unknown user");
        }
        if (money <= 0) {
            return fail(cmd, "money must be above 0");
        }
        Order order = new Order();
        order.userId = userId;
        order.appOrderId = req.optString("apporderid");
        order.money = money;
        String orderId = "XW" + (++orderSeq);
        orders.put(orderId, order);
        JSONObject data = new JSONObject();
        data.put("orderid", orderId);
        data.put("channelorderid", "");
        data.put("paydata", orderId);
        data.put("ext", req.optString("ext"));
        data.put("flag", "");
        return ok(cmd, data);
    }

    private JSONObject coinPay(int cmd, JSONObject req) throws JSONException {
        String userId = req.optString("username");
        Account account = accounts.get(userId);
        String token = new String(Base64.getDecoder().decode(req.optString("token")), StandardCharsets.UTF_8);
        if (account == null || !token.equals(account.token)) {
            return fail(cmd, "invalid token");
        }
        Order order = orders.get(req.optString("apporderid"));
        int coin = req.optInt("coin");
        if (order == null || !order.userId.equals(userId) || order.paid || order.money != coin) {
            return fail(cmd, "invalid order");
        }
        if (account.coins < coin) {
            return fail(cmd, "平台币余额不足");
        }
        account.coins -= coin;
        order.paid = true;
        return ok(cmd, new JSONObject().put("coin", account.coins));
    }

    private JSONObject reportRole(int cmd, JSONObject req) throws JSONException {
        String userId = req.optString("userid");
        if (!accounts.containsKey(userId)) {
            return fail(cmd, "unknown user");
        }
        roles.put(userId + "|" + req.optString("serverid") + "|" + req.optString("role"),
                req.optString("rolelevel") + " " + req.optString("rolename"));
        return ok(cmd, null);
    }

    private JSONObject activate(int cmd, JSONObject req) throws JSONException {
        String uuid = req.optString("uuid");
        if (uuid.isEmpty()) {
            return fail(cmd, "uuid is missing");
        }
        activations.add(uuid);
        return ok(cmd, null);
    }

    private static JSONObject ok(int cmd, Object data) throws JSONException {
        return new JSONObject().put("cmd", cmd).put("code", 1).put("message", "ok").putOpt("data", data);
    }

    private static JSONObject fail(int cmd, String message) throws JSONException {
        return new JSONObject().put("cmd", cmd).put("code", 0).put("message", message);
    }
}
