package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.data.JniResult;
import cn.com.lorvatix.sdk.hke.dispatch.NetworkStack;
import cn.com.lorvatix.sdk.hke.support.Preconditions;

/**
 * Passes four strings to native code and returns the string it produces.
 */
public final class CryptoRequest extends BaseTask<String> {
    public final String first;
    public final String second;
    public final String third;
    public final String fourth;

    public CryptoRequest(String first, String second, String third, String fourth,
                         Result.SuccessCallback<String> successCallback,
                         Result.ErrorCallback errorCallback) {
        super(successCallback, errorCallback);

        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void validate() throws HKEException {
        // Only the first two strings are checked; third and fourth reach native code as given,
        // null included.
        Preconditions.checkArgument(
                !TextUtils.isEmpty(first),
                269156361);

        Preconditions.checkArgument(
                !TextUtils.isEmpty(second),
                269156362);
    }

    @Override
    public final Result<String> execute(NetworkStack networkStack) throws HKEException {
        NativeReference network = (NativeReference.OwnedNativeReference) networkStack.getNetwork();
        String accountId = first;
        String certSerial = second;
        String plain = third;
        String cert = fourth;
        // There is no isSuccess check here, unlike the other requests; the value comes straight
        // from getOrThrow.
        JniResult<String> jniResult = NativeCrypto._174e50cf8b92f4fb36111c087c0d7f53798db283(
                network.address, accountId, certSerial, plain, cert);

        String base64 = jniResult.getOrThrow();
        return new Result<>(base64);
    }
}
