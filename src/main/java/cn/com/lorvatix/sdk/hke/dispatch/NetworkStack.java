/*
 * Runs tasks for the dispatcher, exposes the native handle tasks read through getNetwork, and is
 * cancelled by RequestQueue.stop.
 */
package cn.com.lorvatix.sdk.hke.dispatch;

import cn.com.lorvatix.sdk.hke.BaseTask;
import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.NativeReference;
import cn.com.lorvatix.sdk.hke.Result;

public interface NetworkStack {

    Result<?> execute(BaseTask<?> task) throws HKEException;

    NativeReference getNetwork();

    void cancel();
}
