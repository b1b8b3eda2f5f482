/*
 * Passes the app id, app key, package name and APK signature string to the native handle,
 * reporting 0 on success and throwing the native error otherwise. validate requires all four
 * values to be non-empty, each with its own error code. The values are final and set once in the
 * constructor.
 */
package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.data.JniResult;
import cn.com.lorvatix.sdk.hke.dispatch.NetworkStack;
import cn.com.lorvatix.sdk.hke.support.Preconditions;

public final class ConfigureTask extends BaseTask<Integer> {
    public final String appId;

    public final String appKey;

    public final String packageName;

    public final String apkSignature;

    public ConfigureTask(String appId, String appKey, String packageName, String apkSignature, Result.SuccessCallback<Integer> successCallback, Result.ErrorCallback errorCallback) {
        super(successCallback, errorCallback);
        this.appId = appId;
        this.appKey = appKey;
        this.packageName = packageName;
        this.apkSignature = apkSignature;
    }

    @Override
    public final void validate() throws HKEException {
        Preconditions.checkArgument(!TextUtils.isEmpty(this.appId), 269156365);
        Preconditions.checkArgument(!TextUtils.isEmpty(this.appKey), 269156366);
        Preconditions.checkArgument(!TextUtils.isEmpty(this.packageName), 269156367);
        Preconditions.checkArgument(!TextUtils.isEmpty(this.apkSignature), 269156368);
    }

    @Override
    public final Result<Integer> execute(NetworkStack networkStack) throws HKEException {
        NativeReference.OwnedNativeReference ownedNativeReference = (NativeReference.OwnedNativeReference) networkStack.getNetwork();
        // The four strings go to native code in this fixed order; the native result reports only
        // success or an error, not a value, so the task returns a fixed 0.
        JniResult result = NativeCrypto._c2b17745a6904282e965aa33a1e4b54cab7a873d(ownedNativeReference.address, this.appId, this.appKey, this.packageName, this.apkSignature);
        if (result.isSuccess()) {
            return new Result<>(0);
        }
        throw result.error;
    }
}
