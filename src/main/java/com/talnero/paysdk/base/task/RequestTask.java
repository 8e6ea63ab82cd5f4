package com.talnero.paysdk.base.task;

import android.content.Context;
import android.os.AsyncTask;

import com.talnero.paysdk.base.net.RestClient;
import com.talnero.paysdk.base.net.RestException;
import com.talnero.paysdk.base.net.api.ApiRequest;
import com.talnero.paysdk.base.net.api.RestResult;

import org.json.JSONException;

/**
 * Sends a request off the main thread and reports back on it: onSuccess for bizCode "0000",
 * onError with the result for any other code, onError with the exception for a failed request.
 */
public abstract class RequestTask extends AsyncTask<Void, Void, Object> {
    private final Context context;
    private final ApiRequest request;

    public RequestTask(Context context, ApiRequest request) {
        this.context = context;
        this.request = request;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        try {
            return request.parseResponse(new RestClient().execute(request).getJson());
        } catch (RestException e) {
            return e;
        } catch (JSONException e) {
            return new RestException(10004, e);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof RestException) {
            onError((RestException) result, context, null);
        } else if ("0000".equals(((RestResult) result).getCode())) {
            onSuccess(context, (RestResult) result);
        } else {
            onError(null, context, (RestResult) result);
        }
    }

    protected abstract void onSuccess(Context context, RestResult restResult);

    protected abstract boolean onError(Exception exception, Context context, RestResult restResult);
}
