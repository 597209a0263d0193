package com.calraria.yndj.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Rules of the backend replacement that the jobs rest on. */
public class ServerRulesTest {

    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = new BackendServer(0);
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private JsonObject call(String action, String... keyValues) throws Exception {
        StringBuilder q = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            q.append(i == 0 ? "?" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
        }
        try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/" + action + q).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static int code(JsonObject r) {
        return r.get("code").getAsInt();
    }

    @Test
    public void smsCodeMustBeTheLatestAndVerifiedBeforeRegistering() throws Exception {
        String phone = "13700000001";
        assertEquals(1, code(call("sendSMS", "phone", phone, "type", "register")));
        String first = server.lastSmsCode(phone);
        String second;
        do {
            call("sendSMS", "phone", phone, "type", "register");
            second = server.lastSmsCode(phone);
        } while (second.equals(first));
        assertEquals(4, second.length());

        assertNotEquals(1, code(call("register", "phone", phone, "pwd", "abc123")));
        assertNotEquals(1, code(call("checkCaptcha", "phone", phone, "code", first)));
        assertEquals(1, code(call("checkCaptcha", "phone", phone, "code", second)));
        assertEquals(1, code(call("register", "phone", phone, "pwd", "abc123")));

        // A registered number gets no new code, and the verification was used up.
        assertEquals(true, call("sendSMS", "phone", phone, "type", "register").get("used").getAsBoolean());
        assertNotEquals(1, code(call("forgotPassword", "phone", phone, "pwd", "xyz789")));
        assertNotEquals(1, code(call("sendSMS", "phone", "13700000002", "type", "forgotPassword")));
    }

    @Test
    public void onlyOneDefaultAddressAndCityFromCoordinates() throws Exception {
        int user = server.createUser("13700000003", "abc123").userId;
        String u = String.valueOf(user);
        call("increaseAddress", "name", "甲", "phone", "13700000003", "street", "福田", "address", "1号",
                "userId", u, "isDefault", "0", "latitude", "22.54", "longitude", "114.05");
        call("increaseAddress", "name", "乙", "phone", "13700000003", "street", "天河", "address", "2号",
                "userId", u, "isDefault", "1", "latitude", "23.13", "longitude", "113.32");
        JsonObject def = call("getAddress", "userId", u).getAsJsonObject("address");
        assertEquals("乙", def.get("name").getAsString());
        assertEquals("广州市", def.get("city").getAsString());
        int defaults = 0;
        for (BackendServer.Address a : server.addresses.values()) {
            defaults += a.defaultAddress;
        }
        assertEquals(1, defaults);
        String other = String.valueOf(server.createUser("13700000005", "abc123").userId);
        assertEquals(0, call("getAddress", "userId", other).getAsJsonObject("address").get("addressId").getAsInt());
    }

    @Test
    public void orderPagesEndWithAnEmptyPage() throws Exception {
        int user = server.createUser("13700000004", "abc123").userId;
        for (int i = 0; i < 12; i++) {
            BackendServer.Order o = new BackendServer.Order();
            o.orderId = 100 + i;
            o.userId = user;
            o.serviceId = 1;
            o.serviceTime = "2026-12-20 09:00";
            o.createTime = "2026-12-16 09:00:00";
            server.orders.put(o.orderId, o);
        }
        String u = String.valueOf(user);
        assertEquals(10, call("getNoComplete", "userId", u, "page", "1").getAsJsonArray("orderList").size());
        assertEquals(2, call("getNoComplete", "userId", u, "page", "2").getAsJsonArray("orderList").size());
        JsonObject past = call("getNoComplete", "userId", u, "page", "3");
        assertEquals(1, code(past));
        assertEquals(0, past.getAsJsonArray("orderList").size());
        assertEquals(0, call("getHistoryOrder", "userId", u, "page", "1").getAsJsonArray("orderList").size());
    }
}
