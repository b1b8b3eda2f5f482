/*
 * Produces a string from native state signed with a keystore key. validate requires non-empty
 * first and second values and a non-null Signature. execute reads a key alias and a text from
 * native code, then signs the text's bytes through BiometricKeys. It passes first, second and the
 * signature string to a final native call whose string is delivered.
 */
package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.data.JniResult;
import cn.com.lorvatix.sdk.hke.dispatch.NetworkStack;
import cn.com.lorvatix.sdk.hke.support.BiometricKeys;
import cn.com.lorvatix.sdk.hke.support.Preconditions;

import java.security.KeyStore;
import java.security.Signature;

public final class SignatureRequest extends BaseTask<String> {
    public final String first;
    public final String second;
    public final Signature signature;
    public final KeyStore keyStore;

    public SignatureRequest(String first, String second,
                            Signature signature, KeyStore keyStore,
                            Result.SuccessCallback<String> successCallback,
                            Result.ErrorCallback errorCallback) {
        super(successCallback, errorCallback);

        this.first = first;
        this.second = second;
        this.signature = signature;
        this.keyStore = keyStore;
    }

    @Override
    public final void validate() throws HKEException {
        Preconditions.checkArgument(
                !TextUtils.isEmpty(first),
                269156361);

        Preconditions.checkArgument(
                !TextUtils.isEmpty(second),
                269156362);

        Preconditions.checkNotNull(
                signature,
                269156364);
    }

    @Override
    public final Result<String> execute(NetworkStack networkStack) throws HKEException {
        NativeReference network = (NativeReference.OwnedNativeReference) networkStack.getNetwork();
        // Alias and text are both read before any signing; an empty value from either fails the
        // task with its own error code, so the keystore is never touched.
        String alias = NativeCrypto._0c876f2983f6ae9776dfa87f2f4b4b9c208a04ba(network.address);
        Preconditions.checkArgument(
                !TextUtils.isEmpty(alias),
                269090819);

        String text = NativeCrypto._894c4c1ec1a5e4a1c06277998bd03fe2e0c9acfe(network.address);
        Preconditions.checkArgument(
                !TextUtils.isEmpty(text),
                269090817);

        // getBytes uses the platform default charset, UTF-8 on Android, so the signed bytes depend
        // on that encoding.
        String sign = BiometricKeys.sign(keyStore, signature, text.getBytes(), alias);

        String serial = first;
        String random = second;
        // first and second go in as serial and random, in that order.
        JniResult<String> jniResult = NativeCrypto._a7f615ed8c978894797b1540d5e8a00c1fe65498(
                network.address, serial, random, sign);
        if (!jniResult.isSuccess()) {
            throw jniResult.error;
        }

        String csr = jniResult.getOrThrow();
        return new Result<>(csr);
    }
}
