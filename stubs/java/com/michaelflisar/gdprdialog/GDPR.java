// Stand-in for the GDPRDialog library (not served here): a small working consent dialog, no network.
// The consent is kept in SharedPreferences; the location comes from the setup's on-device checks.
package com.michaelflisar.gdprdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

public class GDPR {
    public interface IGDPRCallback {
        void onConsentNeedsToBeRequested(GDPRPreperationData data);

        void onConsentInfoUpdate(GDPRConsentState consentState, boolean isNewState);
    }

    private static final GDPR INSTANCE = new GDPR();
    private static final String PREFS = "gdpr_consent";
    private static final String KEY_CONSENT = "consent";
    private static final String KEY_LOCATION = "location";

    private Context context;

    public static GDPR getInstance() {
        return INSTANCE;
    }

    public GDPR init(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored consent, or UNKNOWN / UNDEFINED when none is stored. */
    public GDPRConsentState getConsentState() {
        SharedPreferences stored = prefs();
        return new GDPRConsentState(
                GDPRConsent.valueOf(stored.getString(KEY_CONSENT, GDPRConsent.UNKNOWN.name())),
                GDPRLocation.valueOf(stored.getString(KEY_LOCATION, GDPRLocation.UNDEFINED.name())));
    }

    public void resetConsent() {
        prefs().edit().clear().apply();
    }

    /** A stored consent is handed back at once; otherwise the activity is asked to request one. */
    public <T extends AppCompatActivity & IGDPRCallback> void checkIfNeedsToBeShown(T activity, GDPRSetup setup) {
        if (context == null) init(activity);
        GDPRConsentState state = getConsentState();
        if (state.getConsent() != GDPRConsent.UNKNOWN) {
            activity.onConsentInfoUpdate(state, false);
            return;
        }
        // The first check that can tell wins; with no check set the location stays undefined.
        GDPRLocation location = setup.locationChecks.length == 0 ? GDPRLocation.UNDEFINED : GDPRLocation.IN_EAA_OR_UNKNOWN;
        for (GDPRLocationCheck check : setup.locationChecks) {
            GDPRLocation found = check.check(activity);
            if (found != null) {
                location = found;
                break;
            }
        }
        activity.onConsentNeedsToBeRequested(new GDPRPreperationData(location));
    }

    /** Shows the choices the setup allows; the choice is stored and handed to onConsentInfoUpdate(state, true). */
    public <T extends AppCompatActivity & IGDPRCallback> void showDialog(final T activity, GDPRSetup setup, GDPRLocation where) {
        if (context == null) init(activity);
        final GDPRLocation location = where == null ? GDPRLocation.UNDEFINED : where;
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad);

        // The dialog text is fixed English here and names no ad networks, unlike the library,
        // which lists the setup's networks.
        TextView title = text(activity, box, "Ad consent");
        title.setTextSize(20);
        text(activity, box, "May we use your data to show you personalised ads?");
        if (setup.privacyPolicy != null && !setup.privacyPolicy.isEmpty()) {
            TextView policy = text(activity, box, "Privacy policy: " + setup.privacyPolicy);
            Linkify.addLinks(policy, Linkify.WEB_URLS);
        }

        // Always a bottom sheet here, whatever the setup asks; the library shows a plain dialog
        // unless a bottom sheet is requested.
        final Dialog dialog = new BottomSheetDialog(activity, setup.customDialogTheme);

        choice(activity, box, dialog, "Yes, personalised ads", GDPRConsent.PERSONAL_CONSENT, location);
        if (setup.explicitNonPersonalisedConfirmation) {
            text(activity, box, "Non-personalised ads do not match your interests, but still use some data to deliver ads.");
        }
        choice(activity, box, dialog, "Only non-personalised ads", GDPRConsent.NON_PERSONAL_CONSENT_ONLY, location);
        if (setup.allowNoConsent) {
            choice(activity, box, dialog, "No consent", GDPRConsent.NO_CONSENT, location);
        }
        if (setup.paidVersion) {
            // The paid version shares no data: it is answered as no consent, which the app meets with its upgrade screen.
            choice(activity, box, dialog, "Buy the paid version without ads", GDPRConsent.NO_CONSENT, location);
        }

        ScrollView scroll = new ScrollView(activity);
        scroll.addView(box);
        dialog.setContentView(scroll);
        dialog.setCancelable(!setup.forceSelection);
        dialog.setCanceledOnTouchOutside(!setup.forceSelection);
        dialog.show();
    }

    private static TextView text(Context context, LinearLayout box, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        box.addView(view);
        return view;
    }

    private <T extends AppCompatActivity & IGDPRCallback> void choice(final T activity, LinearLayout box, final Dialog dialog,
                                                                       String label, final GDPRConsent consent, final GDPRLocation location) {
        Button button = new Button(activity);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GDPRConsentState state = new GDPRConsentState(consent, location);
                // Only the consent and the location are stored; the library also keeps the date of
                // the choice.
                prefs().edit().putString(KEY_CONSENT, consent.name()).putString(KEY_LOCATION, location.name()).apply();
                dialog.dismiss();
                activity.onConsentInfoUpdate(state, true);
            }
        });
        box.addView(button);
    }
}
