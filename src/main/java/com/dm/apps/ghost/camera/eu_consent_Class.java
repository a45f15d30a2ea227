/*
 * Static helpers for a network check and two yes-or-no prompts. Both prompts build the same
 * dialog_save dialog through openDialog, which shows it before returning; the caller then wires
 * its yes and no buttons. saveConsent writes consent answers to FastSave. The exit prompt either
 * only dismisses or also finishes the given activity.
 */
package com.dm.apps.ghost.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Network check, the EEA ad-consent question and the exit question, on the dialog_save layout.
 */
public class eu_consent_Class {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network info when no default network exists, so that case counts as
        // offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Yes allows personalised ads, no asks for non-personalised ones; either answer sets the
     * consent.
     */
    public static void DoConsentProcess(Context context, Activity activity) {
        final Dialog dialog = openDialog(activity, "Can we use your data to show you personalised ads ?");

        // The answers are inverted on storage: no saves SHOW_NON_PERSONALIZE_ADS true, and yes
        // saves it false.
        dialog.findViewById(R.id.rltv_btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConsent(dialog, true);
            }
        });

        dialog.findViewById(R.id.rltv_btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConsent(dialog, false);
            }
        });
    }

    private static void saveConsent(Dialog dialog, boolean non_personalize_ads) {
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", non_personalize_ads);
        // Marks the question as answered whatever the answer, so a stored false is still a
        // recorded choice.
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
        dialog.dismiss();
    }

    public static void ExitDialog(Context context, final Activity activity) {
        final Dialog dialog = openDialog(activity, "Are you sure want to exit ?");

        dialog.findViewById(R.id.rltv_btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.rltv_btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so the dialog window is not left attached to an activity that is
                // finishing.
                dialog.dismiss();
                activity.finish();
            }
        });
    }

    private static Dialog openDialog(Activity activity, String message) {
        Dialog dialog = new Dialog(activity);
        // This must come before setContentView; Android rejects window features requested after
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_save);
        ((TextView) dialog.findViewById(R.id.txt_dilog)).setText(message);
        // The dialog is already showing when the callers attach listeners. On the main thread, a
        // tap can only be handled after they return.
        dialog.show();
        return dialog;
    }
}
