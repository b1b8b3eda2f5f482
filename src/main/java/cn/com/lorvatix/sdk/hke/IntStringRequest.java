/*
 * Defines a task that sends an account id and a certificate serial to one native call and reports
 * an Integer. Both strings must be non-empty before execution. The native outcome only decides
 * between success and error, since the delivered value is fixed.
 */
package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.data.JniResult;
import cn.com.lorvatix.sdk.hke.dispatch.NetworkStack;
import cn.com.lorvatix.sdk.hke.support.Preconditions;

public final class IntStringRequest extends BaseTask<Integer> {
    public final String accountId;
    public final String certSerial;

    public IntStringRequest(String accountId, String certSerial,
                            Result.SuccessCallback<Integer> onSuccess,
                            Result.ErrorCallback onError) {
        super(onSuccess, onError);

        this.accountId = accountId;
        this.certSerial = certSerial;
    }

    @Override
    public final void validate() throws HKEException {
        Preconditions.checkArgument(
                !TextUtils.isEmpty(accountId),
                269156356);

        Preconditions.checkArgument(
                !TextUtils.isEmpty(certSerial),
                269156357);
    }

    @Override
    public final Result<Integer> execute(NetworkStack networkStack) throws HKEException {
        NativeReference network = (NativeReference.OwnedNativeReference) networkStack.getNetwork();
        // The raw JniResult is used only for isSuccess and error; any value it holds is ignored.
        JniResult result = NativeCrypto._88859f698cc3fc58937f60017c7a98e4c1a3f139(network.address, accountId, certSerial);
        if (!result.isSuccess()) {
            throw result.error;
        }

        // On success the delivered value is always 0, whatever the native call produced.
        return new Result<>(0);
    }
}
