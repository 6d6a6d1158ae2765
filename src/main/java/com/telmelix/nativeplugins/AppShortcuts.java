/*
 * Publishes the app's dynamic launcher shortcuts from parallel arrays passed in by Unity, and
 * reports back when the app was opened from one. A shortcut without a URL relaunches the current
 * activity with the shortcut id as an extra; checkLaunchShortcut reads that extra from the launch
 * intent, removes it so it is handled once, and forwards the id to the NativeCallbacks game
 * object. Emoji strings are drawn into square bitmaps that serve as shortcut icons.
 */
package com.telmelix.nativeplugins;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.UserManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class AppShortcuts
{
    private static final String TAG = "AppShortcuts";
    private static final String EXTRA_SHORTCUT_ID = "shortcut_id";
    /**
     * Side length in pixels of the square emoji bitmap; the glyph is drawn at half this size.
     */
    private static final int ICON_SIZE = 192;

    /**
     * Index i of each array describes one shortcut, and count limits how many are read. Arrays may
     * be null or shorter: a missing id or label drops the entry, while other missing values just
     * leave that feature off.
     */
    public static void setAppShortcuts( String[] ids,
                                        String[] labels,
                                        String[] longLabels,
                                        String[] emoji,
                                        String[] urls,
                                        int count )
    {
        try {
            Activity activity = UnityPlayer.currentActivity;
            if (activity == null) return;

            final UserManager userManager = activity.getSystemService(UserManager.class);
            // Shortcuts are not touched while the user is still locked; a null UserManager does
            // not block the update.
            if (userManager != null && !userManager.isUserUnlocked()) return;

            final ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
            if (shortcutManager == null) return;

            // A null id array or a count of zero or less clears every dynamic shortcut rather than
            // leaving old ones in place.
            if (ids == null || count <= 0) {
                shortcutManager.setDynamicShortcuts(new ArrayList<>());
                return;
            }

            final int maxShortcuts = shortcutManager.getMaxShortcutCountPerActivity();
            // The count is capped by the id array and, when the system reports a positive limit,
            // by that limit too; e.g. count 6, 5 ids and a limit of 4 give 4.
            int shortcutCount = Math.min(count, ids.length);
            if (maxShortcuts > 0) shortcutCount = Math.min(shortcutCount, maxShortcuts);

            final List<ShortcutInfo> infos = new ArrayList<>();
            for (int i=0; i<shortcutCount; i++) {
                final String id = ids[i];
                final String label = (labels != null && i < labels.length) ? labels[i] : null;

                // Skipped entries still consume their index, and rank uses i, so ranks can have
                // gaps.
                if (id == null || id.isEmpty() || label == null || label.isEmpty()) continue;

                final String url = (urls != null && i < urls.length) ? urls[i] : null;

                Intent intent;
                if (url != null && !url.isEmpty()) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } else {
                    // Without a URL the shortcut reopens this activity carrying the id, which
                    // checkLaunchShortcut later reads.
                    intent = new Intent(activity, activity.getClass());
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.putExtra(EXTRA_SHORTCUT_ID, id);
                }

                ShortcutInfo.Builder builder = new ShortcutInfo.Builder(activity, id)
                .setShortLabel(label)
                .setRank(i)
                .setIntent(intent);

                final String longLabel = (longLabels != null && i < longLabels.length) ? longLabels[i] : null;
                if (longLabel != null && !longLabel.isEmpty()) builder.setLongLabel(longLabel);

                final String emojiChar = (emoji != null && i < emoji.length) ? emoji[i] : null;
                if (emojiChar != null && !emojiChar.isEmpty()) builder.setIcon(Icon.createWithAdaptiveBitmap(renderEmoji(emojiChar)));

                infos.add(builder.build());
            }

            shortcutManager.setDynamicShortcuts(infos);
        } catch (Throwable t) {
            Log.e(TAG, "setAppShortcuts failed; no shortcuts set.", t);
        }
    }

    public static void checkLaunchShortcut()
    {
        try {
            Activity activity = UnityPlayer.currentActivity;
            if (activity == null) return;

            final Intent intent = activity.getIntent();
            if (intent == null) return;

            final String shortcutId = intent.getStringExtra(EXTRA_SHORTCUT_ID);
            if (shortcutId == null || shortcutId.isEmpty()) return;

            // Storing the stripped intent back means a later call on the same activity does not
            // report the same shortcut again.
            intent.removeExtra(EXTRA_SHORTCUT_ID);
            activity.setIntent(intent);

            UnityPlayer.UnitySendMessage("NativeCallbacks", "OnQuickActionMessage", shortcutId);
        } catch (Throwable t) {
            Log.e(TAG, "checkLaunchShortcut failed.", t);
        }
    }

    private static Bitmap renderEmoji( String emoji )
    {
        Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(ICON_SIZE * 0.5f);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        // Centre the glyph vertically around the bitmap's middle
        float x = ICON_SIZE * 0.5f;
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the text's middle sits at the bitmap centre.
        float y = ICON_SIZE * 0.5f - (fontMetrics.ascent + fontMetrics.descent) * 0.5f;
        canvas.drawText(emoji, x, y, paint);

        return bitmap;
    }
}
