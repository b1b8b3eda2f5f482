/*
 * Feeds tasks into a priority queue that a NetworkDispatcher drains, and keeps them in a pending
 * set for cancellation by tag. stop shuts down the dispatcher and its executor, but only when
 * dispatcher has been assigned.
 */
package cn.com.lorvatix.sdk.hke.dispatch;

import cn.com.lorvatix.sdk.hke.BaseTask;
import cn.com.lorvatix.sdk.hke.log.Log2;
import cn.com.lorvatix.sdk.hke.support.Provider;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class RequestQueue {

    public NetworkDispatcher dispatcher;

    public final AtomicInteger sequence = new AtomicInteger();
    public final HashSet<BaseTask<?>> pending = new HashSet<>();
    public final PriorityBlockingQueue<BaseTask<?>> queue =
            new PriorityBlockingQueue<>();
    public final ResponseDelivery responseDelivery;
    public final Provider<NetworkStack> networkStack;
    public final ExecutorService executor;

    public RequestQueue(
            Provider<NetworkStack> networkStack,
            ResponseDelivery responseDelivery,
            ExecutorService executor) {
        this.responseDelivery = responseDelivery;
        this.networkStack = networkStack;
        this.executor = executor;
    }

    /**
     * Links the task to this queue, records it under the pending lock and numbers it from a
     * counter starting at 0 (first task 1, next 2) before enqueueing it.
     */
    public <T> BaseTask<T> add(BaseTask<T> request) {
        request.queue = this;

        synchronized (pending) {
            pending.add(request);
        }

        request.priority = sequence.incrementAndGet();
        request.addMarker("add-to-queue");

        queue.add(request);
        return request;
    }

    /**
     * tag is the receiver of equals, so it must be non-null; tasks whose tag is null never match.
     */
    public void cancelAll(final String tag) {
        synchronized (pending) {
            for (BaseTask<?> task : pending) {
                if (tag.equals(task.tag))
                    task.cancel();
            }
        }
    }

    public void stop() {
        if (dispatcher != null) {
            // quit is set before the interrupt so the dispatcher's catch sees it and exits. Each
            // wait is capped at one second and only logged.
            dispatcher.network.get().cancel();
            dispatcher.quit = true;
            dispatcher.interrupt();
            try {
                boolean ok = dispatcher.shutdownLatch.await(1, TimeUnit.SECONDS);
                Log2.logInfoFormatted("dispatcher terminated: %s", ok);
            } catch (InterruptedException ignore) {
            }

            try {
                dispatcher.executor.shutdown();
                boolean ok = dispatcher.executor.awaitTermination(1, TimeUnit.SECONDS);
                Log2.logInfoFormatted("executor terminated: %s", ok);
            } catch (InterruptedException ignore) {
            }
        }
    }
}
