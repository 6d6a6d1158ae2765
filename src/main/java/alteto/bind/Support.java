/*
 * Holds what the bindings share with the host: a context set once at start, ways to reach or test
 * for the main thread, and one daemon worker thread that runs submitted tasks one at a time in
 * submission order. HObject, BindResult and the Func interfaces only carry values and have no
 * behaviour of their own.
 */
package alteto.bind;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the alteto bindings need from the host: its context, the UI thread, and the native side's
 * thread, on which results go back to native code in the order they were sent.
 */
public class Support {

  private static Context context;
  /**
   * A single thread keeps tasks in the order they were submitted, and being a daemon it never
   * keeps the process from exiting.
   */
  private static final ExecutorService nativeThread =
      Executors.newSingleThreadExecutor(
          runnable -> {
            Thread thread = new Thread(runnable, "alteto-native");
            thread.setDaemon(true);
            return thread;
          });

  /** Called by the host at its start, before any binding is used. */
  public static void setContext(Context context) {
    Support.context = context;
  }

  public static Context getContext() {
    return context;
  }

  public static Handler getUIThreadHandler() {
    // A new Handler is made on each call, and posts through any of them reach the same main
    // looper.
    return new Handler(Looper.getMainLooper());
  }

  public static boolean isUIThread() {
    return Looper.getMainLooper().isCurrentThread();
  }

  public static void runInNativeThread(Runnable runnable) {
    nativeThread.execute(runnable);
  }

  /** A handle to a native object, known by its address. */
  public static class HObject {
    public final String address;

    public HObject(String address) {
      this.address = address;
    }
  }

  /** A value computed on another thread, with whether it has been set yet. */
  public static class BindResult {
    public Object value;
    public boolean resolved;
  }

  public interface Func0<R> {
    R run();
  }

  public interface Func1<A, R> {
    R run(A a);
  }

  public interface Func2<A, B, R> {
    R run(A a, B b);
  }

  public interface Func3<A, B, C, R> {
    R run(A a, B b, C c);
  }
}
