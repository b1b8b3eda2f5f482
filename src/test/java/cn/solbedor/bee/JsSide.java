/*
 * Lets Robolectric tests call React Native modules with no JavaScript engine. The constructor ties
 * a ReactApplicationContext to a proxy CatalystInstance that supplies real queue threads and
 * answers getJSModule with recording proxies. Tests get modules through module, run them through
 * call on the native-modules thread, and read what was sent to JavaScript with events or
 * viewEvents. Answer captures a promise's outcome, idleUntil pumps the main looper until a
 * condition holds, and close destroys the queue threads.
 */
package cn.solbedor.bee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * JavaScript's side of module calls: a ReactApplicationContext over a CatalystInstance that
 * records what the native side sends to JavaScript modules (event emitters).
 */
public final class JsSide {
  public final ReactApplicationContext context;
  /** Each call a JavaScript module received: method name, then its arguments. */
  public final List<Object[]> calls = new CopyOnWriteArrayList<>();
  /**
   * The default spec creates the queue threads that runOnNativeModulesQueueThread posts to. The
   * handler rethrows any exception from them wrapped in RuntimeException.
   */
  private final ReactQueueConfigurationImpl queues =
      ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.createDefault(), e -> {
        throw new RuntimeException(e);
      });

  public JsSide() {
    context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    // Only the queue configuration and getJSModule carry behaviour. hashCode and equals answer by
    // identity. Any other method returns false if it returns boolean and null otherwise.
    CatalystInstance catalyst = (CatalystInstance) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {CatalystInstance.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "getReactQueueConfiguration": return queues;
            case "getJSModule": return jsModule((Class<?>) args[0]);
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == args[0];
            default: return method.getReturnType() == boolean.class ? false : null;
          }
        });
    // Binding the proxy here routes the context's queue and JavaScript-module lookups to it.
    context.initializeWithInstance(catalyst);
  }

  /**
   * Each proxy method appends [methodName, args...] to calls and returns null. For example,
   * emit("WeChat_Resp", map) records {"emit", "WeChat_Resp", map}.
   */
  private Object jsModule(Class<?> type) {
    return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type},
        (proxy, method, args) -> {
          List<Object> call = new ArrayList<>();
          call.add(method.getName());
          if (args != null) call.addAll(List.of(args));
          calls.add(call.toArray());
          return null;
        });
  }

  /** Calls a module method as React Native does, on the native-modules thread; then runs the main looper. */
  public void call(Runnable method) {
    // FutureTask lets the caller wait up to 10 s and rethrow the method's own failure, unwrapped,
    // as an AssertionError. A timeout or interrupt also ends in AssertionError. The main looper is
    // idled only after the method has returned.
    FutureTask<Void> call = new FutureTask<>(method, null);
    context.runOnNativeModulesQueueThread(call);
    try {
      call.get(10, TimeUnit.SECONDS);
    } catch (ExecutionException e) {
      throw new AssertionError(e.getCause());
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  public JsSide resume(Activity activity) {
    context.onHostResume(activity);
    return this;
  }

  /**
   * Creates the package's modules against this context and returns the first of the requested
   * type. If none matches, it throws an AssertionError naming the package.
   */
  public <T extends NativeModule> T module(ReactPackage reactPackage, Class<T> type) {
    for (NativeModule module : reactPackage.createNativeModules(context)) {
      if (type.isInstance(module)) return type.cast(module);
    }
    throw new AssertionError(type + " is not in " + reactPackage);
  }

  /** Payloads emitted through RCTDeviceEventEmitter.emit(name, payload). */
  public List<ReadableMap> events(String name) {
    return payloads("emit", name, 1);
  }

  /** Payloads sent to views through RCTEventEmitter.receiveEvent(viewId, name, payload). */
  public List<ReadableMap> viewEvents(String name) {
    return payloads("receiveEvent", name, 2);
  }

  /**
   * nameAt is where the event name sits in a record, with the payload just after it. For emit the
   * record is {emit, name, payload}, so nameAt is 1; for receiveEvent it is {receiveEvent, viewId,
   * name, payload}, so nameAt is 2.
   */
  private List<ReadableMap> payloads(String method, String name, int nameAt) {
    List<ReadableMap> found = new ArrayList<>();
    for (Object[] call : calls) {
      if (call[0].equals(method) && name.equals(call[nameAt])) found.add((ReadableMap) call[nameAt + 1]);
    }
    return found;
  }

  public void close() {
    queues.destroy();
  }

  /** Runs the main looper, where results are delivered, until done (10 s at most). */
  public static void idleUntil(BooleanSupplier done) {
    // Sleeps 5 ms between idles so results posted from background threads can reach the looper.
    // The final check throws if done never turned true before the deadline.
    long end = System.currentTimeMillis() + 10_000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      if (!done.getAsBoolean()) {
        try {
          Thread.sleep(5);
        } catch (InterruptedException e) {
          throw new AssertionError(e);
        }
      }
    }
    if (!done.getAsBoolean()) throw new AssertionError("nothing delivered in 10 s");
  }

  /** A promise as JavaScript holds it. */
  public static final class Answer implements Promise {
    public volatile boolean done;
    public volatile Object value;
    public volatile String code;
    public volatile String message;
    public volatile Throwable error;

    /** Runs the main looper until the promise settles (10 s at most). */
    public Answer await() {
      idleUntil(() -> done);
      return this;
    }

    @Override public void resolve(Object value) {
      this.value = value;
      done = true;
    }

    @Override public void reject(String code, String message) {
      reject(code, message, null, null);
    }

    @Override public void reject(String code, Throwable error) {
      reject(code, null, error, null);
    }

    @Override public void reject(String code, String message, Throwable error) {
      reject(code, message, error, null);
    }

    @Override public void reject(Throwable error) {
      reject(null, null, error, null);
    }

    @Override public void reject(Throwable error, WritableMap userInfo) {
      reject(null, null, error, userInfo);
    }

    @Override public void reject(String code, WritableMap userInfo) {
      reject(code, null, null, userInfo);
    }

    @Override public void reject(String code, Throwable error, WritableMap userInfo) {
      reject(code, null, error, userInfo);
    }

    @Override public void reject(String code, String message, WritableMap userInfo) {
      reject(code, message, null, userInfo);
    }

    @Override public void reject(String code, String message, Throwable error, WritableMap userInfo) {
      this.code = code;
      // When no message is given, the throwable's message is used, so reject(error) still leaves
      // one. Every overload ends here, and done is set last.
      this.message = message != null ? message : error != null ? error.getMessage() : null;
      this.error = error;
      done = true;
    }

    @Override public void reject(String message) {
      reject(null, message, null, null);
    }
  }
}
