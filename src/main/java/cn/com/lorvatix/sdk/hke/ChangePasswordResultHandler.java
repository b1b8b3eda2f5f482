/*
 * Ignores the Integer result and calls Callback.onResult(null), which fits changeShieldPassword's
 * Callback<Void>. It is skipped for a null callback.
 */
package cn.com.lorvatix.sdk.hke;

public final class ChangePasswordResultHandler implements Result.SuccessCallback<Integer> {
    public final Callback callback;

    public ChangePasswordResultHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Integer result) {
        if (this.callback != null) this.callback.onResult(null);
    }
}
