/*
 * Defines a status task shaped like IntStringRequest: an account id and a certificate serial, both
 * non-empty, go with the network's native address to a different native call. Success delivers 0
 * and failure rethrows the native error.
 */
package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.data.JniResult;
import cn.com.lorvatix.sdk.hke.dispatch.NetworkStack;
import cn.com.lorvatix.sdk.hke.support.Preconditions;

public final class StatusRequest extends BaseTask<Integer> {

    public final String accountId;
    public final String certSerial;

    public StatusRequest(String accountId, String certSerial,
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
        JniResult jniResult = NativeCrypto._3826916c575531cba7eaba31479b49aad1e84954(
                network.address, accountId, certSerial);
        // The rethrown error reaches the dispatcher's exception handlers, which deliver it to the
        // error callback; success carries no data back.
        if (!jniResult.isSuccess()) {
            throw jniResult.error;
        }

        return new Result<>(0);
    }
}
