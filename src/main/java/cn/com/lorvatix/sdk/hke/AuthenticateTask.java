package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;
import cn.com.lorvatix.sdk.hke.dispatch.Cache;
import cn.com.lorvatix.sdk.hke.dispatch.MemoryCache;
import cn.com.lorvatix.sdk.hke.dispatch.NetworkStack;
import cn.com.lorvatix.sdk.hke.support.Preconditions;

import java.security.KeyStore;

/**
 * Authenticates with the server's signature over the server random that ServerRandomTask cached
 * last. The native side knows which user and device it issued that random to.
 */
public final class AuthenticateTask extends BaseTask<AuthenticateInfo> {
    public final String function;
    public final Cache cache;

    public AuthenticateTask(String function, KeyStore keyStore, Cache cache,
                            Result.SuccessCallback<AuthenticateInfo> successCallback,
                            Result.ErrorCallback errorCallback) {
        super(successCallback, errorCallback);
        this.function = function;
        this.cache = cache;
    }

    @Override
    public final void validate() throws HKEException {
    }

    @Override
    public final Result<AuthenticateInfo> execute(NetworkStack networkStack) throws HKEException {
        MemoryCache memoryCache = (MemoryCache) this.cache;
        String serverRandom = null;
        // The cache keeps only the latest server random; an expired one no longer counts.
        synchronized (memoryCache) {
            for (MemoryCache.CacheEntry entry : memoryCache.entries.values()) {
                if (!MemoryCache.CacheEntry.isExpired(entry)) {
                    serverRandom = entry.value;
                }
            }
        }
        Preconditions.checkArgument(serverRandom != null, 269160449);
        NativeReference.OwnedNativeReference ownedNativeReference = (NativeReference.OwnedNativeReference) networkStack.getNetwork();
        return new Result<>(NativeCrypto.authenticate(ownedNativeReference.address, serverRandom, this.function).getOrThrow());
    }
}
