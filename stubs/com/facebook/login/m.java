/*
 * Login is one Intent whose extras supply the token, while the real manager goes through the
 * Facebook app or a browser.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.a_2;
import com.facebook.g;
import com.facebook.internal.i;

import java.util.ArrayList;
import java.util.Collection;

/** Stand-in for Facebook's login manager. */
public final class m {
    public static final int REQUEST_CODE = 64206;
    private static final m INSTANCE = new m();

    private final i<Collection<String>, o> dialog = new i<Collection<String>, o>(null, REQUEST_CODE) {
        @Override
        protected Intent intent(Collection<String> permissions) {
            return new Intent("com.facebook.stub.LOGIN")
                    .putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        }

        @Override
        protected o result(Intent data) {
            if (data == null || data.getStringExtra("access_token") == null) {
                return null;
            }
            a_2.a(new a_2(data.getStringExtra("access_token"), data.getStringExtra("user_id"),
                    data.getLongExtra("expires", Long.MAX_VALUE)));
            return new o(a_2.a());
        }
    };

    public static m a() {
        return INSTANCE;
    }

    public void a(com.facebook.e callbackManager, g<o> callback) {
        dialog.a(callbackManager, callback);
    }

    public void a(Activity activity, Collection<String> permissions) {
        dialog.show(activity, permissions);
    }
}
