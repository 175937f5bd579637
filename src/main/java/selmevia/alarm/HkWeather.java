/*
 * Plain holder of one forecast day's temperatures, icon and texts, with no defaults set.
 */
package selmevia.alarm;

/**
 * Hong Kong Observatory forecast for one day, as read by AppUtils.parseDayForecast.
 * -999 in minTemp and maxTemp marks a day that was not found.
 */
public class HkWeather {

    int minTemp;
    int maxTemp;
    int iconCode;

    String generalSituation;
    String forecastWeather;
}
