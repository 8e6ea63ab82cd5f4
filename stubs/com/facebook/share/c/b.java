/*
 * a(Class) accepts link and photo content on any device, while the real check depends on what the
 * device has installed.
 */
package com.facebook.share.c;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.i;
import com.facebook.share.b.e;
import com.facebook.share.b.g;
import com.facebook.share.b.v;

/** Stand-in for Facebook's share dialog. */
public class b extends i<e, com.facebook.share.a_2.a> {
    public static final int REQUEST_CODE = 64207;

    public b(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    /** True for the kinds this stand-in shows: links and photos. */
    public static boolean a(Class<? extends e> type) {
        return type == g.class || type == v.class;
    }

    @Override
    protected Intent intent(e content) {
        Intent intent = new Intent("com.facebook.stub.SHARE");
        if (content instanceof g) {
            g link = (g) content;
            intent.putExtra("link", link.link == null ? null : link.link.toString())
                    .putExtra("title", link.title)
                    .putExtra("quote", link.quote == null ? null : link.quote.text);
        } else if (content instanceof v) {
            intent.putExtra("photo_count", ((v) content).photos.size());
        }
        return intent;
    }

    @Override
    protected com.facebook.share.a_2.a result(Intent data) {
        return new com.facebook.share.a_2.a(data == null ? null : data.getStringExtra("post_id"));
    }
}
