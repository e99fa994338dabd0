/*
 * Resolves named configuration objects for this application, caching each in Redis under
 * "LiuLiConfigCache@" plus its name and fetching missing ones by POST from a remote config
 * service. getConfig reads the cache and, on a miss, rechecks inside a Redis lock before calling
 * getCloudUrl and the service, so waiting callers reuse one fetch. The service address is also
 * kept in Redis and is seeded with a default on first read. updateCloudUrl replaces that address,
 * and deleteCache drops an entry so the next getConfig fetches it again.
 */
package com.af.v4.system.common.liuli.utils;

import com.af.v4.system.common.core.utils.EnvUtils;
import com.af.v4.system.common.redis.RedisService;
import com.af.v4.system.plugins.http.RestTools;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class LiuLiUtil {
    private static final String CLOUD_URL_KEY = "LiuLiConfigCache@CloudUrl";
    private static final String DEFAULT_CLOUD_URL = "http://config-server.example:31039/liuli/logic/getConfigByClient";

    /**
     * Sent to the service as namespaceName, so each application gets its own configs.
     */
    @Value("${spring.application.name}")
    private String namespace;
    private final RedisService redisService;
    private final EnvUtils envUtils;

    public LiuLiUtil(RedisService redisService, EnvUtils envUtils) {
        this.redisService = redisService;
        this.envUtils = envUtils;
    }

    /**
     * Returns the cached content, or else the response's data.content after storing it; when the
     * response code is not 200 the whole response is returned uncached, so the next call asks the
     * service again.
     */
    public JSONObject getConfig(String configName) {
        // 拼接redis的key
        String configRedisKey = "LiuLiConfigCache@" + configName;
        // 首先尝试在redis中获取数据
        AtomicReference<JSONObject> config = new AtomicReference<>(
                (JSONObject) redisService.get(configRedisKey));
        if (config.get() == null) {
            // 到这里说明第一次获取redis中的数据为空, 使用double check的方式, 确保数据高一致性
            redisService.lock(configRedisKey, () -> {
                // 首先再次尝试从redis中获取数据
                config.set((JSONObject) redisService.get(configRedisKey));
                // 如果还是为null
                if (config.get() == null) {
                    String env = envUtils.getActiveProfile();
                    String id = (String) redisService.get("System@tenantUUID");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("tenantUUID",  id);
                    jsonObject.put("namespaceName", namespace);
                    jsonObject.put("environment", env);
                    jsonObject.put("configName", configName);
                    String cloudUrl = getCloudUrl();
                    String cloudConfig = RestTools.post(cloudUrl, jsonObject);
                    JSONObject result = new JSONObject(cloudConfig);
                    if (result.getInt("code") == 200) {
                        JSONObject content = result.getJSONObject("data").getJSONObject("content");
                        redisService.set(configRedisKey, content);
                        config.set(content);
                    } else {
                        config.set(result);
                    }
                }
            });
        }
        return config.get();
    }

    public String getCloudUrl() {
        // A missing entry is written back with the default, so later reads find a stored address.
        JSONObject url = (JSONObject) redisService.get(CLOUD_URL_KEY);
        String cloudUrl;
        if (url == null) {
            cloudUrl = DEFAULT_CLOUD_URL;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cloudUrl", cloudUrl);
            redisService.set(CLOUD_URL_KEY, jsonObject);
        } else {
            cloudUrl = url.getString("cloudUrl");
        }
        return cloudUrl;
    }

    public void deleteCache(String configName) {
        String configRedisKey = "LiuLiConfigCache@" + configName;
        // Takes the same lock key as the fetch in getConfig, so a delete waits for an in-progress
        // fill instead of being overwritten by it.
        redisService.lock(configRedisKey, () -> {
            redisService.delete(configRedisKey);
        });
    }

    public void updateCloudUrl(String cloudUrl) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cloudUrl", cloudUrl);
        redisService.lock(CLOUD_URL_KEY, () -> {
            redisService.set(CLOUD_URL_KEY, jsonObject);
        });
    }
}
