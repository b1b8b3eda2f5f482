/*
 * Obtains a server random string for the identifiers in a CacheKey, first from a memory cache and
 * otherwise through chained native calls. The cache lookup and the store each hold the cache's
 * monitor, while the native calls run outside it. An expired entry found on lookup is removed and
 * treated as a miss.
 */
package cn.com.lorvatix.sdk.hke;

import android.os.SystemClock;
import android.util.Log;

import cn.com.lorvatix.sdk.hke.dispatch.Cache;
import cn.com.lorvatix.sdk.hke.dispatch.MemoryCache;
import cn.com.lorvatix.sdk.hke.dispatch.NetworkStack;
import cn.com.lorvatix.sdk.hke.log.AbstractLogger;
import cn.com.lorvatix.sdk.hke.log.Log2;
import cn.com.lorvatix.sdk.hke.support.CryptoUtils;
import cn.com.lorvatix.sdk.hke.support.Preconditions;

public class ServerRandomTask extends BaseTask<String> {
    public final CacheKey cacheKey;
    public final Cache cache;

    public ServerRandomTask(CacheKey cacheKey, Cache cache, Result.SuccessCallback<String> successCallback, Result.ErrorCallback errorCallback) {
        super(successCallback, errorCallback);
        this.cacheKey = cacheKey;
        this.cache = cache;
    }

    @Override
    public void validate() throws HKEException {
        // Only appId and deviceId are required; userId, scope and sessionId may be missing, and
        // they then enter the hash as CacheKey.buildCacheKey describes.
        Preconditions.checkArgument(!CryptoUtils.isNullOrEmpty(this.cacheKey.appId), 269156353);
        Preconditions.checkArgument(!CryptoUtils.isNullOrEmpty(this.cacheKey.deviceId), 269156354);
    }

    @Override
    public final Result<String> execute(NetworkStack networkStack) throws HKEException {
        // The cast requires a MemoryCache; any other Cache implementation throws
        // ClassCastException.
        MemoryCache memoryCache = (MemoryCache) this.cache;
        String cached;
        synchronized (memoryCache) {
            String key = this.cacheKey.buildCacheKey();
            MemoryCache.CacheEntry entry = memoryCache.entries.get(key);
            cached = null;
            if (entry != null) {
                if (MemoryCache.CacheEntry.isExpired(entry)) {
                    memoryCache.entries.remove(key);
                } else {
                    cached = entry.value;
                }
            }
        }
        // A cached empty string counts as a miss and leads to a fresh fetch.
        if (!CryptoUtils.isNullOrEmpty(cached)) {
            if (((AbstractLogger) Log2.logger).isLoggable(Log.INFO)) {
                ((AbstractLogger) Log2.logger).info("r", "Hit server random cache");
            }
            return new Result<>(cached);
        }
        NativeReference.OwnedNativeReference ownedNativeReference = (NativeReference.OwnedNativeReference) networkStack.getNetwork();
        CacheKey params = this.cacheKey;
        // The inner native call's result is passed straight into the outer one to build the
        // request data used by the next call.
        String requestData = NativeCrypto._7587b983f6b012f3e79391a0f870791c832fd931(NativeCrypto._13f8acfb27ad69f2c0f08c6149d0d8d3f97e3c88(ownedNativeReference.address, params.appId, params.userId, params.deviceId, params.scope, params.sessionId));
        String serverRandom = NativeCrypto._8f779e1a47485f3e91a960936992d4fe157d5cc0(ownedNativeReference.address, params.appId, params.userId, params.deviceId, params.appKey, params.challenge, "", requestData, params.sessionId, params.requestId, params.scope).getOrThrow();
        // Only the latest server random is kept.
        synchronized (memoryCache) {
            // The key is rebuilt here rather than kept from the lookup; since the CacheKey fields
            // are final, it produces the same hash.
            memoryCache.entries.clear();
            memoryCache.entries.put(this.cacheKey.buildCacheKey(), new MemoryCache.CacheEntry(serverRandom, SystemClock.uptimeMillis()));
        }
        return new Result<>(serverRandom);
    }
}
