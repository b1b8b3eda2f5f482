package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.dispatch.NetworkStack;
import cn.com.lorvatix.sdk.hke.support.Preconditions;

/**
 * Encrypts through the native handle. target and options are not checked and may be null or empty.
 */
public final class EncryptDataTask extends BaseTask<byte[]> {

    public final byte[] data;

    public final String appId;

    public final String appKey;

    public final String target;

    public final String options;

    public EncryptDataTask(byte[] data, String appId, String appKey, String target, String options, Result.SuccessCallback<byte[]> successCallback, Result.ErrorCallback errorCallback) {
        super(successCallback, errorCallback);
        this.data = data;
        this.appId = appId;
        this.appKey = appKey;
        this.target = target;
        this.options = options;
    }

    @Override
    public final void validate() throws HKEException {
        byte[] data = this.data;
        // Null or empty data is rejected with a code different from the one SignDataTask uses for
        // the same check.
        Preconditions.checkArgument(data != null && data.length > 0, 269156371);
        Preconditions.checkArgument(!TextUtils.isEmpty(this.appId), 269156361);
        Preconditions.checkArgument(!TextUtils.isEmpty(this.appKey), 269156362);
    }

    @Override
    public final Result<byte[]> execute(NetworkStack networkStack) throws HKEException {
        NativeReference.OwnedNativeReference ownedNativeReference = (NativeReference.OwnedNativeReference) networkStack.getNetwork();
        return new Result<>((byte[]) NativeCrypto._16d4a93b397d2a794685638451c211e01c94346d(ownedNativeReference.address, this.data, this.appId, this.appKey, this.target, this.options).getOrThrow());
    }
}
