/*
 * Replacement for the maker's helper library c.a.a.a (class a), not served: written from its
 * callers. Only e(Context) is left here; its d(...) PendingIntent call now goes to
 * common.intents.compat.pending.PendingIntentFactory.
 */
package c.a.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class a {

    /** The ROMs' auto-start managers: MIUI, then EMUI (two versions). */
    private static final String[][] AUTO_START_ACTIVITIES = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"},
    };

    /**
     * Opens the ROM's auto-start manager where that activity resolves, else the app's settings
     * page. Never throws.
     */
    public static void e(Context context) {
        if (context == null) {
            return;
        }
        try {
            for (String[] target : AUTO_START_ACTIVITIES) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(target[0], target[1]));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                    context.startActivity(intent);
                    return;
                }
            }
            Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settings);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
