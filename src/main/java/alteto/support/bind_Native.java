/*
 * Connects calls that name their callbacks by a string address to Native, keeping all Native work
 * on the UI thread. Each method first checks Support.isUIThread. Off that thread, it reposts
 * itself to the UI-thread handler and returns, so the work happens later. Callback addresses are
 * wrapped in Support.HObject and adapted into Support.Func objects. Their run converts the values
 * to primitives or strings and calls the matching callN_ native method through
 * Support.runInNativeThread, so results go from the UI thread to the native thread.
 * getALTETO_SDK_VERSION is the one method that returns a value, and it blocks a non-UI caller
 * until the UI thread has read the field.
 */
package alteto.support;

import alteto.bind.Support;

class bind_Native {
  public bind_Native() {}

  /**
   * Booleans cross as int, 1 for true and 0 for false, as converted in detectMobileConnection's
   * adapter.
   */
  public static native void callN_BooleanVoid(String hobjectAddress, int boolean1);

  public static native void callN_IntegerIntegerIntegerVoid(
      String hobjectAddress, int integer1, int integer2, int integer3);

  public static native void callN_StringStringVoid(
      String hobjectAddress, String string1, String string2);

  public static native void callN_StringVoid(String hobjectAddress, String string1);

  /**
   * Off the UI thread this returns before any check has run. Results arrive later, and repeatedly,
   * through callN_BooleanVoid.
   */
  public static void detectMobileConnection(final String callbackN) {
    if (!Support.isUIThread()) {
      Support.getUIThreadHandler()
          .post(
              new Runnable() {
                @Override
                public void run() {
                  bind_Native.detectMobileConnection(callbackN);
                }
              });
      return;
    }
    // One handle is created per request and captured by the adapter. Because Native keeps
    // rescheduling the check, every later result is delivered to the same address.
    final Support.HObject callbackH = (callbackN == null) ? null : new Support.HObject(callbackN);
    final Support.Func1<Boolean, Void> callback =
        (callbackN == null)
            ? null
            : new Support.Func1<Boolean, Void>() {
              @Override
              public Void run(Boolean boolean1) {
                // Converted on the UI thread before the hop, so the native thread only receives a
                // primitive.
                final int boolean1Jni = boolean1 ? 1 : 0;
                // The UI thread hands the call off and does not wait for the native side.
                Support.runInNativeThread(
                    new Runnable() {
                      @Override
                      public void run() {
                        bind_Native.callN_BooleanVoid(callbackH.address, boolean1Jni);
                      }
                    });
                return null;
              }
            };
    Native.detectMobileConnection(callback);
  }

  /**
   * On the UI thread the field is read directly. From any other thread, the read is posted and the
   * caller blocks on a Support.BindResult monitor until the UI thread fills it.
   */
  public static String getALTETO_SDK_VERSION() {
    if (!Support.isUIThread()) {
      final Support.BindResult result = new Support.BindResult();
      Support.getUIThreadHandler()
          .post(
              new Runnable() {
                @Override
                public void run() {
                  // Setting resolved and calling notifyAll under the same lock the waiter holds
                  // keeps the handoff consistent.
                  synchronized (result) {
                    try {
                      // Runs on the UI thread, so this nested call takes the direct path and does
                      // not post again.
                      result.value = bind_Native.getALTETO_SDK_VERSION();
                    } catch (Throwable error) {
                      error.printStackTrace();
                    }
                    // Set even when the read threw, so the waiter still wakes, with a null value.
                    result.resolved = true;
                    result.notifyAll();
                  }
                }
              });
      synchronized (result) {
        // Covers a UI thread that finished before the waiter took the lock. Without this check the
        // notifyAll would already have passed and wait would block forever.
        if (!result.resolved) {
          try {
            // If interrupted, the exception is printed and whatever value is present, possibly
            // still null, is returned.
            result.wait();
          } catch (Throwable error) {
            error.printStackTrace();
          }
        }
      }
      return (String) result.value;
    }
    return Native.ALTETO_SDK_VERSION;
  }

