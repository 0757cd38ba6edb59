/*
 * Shows a feedback dialog with OK and Cancel buttons. OK opens the app's store page, in the market
 * app or else in a browser, and records "feedback_leaved" as 1 in Prefs. Either button then
 * finishes the hosting activity.
 */
package com.callazo.ip_tvfreedom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

public class RateDialog extends DialogFragment implements DialogInterface.OnClickListener{

    private View dialogView = null;
    final String tag = "States";
    public Prefs prefs = new Prefs();



    public RateDialog() {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        dialogView =  inflater.inflate(com.callazo.ip_tvfreedom.R.layout.layout_leave_feedback, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        setStyle(STYLE_NO_FRAME, 0);
        // Cancelable is off both here and on the builder, so Back or a touch outside cannot
        // dismiss it; only the two buttons close it.
        setCancelable(false);

        AlertDialog dialog = builder
                .setTitle(com.callazo.ip_tvfreedom.R.string.feedback)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel,this)
                .setCancelable(false)
                .create();
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);

    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }



    @Override
    public void onClick(DialogInterface dialog, int which) {


        if (which == DialogInterface.BUTTON_POSITIVE) {
            try {

                Log.d(tag,"OnRate show market");
                // The market: scheme needs an installed app that handles it. If none does,
                // startActivity throws ActivityNotFoundException and the web URL below is tried.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getActivity().getApplication().getPackageName())));

            } catch (android.content.ActivityNotFoundException anfe) {
                Log.d(tag,"OnRate cant show market, open browser");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+getActivity().getApplication().getPackageName())));

            }
            // This is set after either launch attempt, so OK counts as feedback left even when
            // only the browser opened.
            prefs.putInt("feedback_leaved",1);

        }
        // Both buttons end here, closing the screen that hosted the dialog.
        getActivity().finish();


    }


}
