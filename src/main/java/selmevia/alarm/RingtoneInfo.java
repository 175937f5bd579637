/*
 * Holds one ringtone's id, uri, name and duration text, defaulting to -1, null and empty strings.
 */
package selmevia.alarm;

import android.net.Uri;

public class RingtoneInfo {
    long id = -1L;
    Uri uri = null;
    String name = "";
    String duration = "";
}
