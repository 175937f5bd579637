package selmevia.alarm;

/**
 * Plain holder for an app entry. Its fields start as empty strings, not null.
 */
public class AppInfo {

    public String packageName = "";
    public String appName = "";
    public String iconUrl = "";

    public AppInfo() {

    }

}
