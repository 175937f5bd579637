package selmevia.alarm;

/**
 * Plain holder for the lunar texts of a day. Its fields start as empty strings, not null.
 */
public class AppInfo {

    public String lunarDate = "";
    public String yearText = "";
    public String festivalText = "";

    public AppInfo() {

    }

}
