/*
 * Robolectric tests of the HKEApi singleton, whose callbacks are delivered on the main looper.
 * Each test rebuilds the singleton and waits on a Recorder, which idles the looper until onResult
 * or onError fires. The tests cover the server-random cache keyed by session, validation codes
 * arriving through onError, a sign task cancelled while queued, and how JniResult maps native
 * codes to exception types.
 */
package cn.com.lorvatix.sdk.hke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.lorvatix.sdk.hke.data.JniResult;
import cn.com.lorvatix.sdk.hke.dispatch.NetworkStack;
import cn.solbedor.bee.JsSide;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HKEApiTest {
    private HKEApi api;

    @Before
    public void setUp() {
        // Stops the earlier test's request queue before dropping the instance, so initialize can
        // build a fresh one that getInstance then returns.
        if (HKEApi.instance != null) HKEApi.instance.requestQueue.stop();
        HKEApi.instance = null;
        HKEApi.initialize(RuntimeEnvironment.getApplication(), "org", "app", HKEServiceType.TEST);
        api = HKEApi.getInstance();
    }

    /** A Callback that records its outcome; results arrive on the main looper. */
    public static final class Recorder<T> implements Callback<T> {
        /**
         * done is volatile because await polls it while the callback sets it. result and error are
         * written before done, so once done reads true they are visible to the waiting thread.
         */
        volatile boolean done;
        T result;
        public HKEException error;

        @Override
        public void onResult(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onError(HKEException error) {
            this.error = error;
            done = true;
        }

        public Recorder<T> await() {
            JsSide.idleUntil(() -> done);
            return this;
        }
    }

    /**
     * A null sessionId selects the overload without a session. The call then waits for delivery;
     * on an error the returned value is null.
     */
    private String random(String sessionId) {
        Recorder<String> recorder = new Recorder<>();
        if (sessionId == null) {
            api.requestHKEServerRandom("account", "1", "user", "alias", "device", recorder);
        } else {
            api.requestHKEServerRandom("account", "1", "user", "alias", "device", sessionId, recorder);
        }
        return recorder.await().result;
    }

    @Test
    public void serverRandomCacheHitsForSameUserAndDeviceAndMissesForAnotherSession() throws Exception {
        String first = random(null);
        assertEquals(first, random(null));
        assertNotEquals(first, random("session-2"));
    }

    @Test
    public void validationCodesReachOnError() throws Exception {
        Recorder<String> account = new Recorder<>();
        api.requestHKEServerRandom("", "1", "user", "alias", "device", account);
        // Both the empty account and the empty envelope fail validation, and their codes come back
        // through onError rather than being thrown from the call.
        assertEquals(269156353, account.await().error.code);
        Recorder<byte[]> envelope = new Recorder<>();
        api.decryptSM2Envelope(new byte[0], "user", "alias", envelope);
        assertEquals(269156371, envelope.await().error.code);
    }

    @Test
    public void taskCancelledBeforeDispatchGetsNoCallback() throws Exception {
        // busy keeps the first task inside execute until after cancelSign, so the sign request is
        // still queued when it is cancelled.
        CountDownLatch busy = new CountDownLatch(1);
        api.requestQueue.add(new BaseTask<Integer>(value -> { }, error -> { }) {
            @Override
            public void validate() {
            }

            @Override
            public Result<Integer> execute(NetworkStack networkStack) {
                try {
                    busy.await(); // holds the one dispatcher until the sign task is cancelled
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return new Result<>(0);
            }
        });
        Recorder<String> cancelled = new Recorder<>();
        api.signMessageWithBusinessMessage("message", "pin", cancelled);
        api.cancelSign();
        busy.countDown();
        random(null); // queued after it: the dispatcher is past the cancelled task
        // random has already completed, so the dispatcher has passed the cancelled task. Idling
        // flushes anything it could have posted, and done must still be false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cancelled.done);
    }

    @Test
    public void jniResultMapsPasswordAndFingerprintCodes() {
        // Code 8003 gives an HKEPasswordInvalidException with 3 retries left, and getOrThrow
        // throws that very instance. 823192 gives FingerprintServerException, 16000 falls back to
        // plain HKEException, and code 0 carries no error.
        JniResult<String> password = new JniResult<>(8003, null, "wrong password");
        assertEquals(3, ((HKEPasswordInvalidException) password.error).leftPasswordRetryTime);
        assertSame(password.error, assertThrows(HKEException.class, password::getOrThrow));
        assertTrue(new JniResult<>(823192, null, "fingerprint").error instanceof FingerprintServerException);
        assertEquals(HKEException.class, new JniResult<>(16000, null, "other").error.getClass());
        assertNull(new JniResult<>(0, "value", null).error);
    }
}
