package selmevia.alarm;

/**
 * id starts as null; the text fields start as "" so callers can use them without null checks.
 */
public class AlarmText
{
	String id;
	String title = "";
	String summary = "";
	String detail = "";
}
