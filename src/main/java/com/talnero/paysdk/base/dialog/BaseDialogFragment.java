package com.talnero.paysdk.base.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment that tells its listener which button was pressed.
 */
public class BaseDialogFragment extends DialogFragment {
    public interface ErrorDialogListener {
        void onConfirm();

        void onCancel();
    }

    protected ErrorDialogListener listener;

    public void setListener(ErrorDialogListener listener) {
        this.listener = listener;
    }
}
