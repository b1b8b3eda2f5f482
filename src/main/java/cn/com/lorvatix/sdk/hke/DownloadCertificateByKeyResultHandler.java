/*
 * Passes the CFCACertificate from the user and key alias download overload to Callback.onResult.
 * With a null callback the certificate is silently dropped.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.data.CFCACertificate;

public final class DownloadCertificateByKeyResultHandler implements Result.SuccessCallback<CFCACertificate> {
    public final Callback callback;

    public DownloadCertificateByKeyResultHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(CFCACertificate certificate) {
        if (this.callback != null) this.callback.onResult(certificate);
    }
}
