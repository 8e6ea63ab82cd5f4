/*
 * Builds an alert from the fragment's arguments and relays its two buttons to the listener given
 * by setListener.
 */
package com.talnero.paysdk.base.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows the arguments "title" and "msg" with the button "btn1" (confirm) and a cancel button.
 */
public class ErrorDialogFragment extends BaseDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is created; null arguments throw here.
        Bundle args = getArguments();
        // The positive button text comes from "btn1"; the negative one always uses the system
        // cancel word.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("msg"))
                .setPositiveButton(args.getString("btn1"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is optional; without one a press only closes the dialog.
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only this button reports onCancel; leaving the dialog by back does not
                        // reach this listener.
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
    }
}
