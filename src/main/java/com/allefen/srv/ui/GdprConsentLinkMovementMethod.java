package com.allefen.srv.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.allefen.srv.cloud.PeelCloud;
import com.allefen.srv.sdk.R;
import com.allefen.srv.util.Res;

/**
 * Opens tapped links in an in-app web view dialog instead of an external browser, with titles for
 * known policy pages.
 */
public class GdprConsentLinkMovementMethod extends LinkMovementMethod {

    private static final String LOG_TAG = GdprConsentLinkMovementMethod.class.getName();
    private Activity activity;
    private AlertDialog webViewDialog;

    public GdprConsentLinkMovementMethod(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            // Touch coordinates are shifted by padding and scroll so they map to a text offset in
            // the layout.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range finds the span covering the touched character.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                // The dialog opens on release; press only highlights the link so a drag away still
                // shows feedback.
                if (action == MotionEvent.ACTION_UP) {
                    // Only the first span is used when links overlap; trim lets stray spaces still
                    // match the known URLs.
                    String urlString = link[0].getURL().trim();
                    Log.d(LOG_TAG, "url:" + urlString);

                    // Unknown URLs get a null title, which skips the custom title below.
                    String title = null;
                    if ("https://www.app-vendor.example/termsofuse.html".equalsIgnoreCase(urlString)) {
                        title = Res.getString(R.string.terms_of_use_settings);
                    } else if ("https://www.app-vendor.example/privacy".equalsIgnoreCase(urlString)
                               || "https://www.app-vendor.example/pol%C3%ADtica-de-privacidad".equalsIgnoreCase(urlString)) {
                        title = Res.getString(R.string.privacy_policy_settings);
                    }

                    if (PeelCloud.isNetworkConnected()) {
                        showWebViewDialog(activity, urlString, title);
                    } else {
                        Toast.makeText(activity, Res.getString(R.string.peeltv_no_internet_guide), Toast.LENGTH_SHORT).show();
                    }

                }
                else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }

                return true;
            }
            else {
                // Touching outside a link drops any highlight left from an earlier press.
                Selection.removeSelection(buffer);
            }
        }

        // Non-link touches fall through to plain scrolling rather than the parent's link handling.
        return Touch.onTouchEvent(widget, buffer, event);
    }

    private void showWebViewDialog(Activity activityContext, String url, String title) {
        Log.d(LOG_TAG, "showWebViewDialog");
        webViewDialog = null;

        LayoutInflater layoutInflater = LayoutInflater.from(activityContext);
        // Inflated with a null parent because the dialog supplies its own container.
        View webViewContainer = layoutInflater.inflate(R.layout.webview_dialog, null);
        WebView webView = webViewContainer.findViewById(R.id.webview);

        webView.loadUrl(url);
        webView.setInitialScale(160);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);

        // The dialog can only be closed with the OK button, not by back or outside touch.
        webViewDialog = new AlertDialog.Builder(activityContext, android.R.style.Theme_Material_Light_Dialog)
                .setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss())
                .setCancelable(false)
                .setView(webViewContainer)
                .create();
        webViewDialog.setCanceledOnTouchOutside(false);

        if (!TextUtils.isEmpty(title)) {
            PeelAlertDialogUtil peelAlertDialogUtil = new PeelAlertDialogUtil();
            peelAlertDialogUtil.setPeelAlertDialogTitle(webViewDialog, activityContext.getLayoutInflater(), title);
        }

        // Checks the activity stored at construction, not the argument, before showing, so a
        // finishing activity does not get a dialog.
        if (!activity.isFinishing() && !webViewDialog.isShowing()) {
            webViewDialog.show();
        }
    }
}
