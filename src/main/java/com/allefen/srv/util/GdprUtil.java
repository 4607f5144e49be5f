/*
 * Decides whether the GDPR consent dialog must be shown, shows it, and keeps the user's answer in
 * shared preferences. shouldShowGdprConsent returns true for a device in a listed country, or when
 * the test flag is on, until the GDPR_CONSENT_DISPLAYED timestamp has been written.
 * showGdprConsentDialog writes that timestamp on either button, and writes PRIVACY_CONSENT true
 * only on AGREE. isGdprCompliance reports PRIVACY_CONSENT, after first turning a stored ad
 * preference into consent. Each display and each answer sends an insight event tagged with the
 * caller's context id.
 */
package com.allefen.srv.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.allefen.srv.AppKeys;
import com.allefen.srv.Statics;
import com.allefen.srv.events.SrvInsightEvent;
import com.allefen.srv.events.SrvInsightIds.EventIds;
import com.allefen.srv.events.SrvInsights;
import com.allefen.srv.sdk.R;
import com.allefen.srv.ui.GdprConsentLinkMovementMethod;

import java.util.HashSet;
import java.util.Set;

import static android.text.TextUtils.isEmpty;
import static android.util.TypedValue.COMPLEX_UNIT_SP;
import static com.allefen.prefs.SharedPrefs.get;
import static com.allefen.prefs.SharedPrefs.put;
import static com.allefen.srv.util.CountryCode.*;
import static com.allefen.srv.util.UserCountry.getDeviceCountryCode;
import static com.allefen.srv.util.Util.isScreenLandscape;

public class GdprUtil {
    private static final String LOG_TAG = GdprUtil.class.getName();
    /**
     * Filled once by the static block below with 31 country codes (the EEA members plus GB) and
     * only read afterwards. A device whose code is not in it, including a null code, counts as
     * outside GDPR.
     */
    private static Set<CountryCode> GDPR_COUNTRY_SET = new HashSet<>();
    static {
        GDPR_COUNTRY_SET.add(IS);
        GDPR_COUNTRY_SET.add(LI);
        GDPR_COUNTRY_SET.add(NO);
        GDPR_COUNTRY_SET.add(AT);
        GDPR_COUNTRY_SET.add(BE);
        GDPR_COUNTRY_SET.add(BG);
        GDPR_COUNTRY_SET.add(HR);
        GDPR_COUNTRY_SET.add(CY);
        GDPR_COUNTRY_SET.add(CZ);
        GDPR_COUNTRY_SET.add(DK);
        GDPR_COUNTRY_SET.add(EE);
        GDPR_COUNTRY_SET.add(FI);
        GDPR_COUNTRY_SET.add(FR);
        GDPR_COUNTRY_SET.add(DE);
        GDPR_COUNTRY_SET.add(GR);
        GDPR_COUNTRY_SET.add(HU);
        GDPR_COUNTRY_SET.add(IE);
        GDPR_COUNTRY_SET.add(IT);
        GDPR_COUNTRY_SET.add(LV);
        GDPR_COUNTRY_SET.add(LT);
        GDPR_COUNTRY_SET.add(LU);
        GDPR_COUNTRY_SET.add(MT);
        GDPR_COUNTRY_SET.add(NL);
        GDPR_COUNTRY_SET.add(PL);
        GDPR_COUNTRY_SET.add(PT);
        GDPR_COUNTRY_SET.add(RO);
        GDPR_COUNTRY_SET.add(SK);
        GDPR_COUNTRY_SET.add(SI);
        GDPR_COUNTRY_SET.add(ES);
        GDPR_COUNTRY_SET.add(SE);
        GDPR_COUNTRY_SET.add(GB);
    }

    public static boolean isGdprCompliance() {
        // A non-empty stored ad preference counts as consent. The flag is set to true once and
        // stays true, so this can report compliance even if the dialog was never answered.
        if (!isEmpty(get(AppKeys.USER_AD_PREFERENCE)) && !get(AppKeys.PRIVACY_CONSENT, false)) {
            put(AppKeys.PRIVACY_CONSENT, true);
        }

        // Only the stored flag decides the result; the country lookup on the next line only feeds
        // the log.
        boolean isGdprCompliance = get(AppKeys.PRIVACY_CONSENT);
        Log.d(LOG_TAG, "isGdprCompliance:" + isGdprCompliance + ", in GDPR country:" + isGdprCountry());

        return isGdprCompliance;
    }

    public static boolean isGdprCountry() {
        CountryCode countryCode = getDeviceCountryCode(Statics.appContext());
        return GDPR_COUNTRY_SET.contains(countryCode);
    }

    /**
     * Decide to show GDPR consent dialog
     */
    public static boolean shouldShowGdprConsent() {
        long showTs = get(AppKeys.GDPR_CONSENT_DISPLAYED, 0L);
        // Either button stores the click time in milliseconds, so the default 0 (and 1) mean the
        // dialog was never answered.
        boolean displayed = showTs > 1;
        // The test flag forces the dialog outside the listed countries, but only until the first
        // answer. Example: code FR with timestamp 0 gives true; after either button the timestamp
        // is the click time and the result is false.
        boolean shouldShow = (isGdprCountry() || get(AppKeys.TEST_GDPR_CONSENT, false)) && !displayed;
        // An earlier answer that was not AGREE is stored as a refusal.
        if (displayed && !get(AppKeys.PRIVACY_CONSENT)) {
            put(AppKeys.PRIVACY_CONSENT, false);
        }

        Log.d(LOG_TAG, "shouldShowGdprConsent:" + shouldShow + " displayed:" + displayed + " testMode:" + get(AppKeys.TEST_GDPR_CONSENT, false));

        return shouldShow;
    }

