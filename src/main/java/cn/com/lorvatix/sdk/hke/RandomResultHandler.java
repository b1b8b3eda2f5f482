/*
 * Passes the String from the ServerRandomTask queued without a sessionId to Callback.onResult,
 * skipped when null.
 */
package cn.com.lorvatix.sdk.hke;

public final class RandomResultHandler implements Result.SuccessCallback<String> {
    public final Callback callback;

    public RandomResultHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String random) {
        if (this.callback != null) this.callback.onResult(random);
    }
}
