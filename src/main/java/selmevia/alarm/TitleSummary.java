/*
 * Plain pair of a title and a summary string, both null at first.
 */
package selmevia.alarm;

public class TitleSummary
{
	String title;
	String summary;
}
