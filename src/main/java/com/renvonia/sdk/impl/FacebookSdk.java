/*
 * Connects JavaScript requests to the Facebook SDK for login, two-step friend invitations, link
 * and photo sharing, a friend-list request and event logging. Each reply goes through
 * SdkUtils.callJsCallback, using the "callback" template and "cbkey" from the request. init must
 * run first, because it creates callbackManager, appEventsLogger and the login handler. The host
 * must also pass activity results to onActivityResult, since that is how the handlers registered
 * on callbackManager get their outcomes. Share outcomes come back as {"shareResult":n}, where 0
 * means success, -1 cancel and -2 error.
 */
package com.renvonia.sdk.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.a.g;
import com.facebook.e;
import com.facebook.i;
import com.facebook.login.m;
import com.facebook.login.o;
import com.facebook.p;
import com.facebook.share.b.c;
import com.facebook.share.b.f;
import com.facebook.share.b.u;
import com.facebook.share.b.v;
import com.facebook.share.c.a_2;
import com.facebook.share.c.b;
import com.renvonia.sdk.SDKClass;
import com.renvonia.sdk.util.SdkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSdk extends SDKClass {
    /**
     * Created in init and shared by the login handler and every share and invite handler.
     * onActivityResult passes each result to it, so nothing can be answered before init has run.
     */
    private e callbackManager;
    /**
     * Built from the current activity on the first invite or sendInvitation call and then kept.
     * Each of those methods registers its own handler on it before passing content.
     */
    private a_2 shareDialog = null;

    /**
     * Every login call overwrites this pair. A null loginCallback means no login is waiting, while
     * loginCbKey keeps its last value.
     */
    private String loginCallback;
    private String loginCbKey;

    /**
     * trackEvent renames an eventName equal to purchaseEvent to fb_mobile_purchase. Any other name
     * passes through unchanged.
     */
    private static String purchaseEvent = "af_purchase";
    private static String registrationEvent = "af_complete_registration";

    private Context appContext = null;
    private g appEventsLogger = null;

    /**
     * init calls this each time it runs, so repeating init replaces the manager that
     * onActivityResult forwards to.
     */
    public static e createCallbackManager() {
        return new com.facebook.internal.e();
    }

    @Override
    public void init(Context context) {
        super.init(context);
        appContext = context;
        callbackManager = createCallbackManager();
        appEventsLogger = g.a(appContext);
        // One handler serves every login result: a() is the cancel path, a(i) the error path and
        // a(o) the success path.
        m.a().a(callbackManager, new com.facebook.g<o>() {
            @Override
            public void a() {
                Log.d("FACEBOOK", "CANCEL");
                answerLoginFailure("Login cancelled");
            }

            @Override
            public void a(i error) {
                Log.d("FACEBOOK", "ERROR:" + error.toString());
                answerLoginFailure("Login failed (" + error.getMessage() + ")");
            }

            @Override
            public void a(o loginResult) {
                com.facebook.a_2 accessToken = loginResult.a();
                // These go out under the same access_token and openid keys that login uses when it
                // answers from a stored token.
                String access_token = accessToken.d();
                String openid = accessToken.m();
                Log.d("FACEBOOK", "Login successful");

                // loginCallback is cleared after the first answer, here or in answerLoginFailure, so
                // one login call is answered once and later results are only logged.
                if (loginCallback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("access_token", access_token);
                        jsonObject.put("openid", openid);
                        Log.d("FACEBOOK", "登录成功" + jsonObject.toString());
                        SdkUtils.callJsCallback(loginCallback, loginCbKey, jsonObject.toString());
                    } catch (Exception e) {
                    }

                    loginCallback = null;
                }
            }
        });
    }

    /** Answers a waiting login in GoogleSdk's failure shape, {"code":-1,"err":err}. */
    private void answerLoginFailure(String err) {
        if (loginCallback != null) {
            try {
                JSONObject resp = new JSONObject();
                resp.put("code", -1);
                resp.put("err", err);
                SdkUtils.callJsCallback(loginCallback, loginCbKey, resp.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is cleared even when building or sending the reply threw, so a failed reply is
            // never retried.
            loginCallback = null;
        }
    }

    /**
     * Saves the callback pair, then either answers at once from a usable stored token or starts a
     * public_profile login whose outcome reaches the handler set up in init. A missing cbkey or
     * callback throws JSONException. A missing callback throws only after loginCbKey has already
     * been replaced.
     */
    public boolean login(JSONObject jsonObject) throws JSONException {
        this.loginCbKey = jsonObject.getString("cbkey");
        this.loginCallback = jsonObject.getString("callback");
        com.facebook.a_2 accessToken = com.facebook.a_2.a();
        // A token is used only when a() is non-null and n() is false. Unlike the handler in init,
        // this branch answers without resetting loginCallback.
        if (accessToken != null && !accessToken.n()) {
            String access_token = accessToken.d();
            String openid = accessToken.m();
            JSONObject resultJson = null;
            try {
                resultJson = new JSONObject();
                resultJson.put("access_token", access_token);
                resultJson.put("openid", openid);
                Log.d("FACEBOOK", "登录成功" + resultJson.toString());
                SdkUtils.callJsCallback(loginCallback, loginCbKey, resultJson.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reached when there is no stored token or it has expired; the outcome comes later
            // through onActivityResult to the handler registered in init.
            m.a().a(getActivity(), Arrays.asList("public_profile"));
        }
        return true;
    }

    /**
     * Second step of invite, given the ids returned by the first step. It shows a request carrying
     * title, content and those ids, and reports 0, -1 or -2 to the request's own callback.
     */
    private void sendInvitation(List<String> ids, JSONObject jsonObject) {
        String title = null;
        String content = null;
        String callback = null;
        String cbKey = null;
        // All keys are read in one try, so the first missing key skips the rest. With "url"
        // absent, the four values are already set and the request still goes out. With "cbkey"
        // absent, all four stay null and callJsCallback returns without calling JavaScript.
        try {
            cbKey = jsonObject.getString("cbkey");
            callback = jsonObject.getString("callback");
            title = jsonObject.getString("title");
            content = jsonObject.getString("content");
            jsonObject.getString("url");
            if (!jsonObject.isNull("pic")) {
                jsonObject.getString("pic");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A login is started when there is no token, but the method does not wait for it.
        if (com.facebook.a_2.a() == null) {
            m.a().a(getActivity(), Arrays.asList("public_profile"));
        }
        c requestContent = new c.b()
                .c(title)
                .a(content)
                .a(ids)
                .b("")
                .a();
        if (shareDialog == null) {
            shareDialog = new a_2(getActivity());
        }

        final String _callback = callback;
        final String _cb_key = cbKey;
        shareDialog.a(callbackManager, new com.facebook.g<a_2.a_3>() {
            @Override
            public void a() {
                SdkUtils.callJsCallback(_callback, _cb_key, SdkUtils.buildShareResult(-1));
            }

            @Override
            public void a(i error) {
                SdkUtils.callJsCallback(_callback, _cb_key, SdkUtils.buildShareResult(-2));
            }

            @Override
            public void a(a_2.a_3 result) {
                //邀请成功
                SdkUtils.callJsCallback(_callback, _cb_key, SdkUtils.buildShareResult(0));
            }
        });

        shareDialog.a(requestContent);
    }

    /**
     * First step of the invitation: it shows content with only title and content, and its success
     * handler passes the returned ids and the same jsonObject to sendInvitation. Cancel and error
     * here are only logged, so JavaScript hears back only if the second step runs.
     */
    public boolean invite(final JSONObject jsonObject) {
        if (this.shareDialog == null) {
            this.shareDialog = new a_2(getActivity());
        }

        shareDialog.a(callbackManager, new com.facebook.g<a_2.a_3>() {
            @Override
            public void a() {
                Log.d("Facebook", "select friend canceled");
            }

            @Override
            public void a(i error) {
                error.printStackTrace();
            }

            @Override
            public void a(a_2.a_3 result) {
                List<String> ids = result.a();
                sendInvitation(ids, jsonObject);
            }
        });

        // Both values are read in one try, so a missing "title" leaves content null as well; the
        // request is shown either way.
        String title = null;
        String content = null;
        try {
            title = jsonObject.getString("title");
            content = jsonObject.getString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        c requestContent = new c.b()
                .c(title)
                .a(content)
                .a();

        shareDialog.a(requestContent);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to callbackManager whatever its requestCode. Before init this field is
        // null, so the call throws NullPointerException.
        this.callbackManager.a(requestCode, resultCode, data);
    }

    /**
     * optString and optInt give "" or 0 for missing keys instead of throwing. A missing cbkey
     * therefore becomes "", not null, and the callback still reaches JavaScript. Only type 2
     * shares the image at "pic"; any other type, including a missing one (0), shares "url".
     */
    public boolean share(JSONObject jsonObject) {
        String cbKey = jsonObject.optString("cbkey");
        String callback = jsonObject.optString("callback");
        String title = jsonObject.optString("title");
        String content = jsonObject.optString("content");
        jsonObject.optInt("platform");
        String url = jsonObject.optString("url");
        String pic = jsonObject.optString("pic");
        int messageType = jsonObject.optInt("type");

        if (com.facebook.a_2.a() == null) {
            m.a().a(getActivity(), Arrays.asList("public_profile"));
        }

        if (messageType == 2) {
            shareImage(pic, content, title, cbKey, callback);
        } else {
            shareText(content, title, url, cbKey, callback);
        }
        return true;
    }


    public void shareImage(String imgUrl, String quote, String title, final String cbKey, final String callback) {
        Log.d("FACEBOOK", "shareImage:" + imgUrl + "," + quote + "," + title);
        // If the check on v.class fails, the method returns after a warning and the JavaScript
        // callback is never answered.
        if (!com.facebook.share.c.b.a(v.class)) {
            Log.w("FACEBOOK", "无法进行图片分享");
            return;
        }
        Bitmap image = null;

        // imgUrl is read as a local file path. A missing file throws FileNotFoundException, which
        // is caught here, so image stays null and is still passed to the builder.
        try {
            File bitmapFile = new File(imgUrl);
            FileInputStream fileInput = new FileInputStream(bitmapFile);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            image = BitmapFactory.decodeStream(fileInput, null, options);
            fileInput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        u photo = new u.a_2()
                .a(image)
                .c();

        v photoContent = new v.a_2()
                .a(photo)
                .a();

        // A new object is made for each call, separate from the shareDialog field.
        com.facebook.internal.i<com.facebook.share.b.e, com.facebook.share.a_2.a> shareDialog = new b(getActivity());
        shareDialog.a(callbackManager, new com.facebook.g<com.facebook.share.a_2.a>() {
            @Override
            public void a() {
                SdkUtils.callJsCallback(callback, cbKey, SdkUtils.buildShareResult(-1));
            }

            @Override
            public void a(i error) {
                SdkUtils.callJsCallback(callback, cbKey, SdkUtils.buildShareResult(-2));
            }

            @Override
            public void a(com.facebook.share.a_2.a result) {
                //分享成功
                SdkUtils.callJsCallback(callback, cbKey, SdkUtils.buildShareResult(0));
            }
        });

        shareDialog.a(photoContent);
    }

    public void shareText(String quote, String title, String link, final String cbKey, final String callback) {
        Log.d("FACEBOOK", "shareText:" + quote + "|" + title + "|" + link);
        if (!com.facebook.share.c.b.a(com.facebook.share.b.g.class)) {
            Log.w("FACEBOOK", "无法进行链接分享");
            return;
        }
        // A missing url reaches this point as "" from share, and Uri.parse accepts it without
        // throwing.
        com.facebook.share.b.g content = new com.facebook.share.b.g.a_2()
                .a(Uri.parse(link))
                .f(title)
                .a(new f.a_2()
                        .a(quote)
                        .a())
                .a();


        com.facebook.internal.i<com.facebook.share.b.e, com.facebook.share.a_2.a> shareDialog = new b(getActivity());
        shareDialog.a(callbackManager, new com.facebook.g<com.facebook.share.a_2.a>() {
            @Override
            public void a() {
                SdkUtils.callJsCallback(callback, cbKey, SdkUtils.buildShareResult(-1));
            }

            @Override
            public void a(i error) {
                SdkUtils.callJsCallback(callback, cbKey, SdkUtils.buildShareResult(-2));
            }

            @Override
            public void a(com.facebook.share.a_2.a result) {
                //分享成功
                SdkUtils.callJsCallback(callback, cbKey, SdkUtils.buildShareResult(0));
            }
        });

        shareDialog.a(content);
    }

    /**
     * Uses the current token and a FriendListCallback for this object, then calls j(). jsonObject
     * is never read, and the method returns true without waiting.
     */
    public boolean getFriendList(JSONObject jsonObject) {
        p request = p.a(com.facebook.a_2.a(), new FriendListCallback(this));
        Bundle params = new Bundle();
        // Asks for up to 500 entries with only id, name and picture; FriendListCallback reads
        // nothing from the response, so JavaScript gets no data.
        params.putString("limit", "500");
        params.putString("fields", "id,name,picture");
        request.a(params);
        request.j();
        return true;
    }

    /**
     * For {"eventName":"af_purchase","eventValues":{"af_revenue":9.99,"item":"gem"}} this logs
     * fb_mobile_purchase with value 9.99 and a bundle of the strings "9.99" and "gem". Any other
     * name is logged as given. Exceptions are printed, and the result is always true.
     */
    public boolean trackEvent(JSONObject jsonObject) {
        String eventName = jsonObject.optString("eventName", null);
        JSONObject eventValues = jsonObject.optJSONObject("eventValues");
        try {
            // A missing eventName makes optString return null, so equals throws
            // NullPointerException, and the catch ends the call with nothing logged. A null
            // eventValues on the purchase path ends the same way.
            if (eventName.equals(purchaseEvent)) {
                double value = eventValues.optDouble("af_revenue", 0);
                appEventsLogger.a("fb_mobile_purchase", value, SdkUtils.jsonToBundle(eventValues));
            } else {
                if (eventName != null)
                    appEventsLogger.a(eventName, SdkUtils.jsonToBundle(eventValues));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
