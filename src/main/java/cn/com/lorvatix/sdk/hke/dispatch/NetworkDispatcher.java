/*
 * Runs one background thread that takes tasks from a priority queue one at a time. For each task
 * it skips cancelled ones, runs validate, hands the task to the provided network stack and posts
 * the outcome through ResponseDelivery. Failures become error deliveries, and some also carry a
 * ReleaseRequestRunnable for the executor. Shutdown is cooperative: RequestQueue.stop sets quit,
 * interrupts the thread and waits on shutdownLatch.
 */
package cn.com.lorvatix.sdk.hke.dispatch;

import android.os.SystemClock;
import android.util.Log;

import cn.com.lorvatix.sdk.hke.BaseTask;
import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.ReleaseRequestRunnable;
import cn.com.lorvatix.sdk.hke.Result;
import cn.com.lorvatix.sdk.hke.log.AbstractLogger;
import cn.com.lorvatix.sdk.hke.log.Log2;
import cn.com.lorvatix.sdk.hke.support.Provider;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;

public final class NetworkDispatcher extends Thread {

    public final PriorityBlockingQueue<BaseTask<?>> queue;
    public final Provider<NetworkStack> network;
    public final ResponseDelivery responseDelivery;
    public final ExecutorService executor;
    /**
     * Counted down only when the thread exits after an interrupt with quit set; RequestQueue.stop
     * waits on it for up to one second.
     */
    public final CountDownLatch shutdownLatch = new CountDownLatch(1);

    /**
     * Volatile so a value set by another thread is seen once the interrupt wakes queue.take.
     */
    public volatile boolean quit = false;

    /**
     * Evaluated once when the class loads, so later logger level changes do not affect it.
     */
    public static final boolean verbose = ((AbstractLogger) Log2.logger).isLoggable(Log.DEBUG);

    public NetworkDispatcher(PriorityBlockingQueue<BaseTask<?>> queue, Provider<NetworkStack> network,
                             ResponseDelivery responseDelivery, ExecutorService executor) {
        this.queue = queue;
        this.network = network;
        this.responseDelivery = responseDelivery;
        this.executor = executor;
    }

    @Override
    public void run() {
        if (verbose)
            Log2.logVerbose("HKE-SDK", "start new dispatcher");

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            BaseTask<?> request;
            try {
                // take blocks until a task arrives; an interrupt while quit is false is ignored
                // and the loop waits again.
                request = queue.take();
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (quit) {
                    shutdownLatch.countDown();
                    return;
                }
                continue;
            }

            long startTime = SystemClock.elapsedRealtime();
            try {
                request.addMarker("queue-take");
                // A task cancelled while waiting is finished here and never validated or executed.
                if (request.cancelled) {
                    request.finishWithMarker("discard-canceled");
                    continue;
                }

                // Validation runs on this thread, so its HKEException follows the same error path
                // as a network failure.
                request.validate();
                request.addMarker("check-argument");

                Result<?> result = network
                        .get()
                        .execute(request);
                request.addMarker("network-complete");

                long time = SystemClock.elapsedRealtime() - startTime;
                if (time > Long.MAX_VALUE) {
                    Object tag = request.tag;
                    Object cost = time;
                    Log2.logTimeout(tag, cost);
                    Runnable task = new ReleaseRequestRunnable(this);
                    responseDelivery.postResponse(request, result, task, executor);
                } else {
                    responseDelivery.postResponse(request, result);
                }
            } catch (HKEException e) {
                request.addMarker("request-fail");
                Object tag = request.tag;
                Object message = e.toString();
                Log2.logFormattedError(e, "Request %s HKEException %s", tag, message);

                long time = SystemClock.elapsedRealtime() - startTime;
                e.elapsedTime = time;

                // Network errors are posted without a follow-up; every other HKEException also
                // schedules a ReleaseRequestRunnable after delivery.
                if (e.isNetworkError()) {
                    responseDelivery.postError(request, e);
                } else {
                    Runnable task = new ReleaseRequestRunnable(this);
                    responseDelivery.postError(request, e, task, executor);
                }
            } catch (Exception e) {
                request.addMarker("request-fail");
                Object tag = request.tag;
                Object message = e.toString();
                Log2.logFormattedError(e, "Request %s Unhandled exception %s", tag, message);

                // Any other exception becomes an HKEException with -1 and its localized message,
                // which may be null, and always gets the release follow-up.
                message = e.getLocalizedMessage();
                HKEException ex = new HKEException(-1, (String) message);
                long time = SystemClock.elapsedRealtime() - startTime;
                ex.elapsedTime = time;

                Runnable task = new ReleaseRequestRunnable(this);
                responseDelivery.postError(request, ex, task, executor);
            }
        }
    }
}
