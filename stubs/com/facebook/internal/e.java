/*
 * Has no static-callback fallback, which the real manager has.
 */
package com.facebook.internal;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Facebook's callback manager. */
public class e implements com.facebook.e {
    final Map<Integer, i<?, ?>> handlers = new HashMap<Integer, i<?, ?>>();

    @Override
    public boolean a(int requestCode, int resultCode, Intent data) {
        i<?, ?> handler = handlers.get(requestCode);
        if (handler != null) {
            handler.handle(resultCode, data);
        }
        return handler != null;
    }
}
