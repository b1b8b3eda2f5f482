/*
 * Runs a parameterless native operation on the dispatcher's handle and reports 0 on success, or
 * throws the native error otherwise.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.data.JniResult;
import cn.com.lorvatix.sdk.hke.dispatch.NetworkStack;

public final class ClearTask extends BaseTask<Integer> {
    public ClearTask(Result.SuccessCallback<Integer> successCallback, Result.ErrorCallback errorCallback) {
        super(successCallback, errorCallback);
    }

    @Override
    public final void validate() throws HKEException {
    }

    @Override
    public final Result<Integer> execute(NetworkStack networkStack) throws HKEException {
        // Success carries no value back from native code, so a fixed 0 is returned.
        JniResult result = NativeCrypto._0bb37b4bc94d549814c0a991c381b77f8c804138(((NativeReference.OwnedNativeReference) networkStack.getNetwork()).address);
        if (result.isSuccess()) {
            return new Result<>(0);
        }
        throw result.error;
    }
}
