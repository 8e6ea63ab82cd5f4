package com.talnero.paysdk.base.config;

/**
 * The servers that the SDK calls; AppConfig keeps a url for each.
 */
public enum UrlKey {
    GateWay,
    CashierUrl
}
