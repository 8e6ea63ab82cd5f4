package com.talnero.paysdk.base.dialog;

/**
 * Base of the SDK's alert dialogs.
 */
public class BaseDialog {
    /**
     * The two choices of a dialog that asks whether to leave the page.
     */
    public interface OnDialogClickListener {
        void onStay();

        void onQuit();
    }
}
