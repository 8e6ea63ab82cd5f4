/*
 * show always starts intent(content) for a result, while the real dialog base may instead choose a
 * web dialog or another mode.
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.g;

/** Stand-in for Facebook's dialog base. */
public abstract class i<CONTENT, RESULT> {
    private final Activity activity;
    private final int requestCode;
    private g<RESULT> callback;

    protected i(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    protected abstract Intent intent(CONTENT content);

    protected abstract RESULT result(Intent data);

    public void a(com.facebook.e callbackManager, g<RESULT> callback) {
        this.callback = callback;
        ((e) callbackManager).handlers.put(requestCode, this);
    }

    public void a(CONTENT content) {
        show(activity, content);
    }

    public void show(Activity activity, CONTENT content) {
        activity.startActivityForResult(intent(content), requestCode);
    }

    /** OK is success (error if result(data) is null), CANCELED cancel, else error. */
    void handle(int resultCode, Intent data) {
        RESULT value = resultCode == Activity.RESULT_OK ? result(data) : null;
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.a();
        } else if (value == null) {
            callback.a(new com.facebook.i(resultCode == Activity.RESULT_OK ? "Unusable result data"
                    : "Result code " + resultCode));
        } else {
            callback.a(value);
        }
    }
}
