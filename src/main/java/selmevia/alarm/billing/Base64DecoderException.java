/*
 * Checked exception carrying only a message, so callers of the decoder have to catch or declare
 * it.
 */
package selmevia.alarm.billing;

/**
 * Thrown by Base64Decoder when its input is not valid Base64.
 */
public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
