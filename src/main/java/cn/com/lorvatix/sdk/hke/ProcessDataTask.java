/*
 * Sends a non-empty byte array to a native operation on the dispatcher's handle and returns the
 * resulting bytes.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.dispatch.NetworkStack;
import cn.com.lorvatix.sdk.hke.support.Preconditions;

public final class ProcessDataTask extends BaseTask<byte[]> {

    public final byte[] data;

    public ProcessDataTask(byte[] data, Result.SuccessCallback<byte[]> successCallback, Result.ErrorCallback errorCallback) {
        super(successCallback, errorCallback);
        this.data = data;
    }

    @Override
    public final void validate() throws HKEException {
        Preconditions.checkArgument(this.data != null && this.data.length > 0, 269156370);
    }

    @Override
    public final Result<byte[]> execute(NetworkStack networkStack) throws HKEException {
        // The cast requires the stack's network to be an OwnedNativeReference; any other type
        // throws ClassCastException.
        return new Result<>(NativeCrypto._4a7b4f9a2df58cda2c11caf0c7ce3828da412cf8(((NativeReference.OwnedNativeReference) networkStack.getNetwork()).address, this.data).getOrThrow());
    }
}
