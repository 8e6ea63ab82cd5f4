package com.talnero.paysdk.base.net.api;

/**
 * Passed to ResultHandler.onError to say how far an error was already handled.
 */
public enum ErrorAction {
    None,         //未处理
    HasDealErr,   //已经处理过
    Exit          //退出
    ;
}
