/*
 * Queries a certificate exactly as its parent task does, but requires a non-empty second filter
 * before it runs.
 */
package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.data.CFCACertificate;
import cn.com.lorvatix.sdk.hke.support.Preconditions;

public final class CertificateLookupTask extends CertificateQueryTask {
    public CertificateLookupTask(String primaryFilter, String secondaryFilter, Result.SuccessCallback<CFCACertificate> successCallback, Result.ErrorCallback errorCallback) {
        super(primaryFilter, secondaryFilter, successCallback, errorCallback);
    }

    @Override
    public final void validate() throws HKEException {
        // The parent constructor has already mapped a null filter to an empty string, which this
        // check rejects.
        Preconditions.checkArgument(!TextUtils.isEmpty(this.secondaryFilter), 269156377);
    }
}
