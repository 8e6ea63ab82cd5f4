/*
 * Receives the outcome of an ApiRequest: setListener stores the request here, and the task created
 * by send calls onSuccess and onError and, through ApiRequest's hooks, onNoNetwork, onTimeout,
 * onFailure or onDealError. Subclasses must supply onSuccess and onError. The others default to a
 * toast or, for onDealError, an error dialog whose buttons call onError again with
 * ErrorAction.Exit.
 */
package com.talnero.paysdk.base.net.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talnero.paysdk.R;
import com.talnero.paysdk.base.dialog.BaseDialogFragment.ErrorDialogListener;
import com.talnero.paysdk.base.dialog.ErrorDialogFragment;
import com.talnero.paysdk.utils.IntentUtil;

public abstract class ResultHandler {

    private ApiRequest request;
    /**
     * Loads the string resource when a context is available and falls back to the given text
     * otherwise.
     */
    private String resolveMessage(Context context, int resId, String text) {
        if (context != null) {
            return context.getString(resId);
        }
        return text;
    }

    public void setRequest(ApiRequest request) {
        this.request = request;
    }

    /**
     * Resolves buttonTextId through the activity, then hands off to the String overload; a null or
     * finishing activity shows nothing.
     */
    public static void showErrorDialog(Activity activity, FragmentManager fragmentManager, String message, int buttonTextId, ErrorDialogListener errorDialogListener) {
        if (activity != null && !activity.isFinishing()) {
            showErrorDialog(activity, fragmentManager, message, activity.getString(buttonTextId), errorDialogListener);
        }
    }

    /**
     * The dialog gets an empty title, the message and one button label under the keys title, msg
     * and btn1, and is shown with the tag "bizErrorDialog".
     */
    public static void showErrorDialog(Activity activity, FragmentManager fragmentManager, String message, String buttonText, ErrorDialogListener errorDialogListener) {
        if (activity != null && !activity.isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "");
            bundle.putString("msg", message);
            bundle.putString("btn1", buttonText);
            ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
            errorDialogFragment.setArguments(bundle);
            errorDialogFragment.setListener(errorDialogListener);
            errorDialogFragment.show(fragmentManager, "bizErrorDialog");
        }
    }

    public void onNoNetwork(final Exception exception, final Context context, final RestResult restResult) {

        if (context != null) {
            IntentUtil.showToast(context, resolveMessage(context, R.string.sp_common_no_network, "No network, please check your network settings."));
        }
    }

    public void onDealError(Exception exception, Context context, RestResult result) {
        handleError(exception, context, result, R.string.sp_common_back_request);
    }

    /**
     * A dialog appears only when context is a FragmentActivity; any other context, null included,
     * makes this do nothing, so onError is not called again. result must be non-null, since its
     * message is read.
     */
    private void handleError(final Exception exception, final Context context, final RestResult result, int buttonTextId) {
        FragmentManager fragmentManager = null;
        if (context instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
        if (fragmentManager != null && (context instanceof Activity)) {
            ResultHandler.showErrorDialog((Activity) context, fragmentManager, result.getMessage(), buttonTextId, new ErrorDialogListener() {
                @Override
                public void onConfirm() {
                    ResultHandler.this.onError(exception, context, result, ErrorAction.Exit);
                }

                @Override
                public void onCancel() {
                    ResultHandler.this.onError(exception, context, result, ErrorAction.Exit);
                }
            });
        }
    }

    public abstract void onSuccess(Context context, RestResult restResult);

    public abstract boolean onError(Exception exception, Context context, RestResult restResult, ErrorAction errorAction);

    /**
     * restResult must be non-null; ApiRequest's error routing calls this only after checking that
     * the result and its code are not null.
     */
    public void onFailure(final Exception exception, final Context context, final RestResult restResult) {
        if (context != null) {
            IntentUtil.showToast(context, restResult.getMessage());
        }
    }

    public void onTimeout(Exception exception, Context context, RestResult restResult) {
        if (context != null) {
            IntentUtil.showToast(context, resolveMessage(context, R.string.sp_common_connect_time_out, "Network connection timeout"));
        }
    }
}
