/*
 * The request is one Intent, and results hold only recipient ids, while the real dialog also
 * returns the request id.
 */
package com.facebook.share.c;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.i;
import com.facebook.share.b.c;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for Facebook's game request dialog. */
public class a_2 extends i<c, a_2.a_3> {
    public static final int REQUEST_CODE = 64208;

    public a_2(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    public static final class a_3 {
        private final List<String> ids = new ArrayList<String>();

        public List<String> a() {
            return ids;
        }
    }

    @Override
    protected Intent intent(c content) {
        return new Intent("com.facebook.stub.GAME_REQUEST").putExtra("title", content.title)
                .putExtra("message", content.message).putExtra("data", content.data)
                .putStringArrayListExtra("recipients", content.recipients == null ? null
                        : new ArrayList<String>(content.recipients));
    }

    @Override
    @SuppressWarnings("deprecation")
    protected a_3 result(Intent data) {
        a_3 result = new a_3();
        Object raw = data == null || data.getExtras() == null ? null
                : data.getExtras().get("request_recipients");
        if (raw instanceof String[]) {
            raw = Arrays.asList((String[]) raw);
        }
        if (raw instanceof List) {
            for (Object id : (List<?>) raw) {
                result.ids.add((String) id);
            }
        }
        return result;
    }
}
