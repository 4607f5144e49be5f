package com.allefen.srv.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.allefen.prefs.SharedPrefs;
import com.allefen.srv.AppKeys;
import com.allefen.srv.SrvEvents;
import com.allefen.srv.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GdprUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theConsentIsOfferedInGdprCountriesUntilAnswered() throws Exception {
        // In a GDPR country the consent is offered, and until it is answered the app is not
        // compliant.
        SrvEvents.startIn(app, "de");
        assertTrue(GdprUtil.isGdprCountry());
        assertTrue(GdprUtil.shouldShowGdprConsent());
        assertFalse(GdprUtil.isGdprCompliance());

        SrvEvents.startIn(app, "us");
        assertFalse(GdprUtil.isGdprCountry());
        assertFalse(GdprUtil.shouldShowGdprConsent());
        // The test flag makes the consent show even outside GDPR countries.
        SharedPrefs.put(AppKeys.TEST_GDPR_CONSENT, true);
        assertTrue(GdprUtil.shouldShowGdprConsent());

        // an earlier answer stops the dialog, and one that was not AGREE stays a refusal
        SharedPrefs.put(AppKeys.GDPR_CONSENT_DISPLAYED, 1L);
        // A display stored long ago, here 1 ms after the epoch, does not stop the dialog; a recent
        // one does.
        assertTrue(GdprUtil.shouldShowGdprConsent());
        SharedPrefs.put(AppKeys.GDPR_CONSENT_DISPLAYED, System.currentTimeMillis());
        assertFalse(GdprUtil.shouldShowGdprConsent());
        assertFalse(SharedPrefs.get(AppKeys.PRIVACY_CONSENT));
        assertFalse(GdprUtil.isGdprCompliance());
    }

    @Test
    public void aStoredAdPreferenceCountsAsConsent() throws Exception {
        SrvEvents.startIn(app, "fr");
        // A stored ad preference alone makes the app compliant and also sets PRIVACY_CONSENT.
        SharedPrefs.put(AppKeys.USER_AD_PREFERENCE, "personalized");
        assertTrue(GdprUtil.isGdprCompliance());
        assertTrue(SharedPrefs.get(AppKeys.PRIVACY_CONSENT));
    }

    @Test
    public void theDialogStoresTheAnswerAndPassesItOn() throws Exception {
        SrvEvents events = SrvEvents.startIn(app, "de");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();

        GdprUtil.showGdprConsentDialog(activity, 100, answers::add);
        // The dialog appears only after settling.
        SrvEvents.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Disagree passes false to the callback, stores the refusal and stops further offers.
        dialog.findViewById(R.id.disagree_btn).performClick();
        assertEquals(Arrays.asList(false), answers);
        assertFalse(SharedPrefs.get(AppKeys.PRIVACY_CONSENT));
        assertFalse(GdprUtil.shouldShowGdprConsent());

        GdprUtil.showGdprConsentDialog(activity, 100, answers::add);
        SrvEvents.settle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.agree_btn).performClick();
        // Agree closes the dialog and passes true.
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(false, true), answers);
        assertTrue(SharedPrefs.get(AppKeys.PRIVACY_CONSENT));
        List<Object> actions = new ArrayList<>();
        events.withId("1061").forEach(e -> actions.add(e.getParams().get("action")));
        // A 1061 is sent for each display and each answer, in that order.
        assertEquals(Arrays.asList("DISPLAYED", "DISAGREE", "DISPLAYED", "AGREE"), actions);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured as on a device, so a tap finds its link
    public void aPolicyLinkOpensInAWebViewWhenOnlineAndAToastWhenOffline() throws Exception {
        SrvEvents.startIn(app, "de");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GdprUtil.showGdprConsentDialog(activity, 100, answer -> { });
        SrvEvents.settle();
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.msg_1);

        // Online, the first link in the message opens the terms page in a web view dialog with its
        // title.
        tapFirstLink(message);
        AlertDialog webDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(webDialog.isShowing());
        WebView webView = webDialog.findViewById(R.id.webview);
        assertEquals("https://www.app-vendor.example/termsofuse.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Terms of Use", ((TextView) webDialog.findViewById(R.id.peel_title)).getText().toString());

        // With no active network the same tap shows the no-internet toast instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapFirstLink(message);
        assertEquals(app.getString(R.string.peeltv_no_internet_guide), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the first point of the text that maps to the first link, as the movement method maps it. */
    private static void tapFirstLink(TextView view) {
        // Measured at exactly 480 px wide with unbounded height, so the text has a layout wrapped
        // as on a 480 px screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 480, view.getMeasuredHeight());
        Spannable text = (Spannable) view.getText();
        // Fails with an index error if the message holds no link.
        URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(text.getSpanStart(link));
        int x = 0;
        while (layout.getOffsetForHorizontal(line, x) < text.getSpanStart(link)) x++;
        // One pixel below the top of the link's line, shifted by the top padding, so the point
        // falls inside that line.
        float y = layout.getLineTop(line) + 1 + view.getTotalPaddingTop();
        // Only ACTION_UP is sent, which is enough for the movement method to open a link. x is
        // shifted by the left padding, which the method subtracts again.
        view.getMovementMethod().onTouchEvent(view, text, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + view.getTotalPaddingLeft(), y, 0));
    }
}
