/*
 * Defines a checked exception that carries only a caller-supplied message.
 */
package selmevia.alarm.exception;

public class AlarmException extends Exception {
    public AlarmException(String message) {
        super(message);
    }
}
