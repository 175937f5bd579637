/*
 * Holds one holiday region's display names in four languages, its code and its numeric id, with no
 * behaviour of its own.
 */
package selmevia.alarm;

/**
 * Plain holder. The text fields start empty rather than null, and id starts at 0.
 */
public class HolidayRegion
{
    String name = "";
    String nameSimplifiedChinese = "";
    String nameTraditionalChinese = "";
    String nameJapanese = "";
    String code = "";

    int id = 0;
}
