/*
 * Bus message carrying one string, which ClockFragment.onEvent matches.
 */
package selmevia.alarm;

public class MessageEvent {

    public String value;

    public MessageEvent(String s) {
        value = s;
    }

}
