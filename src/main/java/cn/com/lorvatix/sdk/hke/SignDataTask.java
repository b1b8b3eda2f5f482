/*
 * Signs data through the native handle after a local keystore signature is made over content
 * supplied by native code. execute fetches a key alias and the content from the handle, signs that
 * content with the given KeyStore and Signature, and passes the result, together with the data,
 * app id and app key, to the final native call.
 */
package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.dispatch.NetworkStack;
import cn.com.lorvatix.sdk.hke.support.BiometricKeys;
import cn.com.lorvatix.sdk.hke.support.Preconditions;

import java.security.KeyStore;
import java.security.Signature;

public final class SignDataTask extends BaseTask<byte[]> {

    public final byte[] data;

    public final String appId;

    public final String appKey;

    public final KeyStore keyStore;

    public final Signature signature;

    public SignDataTask(byte[] data, String appId, String appKey, Signature signature, KeyStore keyStore, Result.SuccessCallback<byte[]> successCallback, Result.ErrorCallback errorCallback) {
        super(successCallback, errorCallback);
        this.data = data;
        this.appId = appId;
        this.appKey = appKey;
        this.keyStore = keyStore;
        this.signature = signature;
    }

    @Override
    public final void validate() throws HKEException {
        // Only the data, app id and app key are checked here; data must be non-null and non-empty.
        Preconditions.checkArgument(this.data != null && this.data.length > 0, 269156370);
        Preconditions.checkArgument(!TextUtils.isEmpty(this.appId), 269156361);
        Preconditions.checkArgument(!TextUtils.isEmpty(this.appKey), 269156362);
    }

    @Override
    public final Result<byte[]> execute(NetworkStack networkStack) throws HKEException {
        NativeReference.OwnedNativeReference ownedNativeReference = (NativeReference.OwnedNativeReference) networkStack.getNetwork();
        String keyAlias = NativeCrypto._0c876f2983f6ae9776dfa87f2f4b4b9c208a04ba(ownedNativeReference.address);
        // Each value read from the handle is checked before signing, so an empty alias or empty
        // content stops the task before the keystore is used.
        Preconditions.checkArgument(!TextUtils.isEmpty(keyAlias), 269090819);
        String signedContent = NativeCrypto._894c4c1ec1a5e4a1c06277998bd03fe2e0c9acfe(ownedNativeReference.address);
        Preconditions.checkArgument(!TextUtils.isEmpty(signedContent), 269090817);
        String localSignature = BiometricKeys.sign(this.keyStore, this.signature, signedContent.getBytes(), keyAlias);
        return new Result<>(NativeCrypto._0988bf52cfb740c3bb97c4a94a23814f88c47ba5(ownedNativeReference.address, this.data, this.appId, this.appKey, localSignature).getOrThrow());
    }
}