  /**
   * Works as fire-and-forget: off the UI thread the URL is opened later, and failures are never
   * reported back.
   */
  public static void openUrl(final String url) {
    if (!Support.isUIThread()) {
      Support.getUIThreadHandler()
          .post(
              new Runnable() {
                @Override
                public void run() {
                  bind_Native.openUrl(url);
                }
              });
      return;
    }
    Native.openUrl(url);
  }

  /**
   * Uses the same repost-then-adapt pattern as detectMobileConnection. Here the callback fires
   * once with the package name through callN_StringVoid.
   */
  public static void requestBundleId(final String callbackN) {
    if (!Support.isUIThread()) {
      Support.getUIThreadHandler()
          .post(
              new Runnable() {
                @Override
                public void run() {
                  bind_Native.requestBundleId(callbackN);
                }
              });
      return;
    }
    final Support.HObject callbackH = (callbackN == null) ? null : new Support.HObject(callbackN);
    final Support.Func1<String, Void> callback =
        (callbackN == null)
            ? null
            : new Support.Func1<String, Void>() {
              @Override
              public Void run(String string1) {
                Support.runInNativeThread(
                    new Runnable() {
                      @Override
                      public void run() {
                        bind_Native.callN_StringVoid(callbackH.address, string1);
                      }
                    });
                return null;
              }
            };
    Native.requestBundleId(callback);
  }

  /**
   * The model string, or null when Build gives neither maker nor model, travels to the native side
   * through callN_StringVoid.
   */
  public static void requestDeviceModel(final String callbackN) {
    if (!Support.isUIThread()) {
      Support.getUIThreadHandler()
          .post(
              new Runnable() {
                @Override
                public void run() {
                  bind_Native.requestDeviceModel(callbackN);
                }
              });
      return;
    }
    final Support.HObject callbackH = (callbackN == null) ? null : new Support.HObject(callbackN);
    final Support.Func1<String, Void> callback =
        (callbackN == null)
            ? null
            : new Support.Func1<String, Void>() {
              @Override
              public Void run(String string1) {
                Support.runInNativeThread(
                    new Runnable() {
                      @Override
                      public void run() {
                        bind_Native.callN_StringVoid(callbackH.address, string1);
                      }
                    });
                return null;
              }
            };
    Native.requestDeviceModel(callback);
  }

  /**
   * A missing or blank consent string reaches the native side as a null string1.
   */
  public static void requestGdprConsentString(final String callbackN) {
    if (!Support.isUIThread()) {
      Support.getUIThreadHandler()
          .post(
              new Runnable() {
                @Override
                public void run() {
                  bind_Native.requestGdprConsentString(callbackN);
                }
              });
      return;
    }
    final Support.HObject callbackH = (callbackN == null) ? null : new Support.HObject(callbackN);
    final Support.Func1<String, Void> callback =
        (callbackN == null)
            ? null
            : new Support.Func1<String, Void>() {
              @Override
              public Void run(String string1) {
                Support.runInNativeThread(
                    new Runnable() {
                      @Override
                      public void run() {
                        bind_Native.callN_StringVoid(callbackH.address, string1);
                      }
                    });
                return null;
              }
            };
    Native.requestGdprConsentString(callback);
  }

  /**
   * Delivers one "Android <release>" string through callN_StringVoid.
   */
  public static void requestOperatingSystem(final String callbackN) {
    if (!Support.isUIThread()) {
      Support.getUIThreadHandler()
          .post(
              new Runnable() {
                @Override
                public void run() {
                  bind_Native.requestOperatingSystem(callbackN);
                }
              });
      return;
    }
    final Support.HObject callbackH = (callbackN == null) ? null : new Support.HObject(callbackN);
    final Support.Func1<String, Void> callback =
        (callbackN == null)
            ? null
            : new Support.Func1<String, Void>() {
              @Override
              public Void run(String string1) {
                Support.runInNativeThread(
                    new Runnable() {
                      @Override
                      public void run() {
                        bind_Native.callN_StringVoid(callbackH.address, string1);
                      }
                    });
                return null;
              }
            };
    Native.requestOperatingSystem(callback);
  }

