/*
 * Checks AppShortcuts against Robolectric's ShortcutManager, with a fresh activity set as
 * UnityPlayer's current activity. The arrays are parallel by index: ids, labels, long labels,
 * icons and URLs, followed by a count.
 */
package com.telmelix.nativeplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppShortcutsTest {

  private Activity activity;
  private ShortcutManager shortcutManager;

  @Before
  public void setUp() {
    activity = Robolectric.setupActivity(Activity.class);
    UnityPlayer.currentActivity = activity;
    shortcutManager = activity.getSystemService(ShortcutManager.class);
  }

  @Test
  public void setsCappedShortcutsSkippingEntriesWithoutIdOrLabel() {
    // With a limit of 3, only the first three entries are read. The empty id at index 1 is
    // dropped, so play and shop remain, extra never gets in, and shop keeps its index 2 as its
    // rank.
    shadowOf(shortcutManager).setMaxShortcutCountPerActivity(3);
    AppShortcuts.setAppShortcuts(
        new String[] {"play", "", "shop", "extra"},
        new String[] {"Play", "Nothing", "Shop", "Extra"},
        new String[] {"Play now", null, null, null},
        new String[] {"\uD83C\uDFAE", null, null, null},
        new String[] {null, null, "https://example.com/shop", null},
        6);

    List<ShortcutInfo> shortcuts = shortcutManager.getDynamicShortcuts();
    assertEquals(2, shortcuts.size());
    ShortcutInfo play = shortcuts.get(0);
    assertEquals("play", play.getId());
    assertEquals("Play now", play.getLongLabel().toString());
    // A shortcut without a URL opens the app with its id as an extra, and one with a URL opens
    // that URL.
    assertEquals(Intent.ACTION_MAIN, play.getIntent().getAction());
    assertEquals("play", play.getIntent().getStringExtra("shortcut_id"));
    ShortcutInfo shop = shortcuts.get(1);
    assertEquals(2, shop.getRank());
    assertEquals(Intent.ACTION_VIEW, shop.getIntent().getAction());
    assertEquals("https://example.com/shop", shop.getIntent().getDataString());

    // A count of 0 leaves no dynamic shortcuts and clears those set before.
    AppShortcuts.setAppShortcuts(new String[] {"play"}, new String[] {"Play"}, null, null, null, 0);
    assertEquals(0, shortcutManager.getDynamicShortcuts().size());
  }

  @Test
  public void theLaunchingShortcutIsSentOnce() {
    AppShortcuts.setAppShortcuts(new String[] {"play"}, new String[] {"Play"}, null, null, null, 1);
    // The activity is made to look as if the shortcut's own intent launched it.
    activity.setIntent(shortcutManager.getDynamicShortcuts().get(0).getIntent());

    AppShortcuts.checkLaunchShortcut();
    assertEquals("NativeCallbacks.OnQuickActionMessage(play)", NativePopupTest.lastUnityMessage());
    // A second check sends nothing more, so only one message is logged for Unity.
    AppShortcuts.checkLaunchShortcut();
    assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
  }
}
