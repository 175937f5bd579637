/*
 * Plain holder of the parsed current conditions. warnings starts empty, so callers can iterate it
 * without a null check.
 */
package selmevia.alarm;

import java.util.ArrayList;
import java.util.List;

/**
 * Hong Kong current weather, as read by AppUtils.parseCurrentWeather: iconCode is -1 for none,
 * warnings the warning messages.
 */
public class HkCurrentWeather {

    int temperature;
    int iconCode = -1;

    List<String> warnings = new ArrayList<>();
}
