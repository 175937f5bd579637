/*
 * Replacement for the maker's helper library common.intents.compat.pending, not served: written
 * from its callers. It is also the one PendingIntent factory for the callers that imported
 * outlined.shared.util.intents.PendingIntentFactory (AlarmReceiver) and c.a.a.a.a.d (AlertActivity).
 */
package common.intents.compat.pending;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * PendingIntent.getActivity/getBroadcast with the caller's flags, plus FLAG_IMMUTABLE on API 23+.
 */
public class PendingIntentFactory {

    private static int withImmutable(int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return flags | PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    public static PendingIntent createActivity(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, withImmutable(flags));
    }

    public static PendingIntent createBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, requestCode, intent, withImmutable(flags));
    }
}
