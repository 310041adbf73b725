/*
 * Puts a home-screen shortcut for a game on the launcher that, when tapped, opens WelcomeActivity
 * with SHORTCUT_SCHEME followed by jumpUrl as its data and navPosition 0. createShortcut first
 * checks its four inputs and returns after a log line on the first bad one. It then takes one of
 * two routes by API level: a broadcast to the launcher below 26, or from 26 up a pin request
 * through ShortcutManager, which reports back through a broadcast named from the package.
 */
package app.privilege;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

public class GameShortcutHelper {
    /**
     * jumpUrl is appended raw after the trailing question mark, so it becomes the query of the
     * data URI; for a jumpUrl of id=7 the data is SHORTCUT_SCHEME followed by id=7.
     */
    private static final String SHORTCUT_SCHEME = "ireader://8000/openadgame?";

    public static void createShortcut(String jumpUrl, Bitmap iconBitmap, String name, String gameId) {
        // The checks run in order and stop at the first failure, so a call with an empty jumpUrl
        // and a null bitmap logs only the jumpUrl message and creates nothing.
        if (TextUtils.isEmpty(jumpUrl)) {
            LOG.E("dev_shorcut", "快捷方式启动跳转链接配置为空");
            return;
        }

        // A recycled bitmap is refused as well as a null one, because both routes hand the bitmap
        // itself to the launcher extra or to Icon.createWithBitmap.
        if (iconBitmap == null || iconBitmap.isRecycled()) {
            LOG.E("dev_shorcut", "快捷方式配置icon不可用");
            return;
        }

        if (TextUtils.isEmpty(name)) {
            LOG.E("dev_shorcut", "快捷方式配置name为空");
            return;
        }

        if (TextUtils.isEmpty(gameId)) {
            LOG.E("dev_shorcut", "快捷方式配置gameId为空");
            return;
        }

        // Below API 26 the shortcut is requested by the legacy launcher broadcast, and no result
        // comes back, so the caller cannot tell whether a shortcut was made.
        if (android.os.Build.VERSION.SDK_INT < 26) {
            Intent shortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
            Intent intent = new Intent(APP.getAppContext(), WelcomeActivity.class);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(SHORTCUT_SCHEME + jumpUrl));
            intent.putExtra("navPosition", 0);
            shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            APP.getAppContext().sendBroadcast(shortCutIntent);
        } else {//8.0以上按照如下方式添加快捷方式
            ShortcutManager shortcutManager = (ShortcutManager) APP.getAppContext().getSystemService(Context.SHORTCUT_SERVICE);
            // If the service is missing or the launcher cannot pin shortcuts, this branch ends
            // without a log line or any callback.
            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                Intent intent = new Intent(APP.getAppContext(), WelcomeActivity.class);
                // ShortcutInfo requires its intent to have an action, hence ACTION_MAIN here,
                // while the legacy route uses ACTION_VIEW.
                intent.setAction(Intent.ACTION_MAIN);
                intent.setData(Uri.parse(SHORTCUT_SCHEME + jumpUrl));
                intent.putExtra("navPosition", 0);

                // gameId is used as the shortcut ID, so it is what identifies this shortcut to
                // ShortcutManager among the app's shortcuts.
                ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(APP.getAppContext(), gameId)
                        .setIcon(Icon.createWithBitmap(iconBitmap))
                        .setShortLabel(name)
                        .setIntent(intent)
                        .build();

                // The platform sends this broadcast through the IntentSender once the user
                // confirms the pin; request code 0 with FLAG_UPDATE_CURRENT means one
                // PendingIntent is reused for every game.
                Intent pinnedShortcutCallbackIntent = new Intent(APP.getPackageName() + "ad.game.add.shortcut");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(APP.getAppContext(),
                        0,
                        pinnedShortcutCallbackIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                shortcutManager.requestPinShortcut(shortcutInfo, pendingIntent.getIntentSender());
            }
        }
    }
}
