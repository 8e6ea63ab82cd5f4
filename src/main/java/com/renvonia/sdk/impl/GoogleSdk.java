/*
 * Runs Google sign-in for JavaScript. On success the login callback gets {"access_token","openid"}
 * taken from the account; when the sign-in result holds an exception it gets
 * {"code":-1,"err":...}. init builds the static signInClient from a fixed client id. login then
 * either reuses a cached account or starts the sign-in activity and waits for onActivityResult
 * with its request code. The static helpers turn the returned Intent into a finished task that
 * holds either the account or an exception, and onActivityResult unwraps it.
 */
package com.renvonia.sdk.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.c;
import com.google.android.gms.auth.api.signin.d;
import com.google.android.gms.auth.api.signin.internal.n;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.b;
import com.google.android.gms.common.api.j;
import com.google.android.gms.common.internal.r;
import com.google.android.gms.f.ac;
import com.google.android.gms.f.h;
import com.google.android.gms.f.k;
import com.renvonia.sdk.SDKClass;
import com.renvonia.sdk.util.SdkConstants;
import com.renvonia.sdk.util.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSdk extends SDKClass {

    /**
     * Taken once when the class loads, so onActivityResult can pick out its own results from the
     * others it receives.
     */
    private static int requestCode = SdkConstants.nextRequestCode();
    /**
     * Static, so all instances share it and each init that reaches getClient replaces it. login
     * uses it without a check and depends on init having set it.
     */
    private static c signInClient;
    final String logTag = "GoogleSdk";

    private String cbKey;
    private String callbackName;

    private boolean enabled = true;

    public GoogleSdk() {

    }

    @Override
    public void init(Context context) {
        super.init(context);
        String googleClientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
        // With an empty id, enabled stays false and every login returns false without reading its
        // params.
        if (googleClientId.isEmpty()) {
            enabled = false;
            return;
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.f)
                .a(googleClientId)
                .b()
                .d();
        signInClient = getClient(context, gso);
    }

    public boolean login(JSONObject params) throws JSONException {
        if (!enabled) {
            return false;
        }
        this.cbKey = params.getString("cbkey");
        this.callbackName = params.getString("callback");

        GoogleSignInAccount account = getLastSignedInAccount(getContext());
        // A cached account is reused only when it is non-null and j() is false. Otherwise the
        // sign-in intent starts, and the answer comes later in onActivityResult.
        if (account != null && !account.j()) {
            Log.d(logTag, "get last signed in account");
            onLoginResp(account);
        } else {
            Intent intent = signInClient.a();
            getActivity().startActivityForResult(intent, requestCode);
        }
        return true;
    }

    @Override
    public void onActivityResult(int request_code, int result_code, Intent data) {
        if (request_code == requestCode) {
            h<GoogleSignInAccount> task = getSignInResultTask(data);
            try {
                // a(b.class) rethrows a stored b, which the catch below handles. A null account,
                // or one with j() true, is only logged, and JavaScript gets no answer.
                GoogleSignInAccount account = task.a(b.class);
                if (account != null && !account.j()) {
                    onLoginResp(account);
                } else {
                    Log.w(logTag, "signInResult: null account or expired");
                }

            } catch (b e) {
                Log.w(logTag, "signInResult:failed code=" + e.a());
                e.printStackTrace();
                try {
                    JSONObject resp = new JSONObject();
                    resp.put("code", -1);
                    // For example, an exception whose a() is 7 gives the err "Login failed (7)".
                    resp.put("err", String.format("Login failed (%d)", e.a()));
                    SdkUtils.callJsCallback(callbackName, cbKey, resp.toString());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    private void onLoginResp(GoogleSignInAccount account) {
        Log.d(logTag, account.m());
        String access_token = account.b();
        String openid = account.a();
        try {
            JSONObject resp = new JSONObject();
            resp.put("access_token", access_token);
            resp.put("openid", openid);
            SdkUtils.callJsCallback(callbackName, cbKey, resp.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return n.a(context).b();
    }

    public static c getClient(Context context, GoogleSignInOptions options) {
        return new c(context, r.a(options));
    }

    public static b toApiException(Status status) {
        if (status.c()) {
            return new j(status);
        }
        return new b(status);
    }

    /**
     * If no result can be read from data, the task fails with Status.c_3. If the result's status
     * fails d() or has no account, the task fails with that status. Otherwise the task holds the
     * account.
     */
    public static h<GoogleSignInAccount> getSignInResultTask(Intent data) {
        d result = com.google.android.gms.auth.api.signin.internal.j.a(data);
        if (result == null) {
            return forException(toApiException(Status.c_3));
        }

        if (!result.b().d() || result.a() == null) {
            return forException(toApiException(result.b()));
        }

        return k.a(result.a());
    }

    /**
     * Returns a task that is already failed, so callers unwrap success and failure the same way
     * through a(b.class).
     */
    public static <TResult> h<TResult> forException(Exception exception) {
        ac<TResult> taskCompletionSource = new ac<>();
        taskCompletionSource.a(exception);
        return taskCompletionSource;
    }
}
