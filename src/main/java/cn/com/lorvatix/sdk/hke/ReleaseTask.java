/*
 * Runs a parameterless native operation on the dispatcher's handle, reporting 0 on success and
 * throwing the native error otherwise.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.data.JniResult;
import cn.com.lorvatix.sdk.hke.dispatch.NetworkStack;

public final class ReleaseTask extends BaseTask<Integer> {
    public ReleaseTask(Result.SuccessCallback<Integer> successCallback, Result.ErrorCallback errorCallback) {
        super(successCallback, errorCallback);
    }

    @Override
    public final void validate() throws HKEException {
    }

    @Override
    public final Result<Integer> execute(NetworkStack networkStack) throws HKEException {
        // Nothing is validated beforehand, since the native call needs only the handle address.
        JniResult result = NativeCrypto._4564e358a99d88db864a268c9d351b1795679500(((NativeReference.OwnedNativeReference) networkStack.getNetwork()).address);
        if (result.isSuccess()) {
            return new Result<>(0);
        }
        throw result.error;
    }
}
