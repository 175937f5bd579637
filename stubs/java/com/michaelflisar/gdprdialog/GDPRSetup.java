// Stand-in for the GDPRDialog library (not served here): a small working consent dialog, no network.
package com.michaelflisar.gdprdialog;

/**
 * What the consent dialog offers and how it looks. The dialog is always a bottom sheet with the short
 * question, so the networks and the with...() values the dialog never reads are not kept.
 */
public class GDPRSetup {
    String privacyPolicy;
    boolean allowNoConsent;
    boolean paidVersion;
    int customDialogTheme;
    boolean explicitNonPersonalisedConfirmation;
    GDPRLocationCheck[] locationChecks = new GDPRLocationCheck[0];
    boolean forceSelection;

    public GDPRSetup(GDPRNetwork... networks) {
    }

    public GDPRSetup withPrivacyPolicy(String url) {
        privacyPolicy = url;
        return this;
    }

    public GDPRSetup withAllowNoConsent(boolean allow) {
        allowNoConsent = allow;
        return this;
    }

    public GDPRSetup withPaidVersion(boolean paid) {
        paidVersion = paid;
        return this;
    }

    public GDPRSetup withCustomDialogTheme(int theme) {
        customDialogTheme = theme;
        return this;
    }

    public GDPRSetup withExplicitAgeConfirmation(boolean explicit) {
        return this;
    }

    public GDPRSetup withExplicitNonPersonalisedConfirmation(boolean explicit) {
        explicitNonPersonalisedConfirmation = explicit;
        return this;
    }

    public GDPRSetup withCheckRequestLocation(GDPRLocationCheck... checks) {
        locationChecks = checks;
        return this;
    }

    public GDPRSetup withBottomSheet(boolean bottomSheet) {
        return this;
    }

    public GDPRSetup withForceSelection(boolean force) {
        forceSelection = force;
        return this;
    }

    public GDPRSetup withShortQuestion(boolean shortQuestion) {
        return this;
    }

    public GDPRSetup withNoToolbarTheme(boolean noToolbarTheme) {
        return this;
    }

    public GDPRSetup withShowPaidOrFreeInfoText(boolean show) {
        return this;
    }
}
