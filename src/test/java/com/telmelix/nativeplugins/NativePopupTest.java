/*
 * Checks NativePopup's dialog and the message it sends to Unity, read back from the Unity log tag.
 * The dialog appears only after the main looper is idled, so show idles before fetching the latest
 * dialog, and each click is followed by another idle before the message is read.
 */
package com.telmelix.nativeplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativePopupTest {

  @Before
  public void setUp() {
    UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
  }

  /** What Unity got last, as UnityPlayer's stand-in logs it. */
  public static String lastUnityMessage() {
    // Returns null when nothing has been sent yet, which the first test checks before any click.
    var logs = ShadowLog.getLogsForTag("Unity");
    return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
  }

  private static AlertDialog show(String... buttonNames) {
    NativePopup.showPopup("Title", "Text", buttonNames);
    shadowOf(Looper.getMainLooper()).idle();
    return (AlertDialog) ShadowAlertDialog.getLatestDialog();
  }

  @Test
  public void clickSendsTheButtonsIndex() {
    AlertDialog dialog = show("No", "Yes");
    // With two names the first goes on the negative button and the second on the positive one,
    // whose click sends index 1.
    assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    assertNull(lastUnityMessage());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("NativeCallbacks.OnNativePopupButtonClickedMessage(1)", lastUnityMessage());
  }

  @Test
  public void withoutNamesOneOkButtonSendsZeroAndWithThreeEachOneShows() {
    // With no names there is one positive button, and its click sends 0.
    show().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("NativeCallbacks.OnNativePopupButtonClickedMessage(0)", lastUnityMessage());

    // With three names the first lands on the neutral button and the negative click sends 1, so
    // the null name still takes its index.
    AlertDialog dialog = show("A", null, "C");
    assertEquals("A", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("NativeCallbacks.OnNativePopupButtonClickedMessage(1)", lastUnityMessage());
  }

  @Test
  public void withoutAnActivityTheErrorIsSent() {
    UnityPlayer.currentActivity = null;
    // With no activity the error goes to Unity at once, with no idle needed.
    NativePopup.showPopup("Title", "Text", new String[] {"OK"});
    assertEquals(
        "NativeCallbacks.OnNativePopupErrorMessage(Failed to show popup: No current activity)",
        lastUnityMessage());
  }
}
