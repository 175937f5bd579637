package selmevia.alarm;

/**
 * brand starts as null; the text fields start as "" so callers can use them without null checks.
 */
public class AlarmText
{
	String brand;
	String title = "";
	String action = "";
	String detail = "";
}
