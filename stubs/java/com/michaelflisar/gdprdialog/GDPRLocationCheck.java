// Stand-in for the GDPRDialog library (not served here): a small working consent dialog, no network.
package com.michaelflisar.gdprdialog;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/** Ways to tell on the device, without network, whether the user is in the EEA. */
public enum GDPRLocationCheck {
    TELEPHONY_MANAGER,
    TIMEZONE,
    LOCALE;

    /** SIM country first, then the time zone, then the locale. */
    public static final GDPRLocationCheck[] DEFAULT_WITH_FALLBACKS = { TELEPHONY_MANAGER, TIMEZONE, LOCALE };

    /** EEA countries, plus the UK and Switzerland. */
    private static final Set<String> EEA = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
            "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"));

    /** The answer of this check, or null when it can't tell. */
    GDPRLocation check(Context context) {
        switch (this) {
            case TELEPHONY_MANAGER: {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return byCountry(tm == null ? null : tm.getSimCountryIso());
            }
            case TIMEZONE: {
                String id = TimeZone.getDefault().getID();
                if (id.startsWith("Europe/")) return GDPRLocation.IN_EAA_OR_UNKNOWN;
                // Other zones of a region (America/..., Asia/...) are outside; GMT, UTC, Etc/... tell nothing.
                return id.contains("/") && !id.startsWith("Etc/") ? GDPRLocation.NOT_IN_EAA : null;
            }
            default:
                return byCountry(Locale.getDefault().getCountry());
        }
    }

    private static GDPRLocation byCountry(String country) {
        if (country == null || country.isEmpty()) return null;
        return EEA.contains(country.toUpperCase(Locale.ROOT)) ? GDPRLocation.IN_EAA_OR_UNKNOWN : GDPRLocation.NOT_IN_EAA;
    }
}
