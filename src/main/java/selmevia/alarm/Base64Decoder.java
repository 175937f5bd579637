/*
 * Wraps Android's Base64.decode so that callers deal with only one checked exception type.
 */
package selmevia.alarm;

import android.util.Base64;

import selmevia.alarm.billing.Base64DecoderException;

/**
 * Plain Base64 decoding of key and signature data for the purchase check in AlarmUtils.
 */
public class Base64Decoder {

    /** Throws Base64DecoderException for null or malformed input. */
    public static byte[] decode(String s) throws Base64DecoderException {
        if (s == null) {
            throw new Base64DecoderException("null input");
        }
        // Base64.decode reports malformed input with IllegalArgumentException, which is rethrown
        // here as the checked type with the original message appended.
        try {
            return Base64.decode(s, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException("bad Base64 input: " + e.getMessage());
        }
    }
}
