/*
 * Forwards an HKEException from the user and key alias download overload to Callback.onError,
 * skipped for a null callback.
 */
package cn.com.lorvatix.sdk.hke;

public final class DownloadCertificateByKeyErrorHandler implements Result.ErrorCallback {
    public final Callback callback;

    public DownloadCertificateByKeyErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(HKEException error) {
        if (this.callback != null) this.callback.onError(error);
    }
}
