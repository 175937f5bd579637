/*
 * Pairs a term name with its date; SolarTerms fills both fields.
 */
package selmevia.alarm;

import java.util.Date;

public class SolarTermEntry {

    String name;
    Date date;

    public SolarTermEntry() {
    }

}
