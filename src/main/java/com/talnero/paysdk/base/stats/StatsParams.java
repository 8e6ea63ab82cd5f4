/*
 * Collects event fields into one map by chained calls; numbers are stored as decimal strings, e.g.
 * startTime(1500) puts "1500".
 */
package com.talnero.paysdk.base.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameters of a tracked event.
 */
public class StatsParams {
    private final Map<String, String> params = new HashMap<>();

    public StatsParams put(String key, String value) {
        // A repeated key replaces the earlier value.
        params.put(key, value);
        return this;
    }

    public StatsParams merchantId(String merchantId) {
        return put("merchantId", merchantId);
    }

    public StatsParams setOrderId(String orderId) {
        return put("orderId", orderId);
    }

    public StatsParams startTime(long time) {
        return put("startTime", String.valueOf(time));
    }

    public StatsParams setDuration(long duration) {
        return put("duration", String.valueOf(duration));
    }

    public Map<String, String> build() {
        // Returns the live map, so later puts still change it.
        return params;
    }
}
