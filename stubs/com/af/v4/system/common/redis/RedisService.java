// Stand-in for the framework's RedisService, in memory.
package com.af.v4.system.common.redis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class RedisService {
    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private final Map<String, Object> locks = new ConcurrentHashMap<>();

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public void delete(String key) {
        values.remove(key);
    }

    public void lock(String key, Runnable action) {
        synchronized (locks.computeIfAbsent(key, k -> new Object())) {
            action.run();
        }
    }
}