    /**
     * Builds and shows the consent dialog on the UI thread. The callback receives true only on
     * AGREE; it receives false on DISAGREE, on a null or finishing activity and on any exception
     * while building the dialog.
     */
    public static void showGdprConsentDialog(Activity activity, int contextId, @NonNull CompletionCallback<Boolean> callback) {
        Log.d(LOG_TAG, "showGdprConsentDialog");

        // All the work runs on the UI thread, so this may be called from any thread, and the
        // callback runs on the UI thread.
        AppThread.uiPost(LOG_TAG, LOG_TAG, () -> {
            if (activity != null) {
                try {
                    boolean isScreenLandscape = isScreenLandscape(activity);
                    View dialogRootView = LayoutInflater.from(activity).inflate(R.layout.gdpr_consent_dialog_new, null);

                    TextView msg1Tv = dialogRootView.findViewById(R.id.msg_1);
                    // The string resources hold HTML markup, which fromHtml turns into spans,
                    // links included.
                    Spanned msg1Str = Html.fromHtml(Res.getString(R.string.gdpr_consent_msg_1));
                    msg1Tv.setText(msg1Str);
                    // Without a movement method the link spans would show but not react to taps.
                    msg1Tv.setMovementMethod(new GdprConsentLinkMovementMethod(activity));

                    TextView msg2Tv = dialogRootView.findViewById(R.id.msg_2);
                    Spanned msg2Str = Html.fromHtml(Res.getString(R.string.gdpr_consent_msg_2));
                    msg2Tv.setText(msg2Str);
                    msg2Tv.setMovementMethod(new GdprConsentLinkMovementMethod(activity));

                    // In landscape both messages are set to 14sp, and the first gets a scaled top
                    // margin of 10.
                    if (isScreenLandscape) {
                        msg1Tv.setTextSize(COMPLEX_UNIT_SP, 14);
                        // The cast needs msg_1 to sit in a RelativeLayout. Any other parent throws
                        // ClassCastException, and the catch below turns that into false.
                        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) msg1Tv.getLayoutParams();
                        lp1.topMargin = Util.convertByScale(10);
                        msg1Tv.setLayoutParams(lp1);

                        msg2Tv.setTextSize(COMPLEX_UNIT_SP, 14);
                    }

                    Button agreeButton = dialogRootView.findViewById(R.id.agree_btn);
                    Button disagreeButton = dialogRootView.findViewById(R.id.disagree_btn);

                    // Neither back nor an outside tap can close the dialog, so the two buttons are
                    // the only way out.
                    final AlertDialog alertDialog = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog)
                            .setCancelable(false)
                            .setView(dialogRootView)
                            .create();
                    alertDialog.setCanceledOnTouchOutside(false);

                    agreeButton.setOnClickListener(v -> {
                        SrvInsights.send(new SrvInsightEvent(EventIds.GDPR_CONSENT_DIALOG)
                                .set("contextid", contextId)
                                .set("action", "AGREE")
                                .set("screen", "gdpr_consent_dialog"));

                        // The timestamp is written before the callback, so a shouldShowGdprConsent
                        // call made from the callback already sees the dialog as answered.
                        put(AppKeys.GDPR_CONSENT_DISPLAYED, System.currentTimeMillis());
                        // set privacy consent status to true when user select AGREE consent privacy term
                        put(AppKeys.PRIVACY_CONSENT, true);
                        alertDialog.dismiss();
                        callback.execute(true);
                    });

                    disagreeButton.setOnClickListener(v -> {
                        SrvInsights.send(new SrvInsightEvent(EventIds.GDPR_CONSENT_DIALOG)
                                .set("contextid", contextId)
                                .set("action", "DISAGREE")
                                .set("screen", "gdpr_consent_dialog"));

                        // DISAGREE writes only the timestamp. A later shouldShowGdprConsent call
                        // then writes PRIVACY_CONSENT false unless it is already true.
                        put(AppKeys.GDPR_CONSENT_DISPLAYED, System.currentTimeMillis());
                        alertDialog.dismiss();
                        callback.execute(false);
                    });

                    // DISPLAYED is sent before the finishing check, so it is also recorded when no
                    // dialog appears.
                    SrvInsights.send(new SrvInsightEvent(EventIds.GDPR_CONSENT_DIALOG)
                            .set("contextid", contextId)
                            .set("action", "DISPLAYED")
                            .set("screen", "gdpr_consent_dialog"));

                    // When the activity is finishing, no dialog is shown and the callback gets
                    // false.
                    if (!activity.isFinishing() && !alertDialog.isShowing()) {
                        alertDialog.show();
                    } else if (activity.isFinishing()) {
                        callback.execute(false);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "showGdprConsentDialog", e);
                    // Any failure while inflating or wiring the views still gives the caller an
                    // answer: false.
                    callback.execute(false);
                }
            } else {
                // A null activity gets false at once, with no event and no dialog.
                callback.execute(false);
            }
        });
    }
}
