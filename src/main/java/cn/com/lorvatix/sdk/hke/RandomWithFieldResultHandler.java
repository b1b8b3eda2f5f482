/*
 * Passes the String from the ServerRandomTask queued with a sessionId to Callback.onResult,
 * skipped for a null callback.
 */
package cn.com.lorvatix.sdk.hke;

public final class RandomWithFieldResultHandler implements Result.SuccessCallback<String> {
    public final Callback callback;

    public RandomWithFieldResultHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String random) {
        if (this.callback != null) this.callback.onResult(random);
    }
}
