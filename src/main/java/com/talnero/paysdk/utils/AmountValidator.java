package com.talnero.paysdk.utils;

import java.math.BigDecimal;
import java.util.regex.Pattern;

public class AmountValidator {
    private static final Pattern AMOUNT = Pattern.compile("\\d+(\\.\\d{1,2})?");

    /**
     * A number greater than 0 with at most 2 decimals, e.g. "10", "10.5" or "10.25".
     */
    public static boolean isValid(String amount) {
        return amount != null && AMOUNT.matcher(amount).matches() && new BigDecimal(amount).signum() > 0;
    }
}
