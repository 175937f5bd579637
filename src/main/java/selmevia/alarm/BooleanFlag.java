/*
 * Mutable holder for a single on/off flag, false by default.
 */
package selmevia.alarm;

public class BooleanFlag
{
	boolean enabled = false;
}
