/*
 * Passes the CFCACertificate from the no-argument downloadCertificate overload to
 * Callback.onResult. With a null callback the certificate is silently dropped.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.data.CFCACertificate;

public final class DownloadCertificateResultHandler implements Result.SuccessCallback<CFCACertificate> {
    public final Callback callback;

    public DownloadCertificateResultHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(CFCACertificate cfcaCertificate) {
        if (this.callback != null) this.callback.onResult(cfcaCertificate);
    }
}
