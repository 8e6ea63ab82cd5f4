package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Hands the scripts that SdkUtils.evalJs is given to the game's JavaScript engine, on the UI
 * thread.
 */
public class JsHandler {
    final AppActivity outer;

    JsHandler(AppActivity activity) {
        this.outer = activity;
    }

    public void evalString(final String js) {
        outer.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }
}
