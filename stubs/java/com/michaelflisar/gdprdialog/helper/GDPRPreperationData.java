// Stand-in for the GDPRDialog library (not served here): a small working consent dialog, no network.
package com.michaelflisar.gdprdialog.helper;

import com.michaelflisar.gdprdialog.GDPRLocation;

/** What checkIfNeedsToBeShown found out before asking: the user's location. */
public class GDPRPreperationData {
    private final GDPRLocation location;

    public GDPRPreperationData(GDPRLocation location) {
        this.location = location;
    }

    public GDPRLocation getLocation() {
        return location;
    }
}
