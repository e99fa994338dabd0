/*
 * Tests LiuLiUtil against a local config server started once for the class, which answers from
 * JSON files under stubs/configs. JUnit makes a new instance per test, so each test gets its own
 * Spring context, and most tests first point the util at the local server. They check the default
 * URL, caching under LiuLiConfigCache@<name>, that error answers stay uncached, and that
 * deleteCache forces a new fetch.
 */
package com.af.v4.system.common.liuli.utils;

import static org.junit.jupiter.api.Assertions.*;

import cloud.ConfigServer;
import com.af.v4.system.common.redis.RedisService;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class LiuLiUtilTest {
    private static String serverUrl;
    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.af.v4.system");
    private final LiuLiUtil liuLi = context.getBean(LiuLiUtil.class);
    private final RedisService redis = context.getBean(RedisService.class);

    @BeforeAll
    static void startServer() throws Exception {
        System.setProperty("spring.application.name", "test-app");
        // Binding port 0 makes the system pick a free port; closing the socket frees that number
        // so ConfigServer can bind it next.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        ConfigServer.main(new String[]{String.valueOf(socket.getLocalPort()), "stubs/configs"});
        serverUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/liuli/logic/getConfigByClient";
    }

    @Test
    void cloudUrlDefaultsUntilUpdated() {
        assertEquals("http://config-server.example:31039/liuli/logic/getConfigByClient", liuLi.getCloudUrl());
        liuLi.updateCloudUrl(serverUrl);
        assertEquals(serverUrl, liuLi.getCloudUrl());
    }

    @Test
    void getConfigFetchesOnceThenReadsCache() {
        liuLi.updateCloudUrl(serverUrl);
        JSONObject config = liuLi.getConfig("sample");
        assertEquals("hello", config.getString("greeting"));
        assertSame(config, redis.get("LiuLiConfigCache@sample"));
        // Nothing listens on port 1, so the second get can only succeed by reading the cached
        // object.
        liuLi.updateCloudUrl("http://127.0.0.1:1/");
        assertSame(config, liuLi.getConfig("sample"));
    }

    @Test
    void getConfigOfMissingNameReturnsErrorUncached() {
        liuLi.updateCloudUrl(serverUrl);
        assertEquals(404, liuLi.getConfig("missing").getInt("code"));
        assertNull(redis.get("LiuLiConfigCache@missing"));
    }

    @Test
    void deleteCacheMakesNextGetAskServer() {
        liuLi.updateCloudUrl(serverUrl);
        JSONObject first = liuLi.getConfig("sample");
        liuLi.deleteCache("sample");
        assertNotSame(first, liuLi.getConfig("sample"));
    }
}
