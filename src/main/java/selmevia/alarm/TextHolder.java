/*
 * A mutable holder for one public string value, which starts out empty.
 */
package selmevia.alarm;

public class TextHolder
{
    public String value = "";
}
