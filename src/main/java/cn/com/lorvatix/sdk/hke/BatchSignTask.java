/*
 * Runs a batch signing operation through the native layer in one of two modes, chosen by the
 * constructor. The first constructor passes batch content and options and leaves local signing
 * off. The second takes a Signature and KeyStore, so that execute first signs native-supplied
 * content with a keystore key and passes that signature on. Both constructors set the same default
 * tag.
 */
package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.data.BatchSignResult;
import cn.com.lorvatix.sdk.hke.dispatch.NetworkStack;
import cn.com.lorvatix.sdk.hke.support.BiometricKeys;
import cn.com.lorvatix.sdk.hke.support.Preconditions;

import java.security.KeyStore;
import java.security.Signature;

public final class BatchSignTask extends BaseTask<BatchSignResult> {
    public final String message;
    public final String pin;
    public final String batchContent;
    public final String batchOptions;

    public final Signature signature;

    public final KeyStore keyStore;
    /**
     * Fixed by the chosen constructor; decides whether execute performs the keystore signing step.
     */
    public final boolean signLocally;

    public BatchSignTask(String message, String pin, String batchContent, String batchOptions, Result.SuccessCallback<BatchSignResult> successCallback, Result.ErrorCallback errorCallback) {
        super(successCallback, errorCallback);
        this.message = message;
        this.pin = pin;
        this.batchContent = batchContent;
        this.batchOptions = batchOptions;
        this.signature = null;
        this.keyStore = null;
        this.signLocally = false;
        setDefaultTag();
    }

    public BatchSignTask(String message, String pin, Signature signature, KeyStore keyStore, Result.SuccessCallback<BatchSignResult> successCallback, Result.ErrorCallback errorCallback) {
        super(successCallback, errorCallback);
        this.message = message;
        this.pin = pin;
        this.batchContent = null;
        this.batchOptions = null;
        this.signature = signature;
        this.keyStore = keyStore;
        this.signLocally = true;
        setDefaultTag();
    }

    @Override
    public final void validate() throws HKEException {
        // Message and PIN must be non-empty in both modes; the Signature is required only in local
        // mode, and keyStore is not checked here.
        Preconditions.checkArgument(!TextUtils.isEmpty(this.message), 269156361);
        Preconditions.checkArgument(!TextUtils.isEmpty(this.pin), 269156362);
        if (this.signLocally) {
            Preconditions.checkNotNull(this.signature, 269156364);
        }
    }

    @Override
    public final Result<BatchSignResult> execute(NetworkStack networkStack) throws HKEException {
        NativeReference.OwnedNativeReference ownedNativeReference = (NativeReference.OwnedNativeReference) networkStack.getNetwork();
        // Stays empty in the non-local mode, so the final native call receives an empty signature
        // string rather than null.
        String localSignature = "";
        if (this.signLocally) {
            // Both the key alias and the content to sign come from the native handle, and each
            // must be non-empty before any keystore work starts.
            String keyAlias = NativeCrypto._0c876f2983f6ae9776dfa87f2f4b4b9c208a04ba(ownedNativeReference.address);
            Preconditions.checkArgument(!TextUtils.isEmpty(keyAlias), 269090819);
            String signedContent = NativeCrypto._894c4c1ec1a5e4a1c06277998bd03fe2e0c9acfe(ownedNativeReference.address);
            Preconditions.checkArgument(!TextUtils.isEmpty(signedContent), 269090817);
            // getBytes encodes the content with the platform default charset before it is signed.
            localSignature = BiometricKeys.sign(this.keyStore, this.signature, signedContent.getBytes(), keyAlias);
        }
        return new Result<>(NativeCrypto._ee946cf8a3130db3f8884f714a56dcca371185d2(ownedNativeReference.address, this.message, this.pin, this.batchContent, this.batchOptions, localSignature).getOrThrow());
    }
}
