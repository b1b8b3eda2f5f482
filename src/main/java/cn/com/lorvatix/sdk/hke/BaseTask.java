/*
 * Defines the common base for queued tasks that each run one native operation and report a typed
 * result through success or error callbacks. Subclasses supply validate and execute, while the
 * queue sets priority, queue and cancellation state on each task. addMarker records timing points
 * into the task's RequestLog. finishWithMarker removes the task from the queue's pending set, then
 * adds the last marker and dumps the log, moving to the main thread if needed. Once a log is
 * dumped it rejects further markers, so finishWithMarker must be the last timing call made for a
 * task.
 */
package cn.com.lorvatix.sdk.hke;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import cn.com.lorvatix.sdk.hke.dispatch.NetworkStack;
import cn.com.lorvatix.sdk.hke.dispatch.RequestQueue;
import cn.com.lorvatix.sdk.hke.log.AbstractLogger;
import cn.com.lorvatix.sdk.hke.log.Log2;

import java.util.ArrayList;
import java.util.Locale;

public abstract class BaseTask<T> implements Comparable {
    public String tag;
    /**
     * Ordering key read by compareTo; it must be set before the task is compared, because a null
     * value throws NullPointerException when unboxed.
     */
    public Integer priority;
    public RequestQueue queue;
    public Result.SuccessCallback<T> successCallback;
    public Result.ErrorCallback errorCallback;
    /**
     * Set by cancel and shown as the "[X] " prefix in toString.
     */
    public boolean cancelled = false;
    public final RequestLog requestLog = new RequestLog();

    public abstract Result<T> execute(NetworkStack networkStack) throws HKEException;

    public abstract void validate() throws HKEException;

    public BaseTask(Result.SuccessCallback<T> successCallback, Result.ErrorCallback errorCallback) {
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    public final void addMarker(String marker) {
        this.requestLog.mark(marker, Thread.currentThread().getId());
    }

    /**
     * Removes the task from the queue's pending collection while holding that collection's lock,
     * then records the final marker and dumps the log. The thread id is taken before any thread
     * hop, so the final marker names the thread that finished the task rather than the main
     * thread.
     */
    public final void finishWithMarker(final String marker) {
        if (this.queue != null) {
            synchronized (this.queue.pending) {
                this.queue.pending.remove(this);
            }
        }
        final long threadId = Thread.currentThread().getId();
        // Off the main thread, the mark and dump are posted to the main looper and the method
        // returns at once, so the log may be written after this call has returned.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The log is only written on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    BaseTask.this.requestLog.mark(marker, threadId);
                    BaseTask.this.requestLog.dump(BaseTask.this.toString());
                }
            });
            return;
        }
        this.requestLog.mark(marker, threadId);
        this.requestLog.dump(toString());
    }

    public final void setDefaultTag() {
        this.tag = "BATCH_SIGN";
    }

    @Override
    public final int compareTo(Object obj) {
        BaseTask other = (BaseTask) obj;
        return this.priority.intValue() - other.priority.intValue();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.cancelled ? "[X] " : "[ ] ");
        sb.append(this.tag);
        sb.append(" ");
        sb.append(this.priority);
        return sb.toString();
    }

    public final void cancel() {
        Log2.logVerbose("CFCA-HKE", toString() + " setCancel");
        this.cancelled = true;
    }

    /**
     * Timing log of named markers; its methods are synchronized so that markers can be added from
     * several threads.
     */
    public static final class RequestLog {
        public final ArrayList<LogMarker> markers = new ArrayList<>();
        public boolean finished = false;

        public static final class LogMarker {

            public final String name;
            public final long threadId;
            public final long timestamp;

            public LogMarker(String name, long threadId, long timestamp) {
                this.name = name;
                this.threadId = threadId;
                this.timestamp = timestamp;
            }
        }

        /**
         * Stamps each marker with elapsedRealtime, which keeps counting through deep sleep, and
         * throws IllegalStateException once dump has finished the log.
         */
        public final synchronized void mark(String name, long threadId) {
            if (this.finished) {
                throw new IllegalStateException("Marker added to finished log");
            }
            this.markers.add(new LogMarker(name, threadId, SystemClock.elapsedRealtime()));
        }

        /**
         * Marks the log finished even when nothing is printed, so any later mark call throws.
         * Nothing is logged when there are no markers or when the first and last markers share a
         * timestamp.
         */
        public final synchronized void dump(String header) {
            long duration;
            this.finished = true;
            if (this.markers.size() == 0) {
                duration = 0;
            } else {
                long first = this.markers.get(0).timestamp;
                duration = this.markers.get(this.markers.size() - 1).timestamp - first;
            }
            if (duration <= 0) {
                return;
            }
            // Each marker line shows the gap since the previous marker: markers at 100, 130 and
            // 180 ms give a header of 80 ms and lines of +0, +30 and +50.
            long previous = this.markers.get(0).timestamp;
            if (((AbstractLogger) Log2.logger).isLoggable(Log.INFO)) {
                ((AbstractLogger) Log2.logger).info("CFCA-HKE", String.format(Locale.CHINA, "(%-4d ms) %s", duration, header));
            }
            for (LogMarker marker : this.markers) {
                long timestamp = marker.timestamp;
                Long elapsed = timestamp - previous;
                Long threadId = marker.threadId;
                String name = marker.name;
                if (((AbstractLogger) Log2.logger).isLoggable(Log.INFO)) {
                    ((AbstractLogger) Log2.logger).info("CFCA-HKE", String.format(Locale.CHINA, "(+%-4d) [%2d] %s", elapsed, threadId, name));
                }
                previous = timestamp;
            }
        }

        @Override
        public final void finalize() throws Throwable {
            if (!this.finished) {
                dump("Request on the loose");
                if (((AbstractLogger) Log2.logger).isLoggable(Log.ERROR)) {
                    ((AbstractLogger) Log2.logger).error("CFCA-HKE", "Marker log finalized without finish() - uncaught exit point for request");
                }
            }
        }
    }
}
