/*
 * Follows a pay call from AppActivity.callSdk through PayService to SPWebActivity and back to
 * JavaScript. Each pay starts the cashier with a PayTask held by PayManager under the id in the
 * "keyManager" extra. A result submitted for that id is run on the Cocos bridge with the callback
 * key, and the task is removed. startApp() clears the static state these steps share (bridge
 * scripts, tasks and the start throttle) and is reused by the other pay and web tests.
 */
package com.talnero.paysdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talnero.paysdk.base.config.AppConfig;
import com.talnero.paysdk.base.store.PrefsStore;
import com.talnero.paysdk.pay.manager.PayManager;
import com.talnero.paysdk.pay.manager.PayResultHelper;
import com.talnero.paysdk.pay.manager.PayTask;
import com.talnero.paysdk.result.PayResult;
import com.talnero.paysdk.web.SPWebActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayServiceTest {
    /**
     * A complete valid order plus an extra field; tests derive other orders from it by string
     * replacement.
     */
    public static final String ORDER = "{\"merchantId\":\"m1\",\"orderId\":\"o1\",\"totalAmount\":\"9.99\",\"currency\":\"USD\","
            + "\"subject\":\"Gems\",\"custId\":\"c1\",\"token\":\"t1\",\"countryCode\":\"US\",\"extra\":\"x1\"}";
    private AppActivity activity;
    private final List<String> events = new ArrayList<>();

    /**
     * Starts the app with no task and a throttle that lets the next start through, as on a device
     * that has run for a while; Robolectric restarts its clock for each test, the throttle's stamp
     * stays.
     */
    public static AppActivity startApp() throws Exception {
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        PayManager.getInstance().getTasks().clear();
        // lastClickTime is a private static, so it is reset through reflection.
        java.lang.reflect.Field lastClick = PayService.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Letting 3 s pass moves the clock past the 2 s start window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    public static boolean pay(String order) {
        // The callback format takes the callback key for its first %s and the result JSON for its
        // second; the return value tells whether the call was accepted.
        return AppActivity.callSdk("ShareitSdk", "pay", "{\"cbkey\":\"k1\",\"callback\":\"cc.onPay('%s','%s')\",\"order\":" + order + "}");
    }

    @Before
    public void setUp() throws Exception {
        activity = startApp();
        events.clear();
        // Records the event name joined to its "path" param, e.g. "VE_Click" with
        // "/Cashier/Start/0".
        PayService.setPayListener((context, name, params) -> events.add(name + params.get("path")));
    }

    @Test
    public void aPayCallOpensTheCashierAndItsResultReachesJavaScript() {
        assertTrue(pay(ORDER));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SPWebActivity.class.getName(), intent.getComponent().getClassName());
        // The intent's keyManager extra is the id of the task created for this order.
        PayTask task = PayManager.getInstance().getTask(intent.getIntExtra("keyManager", 0));
        assertEquals("o1", task.getRequest().getOrderId());

        PayResult result = new PayResult();
        result.setStatus(PayResult.Status.SUCCESS);
        result.setOrderId("o1");
        task.setResult(result);
        // Submitting for that task id; the run on the main looper then delivers the callback.
        PayResultHelper.submitResult(result, intent.getIntExtra("keyManager", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The result JSON holds status, orderId and errorCode 0, escaped inside the quoted
        // callback.
        assertEquals("[cc.onPay('k1','{\\\"status\\\":\\\"SUCCESS\\\",\\\"orderId\\\":\\\"o1\\\",\\\"errorCode\\\":0}')]",
                Cocos2dxJavascriptJavaBridge.scripts.toString());
        assertTrue(PayManager.getInstance().getTasks().isEmpty());
    }

    @Test
    public void anInvalidOrderStartsNothing() {
        // A missing token and an order given as a JSON string instead of an object are both
        // refused.
        assertFalse(pay(ORDER.replace("\"token\":\"t1\",", "")));
        assertFalse(pay("\"\""));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(events.isEmpty());
    }

    @Test
    public void startCashierThrottlesAndKeepsOnePendingTask() throws Exception {
        // The app start time is stored while startApp runs.
        assertTrue(PrefsStore.getLong("key_app_start_time") > 0);
        assertTrue(pay(ORDER));
        // A start fires two events; the second carries no path, so it ends in "null".
        assertEquals("[VE_Click/Cashier/Start/0, game_paymentstartnull]", events.toString());
        // key_merchant_id holds the order key "m1_o1", and the order id is stored on its own.
        assertEquals("m1_o1", PrefsStore.getString("key_merchant_id"));
        assertEquals("o1", PrefsStore.getString("key_merchant_order_id"));
        assertTrue(PrefsStore.getLong("key_pay_time") >= PrefsStore.getLong("key_app_start_time"));

        // o2 comes within the 2 s window and o3 while o1's task is still pending; both calls
        // return true, yet only o1's task remains and the stored order stays o1.
        assertTrue(pay(ORDER.replace("o1", "o2")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(pay(ORDER.replace("o1", "o3")));
        assertEquals("one start within 2 s, then one pending task", 1, PayManager.getInstance().getTasks().size());
        assertEquals("o1", PrefsStore.getString("key_merchant_order_id"));

        // 31 s passes the 30 s age after which old tasks are dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // A listener that throws does not stop the next start.
        PayService.setPayListener((context, name, params) -> {
            throw new IllegalStateException("listener fails");
        });
        assertTrue(pay(ORDER.replace("o1", "o4")));
        assertEquals("stale tasks cleared after 30 s", 1, PayManager.getInstance().getTasks().size());
        assertEquals("o4", PayManager.getInstance().getTasks().values().iterator().next().getRequest().getOrderId());
        // Only o1 and o4 started a screen.
        assertEquals(2, countStarted());
        AppConfig.setPayListener(null);
    }

    private int countStarted() {
        // Drains the queue of started activities, counting each.
        int count = 0;
        while (shadowOf(activity).getNextStartedActivity() != null) {
            count++;
        }
        return count;
    }
}
