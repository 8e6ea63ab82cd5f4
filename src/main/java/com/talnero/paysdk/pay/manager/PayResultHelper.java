package com.talnero.paysdk.pay.manager;

import android.content.Context;

import com.talnero.paysdk.result.PayResult;

public class PayResultHelper {
    /**
     * Ends the task: removes it and hands the result to its listener.
     */
    public static void submitResult(PayResult result, int managerKey) {
        PayTask task = PayManager.getInstance().getTasks().remove(managerKey);
        if (task != null && task.getCallback() != null) {
            task.getCallback().onResult(result);
        }
    }

    /**
     * Gives the task a result with no status, taken from its request, for a page that is left
     * before it tells the outcome.
     */
    public static void closeTask(Context context, int managerKey) {
        PayTask task = PayManager.getInstance().getTask(managerKey);
        if (task != null) {
            PayResult result = new PayResult();
            result.setOrderId(task.getToken());
            result.setTotalAmount(task.getAmount());
            result.setExtra(task.getExtra());
            task.setResult(result);
        }
    }
}
