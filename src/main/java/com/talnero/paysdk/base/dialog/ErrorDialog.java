package com.talnero.paysdk.base.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

public class ErrorDialog extends BaseDialog {
    /**
     * Shows content with a cancel button that keeps the page (onStay) and an ok button that
     * leaves it (onQuit); the dialog is only closed by one of them.
     */
    public static AlertDialog show(Activity activity, String title, String content, String cancelText, String okText, final OnDialogClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setNegativeButton(buttonText(activity, cancelText, android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onStay();
                    }
                })
                .setPositiveButton(buttonText(activity, okText, android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onQuit();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * The given button text, or the system's word when it is empty.
     */
    private static String buttonText(Activity activity, String text, int defaultRes) {
        return TextUtils.isEmpty(text) ? activity.getString(defaultRes) : text;
    }
}
