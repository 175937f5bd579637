// Stand-in for the GDPRDialog library (not served here): a small working consent dialog, no network.
package com.michaelflisar.gdprdialog;

/** An ad network named in the consent question. */
public class GDPRNetwork {
    final String name;

    GDPRNetwork(String name) {
        this.name = name;
    }
}
