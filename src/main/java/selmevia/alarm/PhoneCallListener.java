/*
 * The constructor's context and the reported number are both unused, and a state other than the
 * three TelephonyManager call states leaves the flag unchanged.
 */
package selmevia.alarm;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Mirrors call state into BGService.inPhoneCall: true while ringing or in a call, false when idle.
 */
public class PhoneCallListener extends PhoneStateListener {

    public PhoneCallListener(Context c) {
    }

    public void onCallStateChanged(final int state, final String incomingNumber) {
        // Only the idle state clears the flag, so it stays true from ringing through the end of
        // the call.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                BGService.inPhoneCall = false;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                BGService.inPhoneCall = true;

                break;
            case TelephonyManager.CALL_STATE_RINGING:
                BGService.inPhoneCall = true;

                break;
            default:
                break;
        }
    }
}