  public static void requestScreenMetrics(final String callbackN) {
    if (!Support.isUIThread()) {
      Support.getUIThreadHandler()
          .post(
              new Runnable() {
                @Override
                public void run() {
                  bind_Native.requestScreenMetrics(callbackN);
                }
              });
      return;
    }
    final Support.HObject callbackH = (callbackN == null) ? null : new Support.HObject(callbackN);
    final Support.Func3<Integer, Integer, Integer, Void> callback =
        (callbackN == null)
            ? null
            : new Support.Func3<Integer, Integer, Integer, Void>() {
              @Override
              public Void run(Integer integer1, Integer integer2, Integer integer3) {
                // The Integer values are unboxed on the UI thread so the posted runnable carries
                // plain ints in width, height, dpi order.
                final int integer1Jni = integer1;
                final int integer2Jni = integer2;
                final int integer3Jni = integer3;
                Support.runInNativeThread(
                    new Runnable() {
                      @Override
                      public void run() {
                        bind_Native.callN_IntegerIntegerIntegerVoid(
                            callbackH.address, integer1Jni, integer2Jni, integer3Jni);
                      }
                    });
                return null;
              }
            };
    Native.requestScreenMetrics(callback);
  }

  /**
   * Either path may arrive as null if its directory lookup failed. The data path comes first, then
   * the cache path.
   */
  public static void requestStorageDirectories(final String callbackN) {
    if (!Support.isUIThread()) {
      Support.getUIThreadHandler()
          .post(
              new Runnable() {
                @Override
                public void run() {
                  bind_Native.requestStorageDirectories(callbackN);
                }
              });
      return;
    }
    final Support.HObject callbackH = (callbackN == null) ? null : new Support.HObject(callbackN);
    final Support.Func2<String, String, Void> callback =
        (callbackN == null)
            ? null
            : new Support.Func2<String, String, Void>() {
              @Override
              public Void run(String string1, String string2) {
                Support.runInNativeThread(
                    new Runnable() {
                      @Override
                      public void run() {
                        bind_Native.callN_StringStringVoid(callbackH.address, string1, string2);
                      }
                    });
                return null;
              }
            };
    Native.requestStorageDirectories(callback);
  }

  /**
   * Writes the same field as setAltetoSdkVersion, but directly instead of through Native's setter.
   */
  public static void setALTETO_SDK_VERSION(final String ALTETO_SDK_VERSION) {
    // When called off the UI thread, the write happens later. A getALTETO_SDK_VERSION issued
    // afterwards from the same thread posts to the same handler behind it, so it sees the new
    // value.
    if (!Support.isUIThread()) {
      Support.getUIThreadHandler()
          .post(
              new Runnable() {
                @Override
                public void run() {
                  bind_Native.setALTETO_SDK_VERSION(ALTETO_SDK_VERSION);
                }
              });
      return;
    }
    Native.ALTETO_SDK_VERSION = ALTETO_SDK_VERSION;
  }

  /**
   * Same threading as setALTETO_SDK_VERSION, but the write goes through
   * Native.setAltetoSdkVersion.
   */
  public static void setAltetoSdkVersion(final String sdkVersion) {
    if (!Support.isUIThread()) {
      Support.getUIThreadHandler()
          .post(
              new Runnable() {
                @Override
                public void run() {
                  bind_Native.setAltetoSdkVersion(sdkVersion);
                }
              });
      return;
    }
    Native.setAltetoSdkVersion(sdkVersion);
  }

  /**
   * Holds a single untyped value. Its constructor is private, so only code inside bind_Native can
   * create one.
   */
  public static class bind_Result {
    Object value = null;

    private bind_Result() {}
  }
}
