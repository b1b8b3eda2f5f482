/*
 * Passes the AuthenticateInfo from a successful authenticate task to Callback.onResult. With a
 * null callback the result is silently dropped.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;

public final class AuthenticateResultHandler implements Result.SuccessCallback<AuthenticateInfo> {
    public final Callback callback;

    public AuthenticateResultHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(AuthenticateInfo info) {
        if (this.callback != null) this.callback.onResult(info);
    }
}
