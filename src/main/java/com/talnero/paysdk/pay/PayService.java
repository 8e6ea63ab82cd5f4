/*
 * Starts a payment by opening the cashier web page for a PayRequest and registering its callback
 * with the shared PayManager. startCashier builds a WebParam with the cashier URL and passes it to
 * launchCashier. launchCashier debounces repeated starts, saves order and timing data, encodes the
 * request parameters as post data, stores a PayTask under this instance's requestId, reports
 * tracking events and starts SPWebActivity with that id. The last start time is static, so the
 * debounce applies across all instances.
 */
package com.talnero.paysdk.pay;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.talnero.common.logger.Logger;
import com.talnero.paysdk.base.config.AppConfig;
import com.talnero.paysdk.base.config.UrlKey;
import com.talnero.paysdk.base.stats.StatsParams;
import com.talnero.paysdk.base.stats.StatsReporter;
import com.talnero.paysdk.base.store.PrefsStore;
import com.talnero.paysdk.base.store.TimeStore;
import com.talnero.paysdk.pay.manager.PayManager;
import com.talnero.paysdk.pay.manager.PayTask;
import com.talnero.paysdk.utils.ParamEncoder;
import com.talnero.paysdk.web.SPWebActivity;
import com.talnero.paysdk.web.WebParam;
import com.renvonia.sdk.impl.PayResultCallback;

import java.util.HashMap;
import java.util.Map;

public class PayService {

    private static String TAG = "SPPayService";
    /**
     * Shared by all instances and measured with elapsedRealtime, so the debounce spans every
     * PayService and is unaffected by wall-clock changes.
     */
    private static long lastClickTime = 0;
    private int requestId;
    private PayRequest payRequest;

    private PayResultCallback callback;

    public PayService() {
        // The identity hash keys this instance's task in PayManager, and the same id is passed to
        // SPWebActivity.start.
        requestId = hashCode();
    }

    public static void init(Application app) {
        PayManager.getInstance().init(app);
    }

    private void reportPayStart(Context context) {
        if (PayManager.getInstance().getEventListener() != null) {
            try {
                PayManager.getInstance().getEventListener().onEvent(context, "game_paymentstart", new HashMap<String, String>());
            } catch (Exception e) {
                //do nothing.
            }
        }
    }

    private void reportCashierClick(Context context, PayRequest request) {
        // The elapsed time between the stored app start time and pay time. launchCashier calls
        // recordPayTime before this runs, so the pay time is current.
        long startTime = TimeStore.getInterval("key_app_start_time", "key_pay_time");

        Map<String, String> params = new StatsParams()
                .setOrderId(request != null ? request.getOrderId() : "")
                .setDuration(startTime)
                .build();
        StatsReporter.getInstance().track(context, "VE_Click", "/Cashier/Start/0", params, request);
    }

    private void launchCashier(Context context, WebParam param, PayRequest request, PayResultCallback listener) {
        if (!canStartPay()) {
            Logger.debug(TAG, "repeat click");
            return;
        }
        // Set right after the check passes, so a second call within 2 seconds is rejected even
        // before the first task is added.
        lastClickTime = SystemClock.elapsedRealtime();

        PrefsStore.putString("key_merchant_id", request.getOrderKey());
        PrefsStore.putString("key_merchant_order_id", request.getOrderId());
        recordPayTime();
        payRequest = request;
        callback = listener;

        param.setPostData(ParamEncoder.encode(request.getParams()));

        String url = AppConfig.getUrl(UrlKey.CashierUrl);

        Log.d("SHAREitPaySDK." + TAG, "buildType=" + AppConfig.getBuildType() + " Cashier url: " + url);

        PayTask task = new PayTask();
        task.setRequest(request);
        task.setCallback(callback);

        // Added before the activity starts. While this task stays in PayManager, canStartPay
        // rejects new starts until more than 30 seconds have passed.
        PayManager.getInstance().addTask(requestId, task);

        reportCashierClick(context, request);
        reportPayStart(context);

        SPWebActivity.start(context, param, requestId);
    }

    public static void setPayListener(PayListener listener) {
        AppConfig.setPayListener(listener);
    }

    // Rejects clicks within 2s; after 30s stale tasks are dropped, otherwise only one pending task is allowed.
    private boolean canStartPay() {
        // For example, a diff of 1500 ms is rejected, 10000 ms with one pending task is rejected,
        // and 40000 ms clears all tasks and allows the start.
        long diff = SystemClock.elapsedRealtime() - lastClickTime;
        if (diff <= 2000) {
            return false;
        }
        if (diff > 30 * 1000) {
            PayManager.getInstance().getTasks().clear();
            return true;
        }
        int taskCount = PayManager.getInstance().getTasks().size();
        Logger.debug(TAG, "repeat ManagerCnt=" + taskCount + " diff=" + diff);

        if (taskCount >= 1) {
            return false;
        } else {
            return true;
        }
    }

    public static void recordPayTime() {
        PrefsStore.putLong("key_pay_time", System.currentTimeMillis());
    }

    public void startCashier(Context context, PayRequest request, PayResultCallback listener) {
        String url = AppConfig.getUrl(UrlKey.CashierUrl);
        WebParam param = new WebParam();
        param.setUrl(url);

        launchCashier(context, param, request, listener);
    }
}
