/*
 * Replaces the callN_* natives of bind_Native under Robolectric. Each call turns its address and
 * values into one line, prints it, and queues it for tests to take with next(). A boolean arrives
 * as an int, as in "mobile: 0".
 */
package alteto.support;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for alteto's native side: each result that bind_Native sends back through a callN_*
 * native is printed and queued as "address: values".
 */
@Implements(className = "alteto.support.bind_Native", isInAndroidSdk = false)
public class ShadowBindNative {

  /**
   * Results may come from another thread, so the queue blocks and next waits for them instead of
   * checking once.
   */
  private static final BlockingQueue<String> results = new LinkedBlockingQueue<>();

  private static void receive(String address, Object... values) {
    // Values follow the colon, each after a single space: address "a" with 1 and 2 gives "a: 1 2".
    StringBuilder result = new StringBuilder(address).append(":");
    for (Object value : values) {
      result.append(" ").append(value);
    }
    System.out.println("native side got " + result);
    results.add(result.toString());
  }

  /** The next result to reach the native side, or null when none comes within five seconds. */
  public static String next() throws InterruptedException {
    return results.poll(5, TimeUnit.SECONDS);
  }

  /**
   * Robolectric calls this between tests, so answers left over from one test never reach the next.
   */
  @Resetter
  public static void reset() {
    results.clear();
  }

  @Implementation
  protected static void callN_BooleanVoid(String hobjectAddress, int boolean1) {
    receive(hobjectAddress, boolean1);
  }

  @Implementation
  protected static void callN_IntegerIntegerIntegerVoid(
      String hobjectAddress, int integer1, int integer2, int integer3) {
    receive(hobjectAddress, integer1, integer2, integer3);
  }

  @Implementation
  protected static void callN_StringStringVoid(
      String hobjectAddress, String string1, String string2) {
    receive(hobjectAddress, string1, string2);
  }

  @Implementation
  protected static void callN_StringVoid(String hobjectAddress, String string1) {
    receive(hobjectAddress, string1);
  }
}
