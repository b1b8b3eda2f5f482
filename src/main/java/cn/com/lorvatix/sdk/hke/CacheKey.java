/*
 * Holds the identifiers for a server-random request and derives a hashed cache key from part of
 * them. CacheKeyBuilder collects the values, and its init method fills appId, userId, deviceId and
 * appKey. The constructor copies every builder field through the builder's static getters.
 * buildCacheKey hashes either the scope or the userId and deviceId, each followed by the session
 * id.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.support.CryptoUtils;

public final class CacheKey {
    public final String appId;
    public final String appKey;
    public final String challenge;
    public final String deviceId;
    public final String requestId;
    public final String scope;
    public final String sessionId;
    public final String userId;

    public CacheKey(CacheKeyBuilder cacheKeyBuilder) {
        this.appId = CacheKeyBuilder.getAppId(cacheKeyBuilder);
        this.userId = CacheKeyBuilder.getUserId(cacheKeyBuilder);
        this.deviceId = CacheKeyBuilder.getDeviceId(cacheKeyBuilder);
        this.appKey = CacheKeyBuilder.getAppKey(cacheKeyBuilder);
        this.challenge = CacheKeyBuilder.getChallenge(cacheKeyBuilder);
        this.sessionId = CacheKeyBuilder.getSessionId(cacheKeyBuilder);
        this.requestId = CacheKeyBuilder.getRequestId(cacheKeyBuilder);
        this.scope = CacheKeyBuilder.getScope(cacheKeyBuilder);
    }

    /**
     * With a non-empty scope the hashed text is scope||sessionId, and otherwise
     * userId||deviceId||sessionId; for example, user 42, device d1 and session s9 hash
     * "42||d1||s9". A null field is appended as the text "null". appId, appKey, challenge and
     * requestId never affect the key.
     */
    public final String buildCacheKey() {
        StringBuilder sb;
        String prefix;
        if (!CryptoUtils.isNullOrEmpty(this.scope)) {
            sb = new StringBuilder();
            prefix = this.scope;
        } else {
            sb = new StringBuilder();
            sb.append(this.userId);
            sb.append("||");
            prefix = this.deviceId;
        }
        sb.append(prefix);
        sb.append("||");
        sb.append(this.sessionId);
        return CryptoUtils.sha256Hex(sb.toString());
    }

    /**
     * init does not set challenge, requestId, scope or sessionId, so these fields must be assigned
     * directly before the builder is passed to the CacheKey constructor.
     */
    public static final class CacheKeyBuilder {
        public String appId;
        public String appKey;
        public String challenge;
        public String deviceId;
        public String requestId;
        public String scope;
        public String sessionId;
        public String userId;

        public final CacheKeyBuilder init(String appId, String userId, String deviceId, String appKey) {
            this.appId = appId;
            // A null user id becomes "0", so when no scope is set a key without a user hashes as
            // 0||deviceId||sessionId.
            if (userId == null) {
                userId = "0";
            }
            this.userId = userId;
            this.deviceId = deviceId;
            this.appKey = appKey;
            return this;
        }

        public static String getAppId(CacheKeyBuilder cacheKeyBuilder) {
            return cacheKeyBuilder.appId;
        }

        public static String getAppKey(CacheKeyBuilder cacheKeyBuilder) {
            return cacheKeyBuilder.appKey;
        }

        public static String getChallenge(CacheKeyBuilder cacheKeyBuilder) {
            return cacheKeyBuilder.challenge;
        }

        public static String getDeviceId(CacheKeyBuilder cacheKeyBuilder) {
            return cacheKeyBuilder.deviceId;
        }

        public static String getRequestId(CacheKeyBuilder cacheKeyBuilder) {
            return cacheKeyBuilder.requestId;
        }

        public static String getScope(CacheKeyBuilder cacheKeyBuilder) {
            return cacheKeyBuilder.scope;
        }

        public static String getSessionId(CacheKeyBuilder cacheKeyBuilder) {
            return cacheKeyBuilder.sessionId;
        }

        public static String getUserId(CacheKeyBuilder cacheKeyBuilder) {
            return cacheKeyBuilder.userId;
        }
    }
}
