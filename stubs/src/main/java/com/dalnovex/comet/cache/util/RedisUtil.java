// Stand-in for the maker's cache library: Redis set operations, handed on to Spring Data Redis.
package com.dalnovex.comet.cache.util;

import org.springframework.data.redis.core.StringRedisTemplate;

public class RedisUtil {

    private final StringRedisTemplate redisTemplate;

    public RedisUtil(StringRedisTemplate redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    /** Deletes the keys. */
    public void del(String... keys) {
        redisTemplate.delete(java.util.Arrays.asList(keys));
    }

    /** Whether the set under the key holds the value. */
    public boolean sHasKey(String key, Object value) {
        return Boolean.TRUE.equals(redisTemplate.opsForSet().isMember(key, String.valueOf(value)));
    }

    /** Adds the values to the set under the key; answers how many were new. */
    public long sSet(String key, Object... values) {
        String[] members = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            members[i] = String.valueOf(values[i]);
        }
        Long added = redisTemplate.opsForSet().add(key, members);
        return added == null ? 0 : added;
    }
}
