/*
 * Hands finished tasks back to their callbacks on the Android main thread. Every post, success or
 * error, ends in the four-argument postResponse, which marks the task and queues a
 * DeliveryRunnable on the main Looper. Errors are first wrapped in a Result, and the runnable
 * tells the cases apart by whether the result's error is null. After the callback, an optional
 * follow-up runs on the given executor or inline.
 */
package cn.com.lorvatix.sdk.hke.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.com.lorvatix.sdk.hke.BaseTask;
import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.Result;
import cn.com.lorvatix.sdk.hke.log.AbstractLogger;
import cn.com.lorvatix.sdk.hke.log.Log2;

import java.util.Locale;
import java.util.concurrent.Executor;

public final class ExecutorDelivery implements ResponseDelivery {

    @Override
    public void postResponse(BaseTask<?> task, Result<?> response) {
        postResponse(task, response, null, null);
    }

    @Override
    public void postResponse(BaseTask<?> task, Result<?> response,
                             Runnable afterDelivery, Executor executor) {
        // A new Handler on the main Looper is made per post, so delivery happens on the main
        // thread whichever thread called in.
        task.addMarker("post-response");
        Runnable r = new DeliveryRunnable(task, response, afterDelivery, executor);
        new Handler(Looper.getMainLooper()).post(r);
    }

    @Override
    public void postError(BaseTask<?> task, HKEException error) {
        task.addMarker("post-error");
        // Wrapping the error lets both paths share one delivery route; the runnable checks the
        // error field, not the value.
        Result<?> result = new Result<>(error);
        postResponse(task, result, null, null);
    }

    @Override
    public void postError(BaseTask<?> task, HKEException error,
                          Runnable afterDelivery, Executor executor) {
        task.addMarker("post-error");
        Result<?> result = new Result<>(error);
        postResponse(task, result, afterDelivery, executor);
    }

    /**
     * Carries one task's outcome to the main thread; raw types let any task's callback take the
     * stored value unchecked.
     */
    public static final class DeliveryRunnable implements Runnable {

        public final BaseTask request;
        public final Result response;
        public final Runnable afterDelivery;
        public final Executor executor;

        public DeliveryRunnable(BaseTask request, Result response,
                                Runnable afterDelivery, Executor executor) {
            this.request = request;
            this.response = response;
            this.afterDelivery = afterDelivery;
            this.executor = executor;
        }

        @Override
        public void run() {
            // Cancellation is checked again because a task can be cancelled after leaving the
            // queue; a cancelled task gets no callback and no follow-up.
            if (request.cancelled) {
                request.finishWithMarker("canceled-at-delivery");
                return;
            }

            HKEException error = response.error;
            if (error == null) {
                Object result = response.value;
                if (request.successCallback != null)
                    request.successCallback.onSuccess(result);
            } else {
                if (request.errorCallback != null)
                    request.errorCallback.onError(error);
            }

            // The task is finished before the follow-up starts.
            request.finishWithMarker("done");
            // Only the follow-up step is guarded: an exception from it, or from the executor
            // refusing it, is logged at error level with the task's tag and swallowed.
            try {
                if (afterDelivery != null) {
                    if (executor != null)
                        executor.execute(afterDelivery);
                    else
                        afterDelivery.run();
                }
            } catch (Exception e) {
                Object tag = request.tag;
                Object message = e.getLocalizedMessage();
                if (((AbstractLogger) Log2.logger).isLoggable(Log.ERROR)) {
                    String text = String.format(Locale.CHINA,
                            "Request %s Unhandled exception %s while executing extra runnable",
                            tag, message);
                    ((AbstractLogger) Log2.logger).log(Log.ERROR, text, e);
                }
            }
        }
    }
}
