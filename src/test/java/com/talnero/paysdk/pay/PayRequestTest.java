/*
 * Checks PayRequest.Builder validation, both when it throws and in a release build, where failures
 * are only toasted, and PayRequest's JSON reading and writing. check() builds from params and
 * turns an IllegalArgumentException into its message, or "ok" when the build succeeds. The test
 * also shows that the merchant id and a snapshot of the params reach PrefsStore as soon as they
 * are given.
 */
package com.talnero.paysdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talnero.paysdk.base.config.AppConfig;
import com.talnero.paysdk.base.store.PrefsStore;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayRequestTest {
    /**
     * Each required key with a valid value and the message given when it is the first one missing.
     */
    private static final String[][] REQUIRED = {{"merchantId", "m1", "merchantId is not present or empty"},
            {"orderId", "o1", "orderId is not present or empty"}, {"totalAmount", "10", "totalAmount is not present or empty"},
            {"currency", "USD", "currency is not present"}, {"subject", "", "subject is not present"},
            {"custId", "c1", "custId is not present"}, {"token", "t1", "token is not present"},
            {"countryCode", "US", "countryCode is not present"}};
    /**
     * Keeps insertion order, which the toString and JSON snapshot checks compare against.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        // Resets the shared SDK state and starts a fresh AppActivity.
        PayServiceTest.startApp();
    }

    private String check() {
        try {
            new PayRequest.Builder().setParams(params).build();
            return "ok";
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }
    }

    private void fill() {
        for (String[] key : REQUIRED) {
            params.put(key[0], key[1]);
        }
    }

    @Test
    public void validationReportsTheFirstFailureInOrder() {
        // An empty map is rejected as a whole before any key is checked.
        assertEquals("Invalid request params", check());
        // A key outside REQUIRED makes the map non-empty, so the per-key checks run.
        params.put("mail", "a@example.com");
        // Each round expects the message of the first key still missing and then adds it, so the
        // keys are checked in REQUIRED's order.
        for (String[] key : REQUIRED) {
            assertEquals(key[2], check());
            params.put(key[0], key[1]);
        }
        // The first three keys are rejected when empty; subject only has to be present.
        assertEquals("an empty subject passes", "ok", check());
        // Zero, negative, three-decimal and non-numeric amounts share one message; whole numbers
        // and one or two decimals pass.
        for (String amount : Arrays.asList("0", "-1", "1.234", "x")) {
            params.put("totalAmount", amount);
            assertEquals(amount, "The amount is invalid. It must be greater than 0 and only supports numbers up to 2 decimals.", check());
        }
        for (String amount : Arrays.asList("10", "10.5", "10.25")) {
            params.put("totalAmount", amount);
            assertEquals(amount, "ok", check());
        }
        // payValidDuration must parse as an integer.
        params.put("payValidDuration", "abc");
        assertEquals("The format timeoutInSeconds must be an integer.", check());
        params.remove("payValidDuration");
        // A missing build type is only reported once every param is valid.
        AppConfig.setBuildType(null);
        assertEquals("You must set the buildType by SPConfigManager.setBuildType or pass the valid value by SPPayService.init.", check());
    }

    @Test
    public void aReleaseBuildOnlyToastsItsFailures() {
        // In a release build the same failures still build a request; the toast count includes
        // every toast shown so far in this test.
        AppConfig.setBuildType("release");
        fill();
        params.put("payValidDuration", "abc");
        assertEquals("ok", check());
        assertEquals(2, ShadowToast.shownToastCount());
        // "0" parses but gets its own message about being greater than 0.
        params.put("payValidDuration", "0");
        check();
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("The value of timeoutInSeconds must be an integer greater than 0.", ShadowToast.getTextOfLatestToast());
        // Even a missing required key only toasts in release.
        params.remove("token");
        assertEquals("ok", check());
        assertEquals("token is not present", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fromJsonAndTheRequestsForms() {
        // An empty string, bad JSON, an empty object, an array and a zero amount all give null.
        for (String json : Arrays.asList("", "{bad", "{}", "[1]", PayServiceTest.ORDER.replace("9.99", "0"))) {
            assertNull(json, PayRequest.fromJson(json));
        }
        PayRequest request = PayRequest.fromJson(PayServiceTest.ORDER);
        // The order key joins merchantId and orderId with "_".
        assertEquals("m1_o1", request.getOrderKey());
        // A numeric totalAmount is accepted and read back as the string "9.99".
        assertEquals("9.99", PayRequest.fromJson(PayServiceTest.ORDER.replace("\"9.99\"", "9.99")).getTotalAmount());
        // toJson gives back the same data that was read.
        assertEquals(PayRequest.parseJsonToMap(PayServiceTest.ORDER), PayRequest.parseJsonToMap(request.toJson()));

        AppConfig.setBuildType("release");
        // A release build accepts a request with only orderId; toString prints each entry as
        // "[key, value], " and the missing merchant shows as "null" in the key.
        params.put("orderId", "o1");
        PayRequest one = new PayRequest.Builder().setParams(params).build();
        assertEquals("[orderId, o1], ", one.toString());
        assertEquals("null_o1", one.getOrderKey());

        // parseJsonToMap keeps a JSON null as JSONObject.NULL and turns nested arrays and objects
        // into lists and maps.
        Map<String, Object> map = PayRequest.parseJsonToMap("{\"a\":[1,{\"b\":null}],\"c\":{\"d\":\"e\"}}");
        assertEquals(Arrays.asList(1, Collections.singletonMap("b", JSONObject.NULL)), map.get("a"));
        assertEquals(Collections.singletonMap("d", "e"), map.get("c"));
    }

    @Test
    public void theMerchantIdAndTheSnapshotAreStoredBeforeValidation() {
        // setMerchantId stores the id at once, with no build called.
        new PayRequest.Builder().setMerchantId("m9");
        assertEquals("m9", PrefsStore.getString("key_merchant_id"));
        params.put("orderId", "o9");
        // The params are stored as a JSON snapshot even though validation fails.
        check();
        assertEquals("{\"orderId\":\"o9\"}", PrefsStore.getString("key_merchant_param"));
    }
}
