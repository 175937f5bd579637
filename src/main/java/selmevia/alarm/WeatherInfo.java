/*
 * Mutable holder for one forecast day. formatForecast returns the stored text unchanged, null
 * included, whatever flag it is given.
 */
package selmevia.alarm;

/**
 * One day of the Macau 7-day forecast, as read by AppUtils.parseXmlForecast. validFor holds the
 * ValidFor date; iconCode is -1 when the feed gives no known icon.
 */
public class WeatherInfo {

    String validFor;
    String forecastText;

    int maxTemp;
    int minTemp;
    int iconCode = -1;

    /**
     * The text shown on the alert screen. The flag does not change it.
     */
    String formatForecast(boolean flag) {
        return forecastText;
    }
}
