package com.talnero.paysdk.base.config;

import com.talnero.paysdk.pay.PayListener;

import java.util.EnumMap;
import java.util.Map;

/**
 * The SDK's settings: its build type, the url of each server and the PayListener.
 */
public class AppConfig {
    private static String buildType;
    private static PayListener payListener;
    private static final Map<UrlKey, String> urls = new EnumMap<>(UrlKey.class);

    static {
        urls.put(UrlKey.GateWay, "https://payments.example/api");
        urls.put(UrlKey.CashierUrl, "https://payments.example/paySDK/cashier");
    }

    public static void setBuildType(String type) {
        buildType = type;
    }

    public static String getBuildType() {
        return buildType;
    }

    public static boolean isRelease() {
        return "release".equals(buildType);
    }

    public static String getUrl(UrlKey key) {
        return urls.get(key);
    }

    /**
     * Points a server at another url, e.g. one on this machine.
     */
    public static void setUrl(UrlKey key, String url) {
        urls.put(key, url);
    }

    public static void setPayListener(PayListener listener) {
        payListener = listener;
    }

    public static PayListener getPayListener() {
        return payListener;
    }
}
