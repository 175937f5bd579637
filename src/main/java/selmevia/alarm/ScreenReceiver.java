/*
 * Broadcast receiver that only writes the received action to the debug log under the tag "alarm".
 * It changes no state and starts nothing.
 */
package selmevia.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by BGService for SCREEN_ON and SCREEN_OFF. Nothing depends on these events, so the
 * action is only logged.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("alarm", "ScreenReceiver: " + intent.getAction());
    }
}
