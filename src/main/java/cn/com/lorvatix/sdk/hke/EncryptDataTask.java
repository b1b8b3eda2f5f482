/*
 * Encrypts a byte array through the native handle for a given user and key alias, with optional
 * target and options strings, and returns the bytes the native call produces.
 */
package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.dispatch.NetworkStack;
import cn.com.lorvatix.sdk.hke.support.Preconditions;

public final class EncryptDataTask extends BaseTask<byte[]> {

    public final byte[] data;

    public final String user;

    public final String keyAlias;

    public final String target;

    public final String options;

    public EncryptDataTask(byte[] data, String user, String keyAlias, String target, String options, Result.SuccessCallback<byte[]> successCallback, Result.ErrorCallback errorCallback) {
        super(successCallback, errorCallback);
        this.data = data;
        this.user = user;
        this.keyAlias = keyAlias;
        this.target = target;
        this.options = options;
    }

    @Override
    public final void validate() throws HKEException {
        // Data must be non-null and non-empty, and user and key alias must be non-empty; target
        // and options are not checked and may reach native code as null.
        Preconditions.checkArgument(this.data != null && this.data.length > 0, 269156371);
        Preconditions.checkArgument(!TextUtils.isEmpty(this.user), 269156361);
        Preconditions.checkArgument(!TextUtils.isEmpty(this.keyAlias), 269156362);
    }

    @Override
    public final Result<byte[]> execute(NetworkStack networkStack) throws HKEException {
        NativeReference.OwnedNativeReference ownedNativeReference = (NativeReference.OwnedNativeReference) networkStack.getNetwork();
        return new Result<>(NativeCrypto._16d4a93b397d2a794685638451c211e01c94346d(ownedNativeReference.address, this.data, this.user, this.keyAlias, this.target, this.options).getOrThrow());
    }
}
