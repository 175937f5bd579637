/*
 * Mutable holder for one forecast slot. Each instance builds its own SimpleDateFormat for a
 * date-and-time pattern with seconds, so instances never share a formatter.
 */
package selmevia.alarm;

import java.text.SimpleDateFormat;

/**
 * One time slot of one Taiwan location, as read by AppUtils.parseHourlyForecast.
 * Fields default to empty strings and iconCode -1 rather than null.
 */
public class TwForecast {

    public TwForecast(){

    }

    SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    String locationName = "";
    String startTime = "";
    String description = "";

    int 	iconCode = -1;

    int maxTemp	= 0;

    int     minTemp  =0;

    String  weatherDescription   = "";
}
