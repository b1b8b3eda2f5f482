/*
 * Sends a task's result or error back to its callbacks; the four-argument forms also take an
 * afterDelivery runnable and the executor to run it on.
 */
package cn.com.lorvatix.sdk.hke.dispatch;

import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.BaseTask;
import cn.com.lorvatix.sdk.hke.Result;

import java.util.concurrent.Executor;

public interface ResponseDelivery {

    void postResponse(BaseTask<?> task, Result<?> response);

    void postResponse(BaseTask<?> task, Result<?> response,
                      Runnable afterDelivery, Executor executor);

    void postError(BaseTask<?> task, HKEException error);

    void postError(BaseTask<?> task, HKEException error,
                   Runnable afterDelivery, Executor executor);
}
