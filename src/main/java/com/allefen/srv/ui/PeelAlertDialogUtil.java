package com.allefen.srv.ui;

import android.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allefen.srv.sdk.R;
import com.allefen.srv.util.Util;

public class PeelAlertDialogUtil {
    /**
     * Uses -1 to select the default title size resource.
     */
    public TextView setPeelAlertDialogTitle(AlertDialog alertDialog, LayoutInflater layoutInflater, String title) {
        return setPeelAlertDialogTitle(alertDialog, layoutInflater, title, -1);
    }

    /**
     * textSize is a dimension resource id, with -1 meaning the default dimension, not a size in
     * dp.
     */
    public TextView setPeelAlertDialogTitle(AlertDialog alertDialog, LayoutInflater layoutInflater, String title, int textSize) {
        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.peel_alert_dialog_title, null);
        TextView titleText = linearLayout.findViewById(R.id.peel_title);
        titleText.setText(title);
        // The resolved dimension is applied in dip units, using the dialog's own context.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                Util.getDpValueFromDimensions(alertDialog.getContext(), textSize == -1 ? R.dimen.peel_alert_dialog_title_text : textSize));

        alertDialog.setCustomTitle(linearLayout);

        return titleText;
    }
}
