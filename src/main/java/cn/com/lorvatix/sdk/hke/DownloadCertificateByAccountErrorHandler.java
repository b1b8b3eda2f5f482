/*
 * Forwards an HKEException from the account-based downloadCertificate overload to
 * Callback.onError, skipped when the callback is null.
 */
package cn.com.lorvatix.sdk.hke;

public final class DownloadCertificateByAccountErrorHandler implements Result.ErrorCallback {
    public final Callback callback;

    public DownloadCertificateByAccountErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(HKEException error) {
        if (this.callback != null) this.callback.onError(error);
    }
}
