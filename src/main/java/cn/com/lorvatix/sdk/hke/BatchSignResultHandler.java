/*
 * Passes the BatchSignResult from a successful batch sign task to Callback.onResult. With a null
 * callback the result is silently dropped.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.data.BatchSignResult;

public final class BatchSignResultHandler implements Result.SuccessCallback<BatchSignResult> {
    public final Callback callback;

    public BatchSignResultHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(BatchSignResult result) {
        if (this.callback != null) this.callback.onResult(result);
    }
}
