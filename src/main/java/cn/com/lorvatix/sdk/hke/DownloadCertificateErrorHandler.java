/*
 * Forwards an HKEException from the no-argument downloadCertificate overload to Callback.onError,
 * skipped for a null callback.
 */
package cn.com.lorvatix.sdk.hke;

public final class DownloadCertificateErrorHandler implements Result.ErrorCallback {
    public final Callback callback;

    public DownloadCertificateErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(HKEException error) {
        if (this.callback != null) this.callback.onError(error);
    }
}
