/*
 * Defines an initialization task that keeps ServerRandomTask's cache key, cache and callbacks and
 * only adds validation: the key's challenge and scope must both be non-empty.
 */
package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.dispatch.Cache;
import cn.com.lorvatix.sdk.hke.support.Preconditions;

public final class InitRequest extends ServerRandomTask {

    public InitRequest(CacheKey cacheKey, Cache cache,
                       Result.SuccessCallback<String> successCallback,
                       Result.ErrorCallback errorCallback) {
        super(cacheKey, cache, successCallback, errorCallback);
    }

    @Override
    public final void validate() throws HKEException {
        // The parent's checks run first, so a failure there is reported before these two checks
        // run.
        super.validate();

        Preconditions.checkArgument(
                !TextUtils.isEmpty(cacheKey.challenge),
                269156363);

        Preconditions.checkArgument(
                !TextUtils.isEmpty(cacheKey.scope),
                269156355);
    }
}
