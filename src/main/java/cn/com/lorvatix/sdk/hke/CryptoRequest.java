/*
 * Wraps four strings as a task whose result is one string made by native code. A dispatcher runs
 * validate, which rejects an empty message or pin, before the network stack handles the task.
 * execute passes all four values and the network's native address to a single native call.
 */
package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.data.JniResult;
import cn.com.lorvatix.sdk.hke.dispatch.NetworkStack;
import cn.com.lorvatix.sdk.hke.support.Preconditions;

public final class CryptoRequest extends BaseTask<String> {
    public final String message;
    public final String pin;
    public final String third;
    public final String fourth;

    public CryptoRequest(String message, String pin, String third, String fourth,
                         Result.SuccessCallback<String> successCallback,
                         Result.ErrorCallback errorCallback) {
        super(successCallback, errorCallback);

        this.message = message;
        this.pin = pin;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void validate() throws HKEException {
        // Only message and pin are checked; third and fourth reach native code as given, null
        // included.
        Preconditions.checkArgument(
                !TextUtils.isEmpty(message),
                269156361);

        Preconditions.checkArgument(
                !TextUtils.isEmpty(pin),
                269156362);
    }

    @Override
    public final Result<String> execute(NetworkStack networkStack) throws HKEException {
        // The cast requires getNetwork to return an OwnedNativeReference; any other subtype fails
        // with ClassCastException before native code runs.
        NativeReference network = (NativeReference.OwnedNativeReference) networkStack.getNetwork();
        JniResult<String> jniResult = NativeCrypto._174e50cf8b92f4fb36111c087c0d7f53798db283(
                network.address, message, pin, third, fourth);

        // getOrThrow either yields the native string or throws the error the call carried, so a
        // failed call never builds a Result.
        String base64 = jniResult.getOrThrow();
        return new Result<>(base64);
    }
}
