/*
 * Shows a toast with the stored text and duration when run; a null context makes it do nothing; it
 * is posted through runOnUiThread so callers on any thread can use it.
 */
package selmevia.alarm;

import android.content.Context;
import android.widget.Toast;

class ToastRunnable implements Runnable {
    final UpgradeActivity activity;
    final Context context;
    final String message;
    final int duration;

    ToastRunnable(UpgradeActivity activity, Context context, String message, int duration) {
        this.activity = activity;
        this.context = context;
        this.message = message;
        this.duration = duration;
    }

    @Override
    public void run() {
        if(context != null) Toast.makeText(context, message, duration).show();
    }
}
