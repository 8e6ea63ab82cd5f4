package com.renvonia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the SDK wrappers that AppActivity creates. init keeps the context, which is the
 * activity that started the wrappers.
 */
public class SDKClass {
    private Context context;

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return (Activity) context;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
