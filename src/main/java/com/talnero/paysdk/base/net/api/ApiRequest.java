/*
 * Base class for one API call: a subclass supplies the path and result type, and the constructor
 * fills in default params and 15-second timeouts. RestClient reads the URL, method, headers,
 * params and timeouts from it, and parseResponse turns response JSON into the result type. send
 * runs the call on a RequestTask and routes success or error to the protected hooks and to the
 * ResultHandler set by setListener. getHeaders and getParams return the live maps, so changes made
 * through them, putParam or putHeader reach the next send.
 */
package com.talnero.paysdk.base.net.api;

import android.content.Context;
import android.os.Build;

import com.talnero.common.context.AppContext;
import com.talnero.common.utils.TaskHelper;
import com.talnero.common.utils.Utils;
import com.talnero.paysdk.base.config.AppConfig;
import com.talnero.paysdk.base.config.UrlKey;
import com.talnero.paysdk.base.net.RestException;
import com.talnero.paysdk.base.task.RequestTask;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest<T extends RestResult> {
    private final int defaultConnectTimeout = 15000;
    private final int defaultReadTimeout = 15000;
    private final int defaultRetryCount = 1;
    private int apiVersion = 1;
    private int connectTimeout;
    private Map<String, String> headers = new HashMap();// 头部信息
    protected ResultHandler listener;
    private String method = "GET";
    private Map<String, Object> params = new HashMap();
    private int readTimeout;
    private Class<T> responseClass;
    /**
     * Filled in the constructor from the subclass's type argument; parseResponse builds its result
     * from responseClass, not from this.
     */
    protected Type responseType;
    /**
     * The task from the latest send; a new send cancels it before starting another.
     */
    private RequestTask task;

    public abstract String getPath();

    /**
     * With args null the no-arg constructor is used, otherwise the public constructor matching
     * parameterTypes. Any exception, such as a missing or inaccessible constructor, is swallowed
     * and null is returned, and a null cls also gives null.
     */
    public static Object newInstance(Class<?> cls, Object[] args, Class<?>... parameterTypes) {
        Object obj = null;
        if (cls == null) {
            return null;
        }
        try {
            obj = args == null ? cls.newInstance() : cls.getConstructor(parameterTypes).newInstance(args);
        } catch (Exception e) {
        }
        return obj;
    }


    public ApiRequest(Class<T> responseClass) {
        this.responseClass = responseClass;
        addDefaultParams();
        setConnectTimeout(defaultConnectTimeout);
        setReadTimeout(defaultReadTimeout);
        // The runtime class's direct superclass must carry a type argument, as in class X extends
        // ApiRequest<R> or an anonymous new ApiRequest<R>(R.class) {...}, which gives R here; with
        // a raw extends, getGenericSuperclass returns a Class and the cast throws
        // ClassCastException.
        this.responseType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * Runs from the constructor, before any subclass field is set; apiVersion is already 1 here
     * because ApiRequest's field initializers run before its constructor body. Every value is
     * stored as a string, for example api_version "1".
     */
    private void addDefaultParams() {
        Context context = AppContext.get();
        int screenWidth = Utils.getScreenWidth(context);
        int screenHeight = Utils.getScreenHeight(context);
        putParam("api_version", "" + this.apiVersion);
        this.params.put("os_type", "android");
        this.params.put("os_version", "" + Build.VERSION.SDK_INT);
        this.params.put("app_version", "" + Utils.getAppVersion(AppContext.get()));
        this.params.put("sdk_version", "10169");
        this.params.put("screen_width", "" + screenWidth);
        this.params.put("screen_height", "" + screenHeight);
    }

    /**
     * 将JSONObject中的值转换为JavaBean对象
     */
    public T parseResponse(JSONObject json) throws JSONException {
        // responseClass needs a no-arg constructor that newInstance can reach. Otherwise
        // restResult is null.
        RestResult restResult = (RestResult) newInstance(this.responseClass, null);
        // If parsing throws, the JSON is replaced with a fixed body carrying bizCode "10004" and
        // the same object is parsed again, so the caller still gets a result; an exception from
        // that second parse propagates.
        try {
            restResult.parse(json);
            return (T)restResult;
        } catch (Exception e) {
            e.printStackTrace();
            json = new JSONObject("{\"bizCode\":\"10004\",\"message\":\"The format of data is error.\"}");
            restResult.parse(json);
            return (T)restResult;
        }
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public void setListener(ResultHandler resultHandler) {
        if (resultHandler != null) {
            resultHandler.setRequest(this);
        }
        this.listener = resultHandler;
    }

    public String getFullUrl() {
        return getUrl();
    }

    /**
     * The base URL for getBaseType and the path are joined with no separator added, so the slash
     * must come from one of them.
     */
    public String getUrl() {
        return AppConfig.getUrl(getBaseType()) + getPath();
    }

    protected UrlKey getBaseType() {
        return UrlKey.GateWay;
    }

    public Map<String, Object> getParams() {
        return this.params;
    }

    public String getMethod() {
        return this.method;
    }

    /**
     * A null value is stored as "", so the key is still sent, with an empty value.
     */
    public void putParam(String key, Object value) {
        if (value == null) {
            this.params.put(key, "");
        } else {
            this.params.put(key, value);
        }
    }

    public void putHeader(String key, String value) {
        this.headers.put(key, value);
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public int getReadTimeout() {
        return this.readTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void send(Context context) {
        if (this.task != null) {
            this.task.cancel(true);
        }
        this.task = new RequestTask(context, this) {
            @Override
            protected void onSuccess(Context context, RestResult restResult) {
                if (ApiRequest.this.listener != null) {
                    ApiRequest.this.listener.onSuccess(context, restResult);
                }
            }

            @Override
            protected boolean onError(Exception exception, Context context, RestResult restResult) {
                // Errors that are not RestExceptions, null included, are routed by result code:
                // "0011" calls onDealError and reports HasDealErr, any other non-null code calls
                // onFailure, and a null result or code calls no hook. A RestException calls
                // onTimeout for 10008 and onNoNetwork for 10007; any other code, such as 10005 or
                // 404, calls no hook. The listener's onError decides the return value, which is
                // false when there is no listener.
                ErrorAction errorAction = ErrorAction.None;
                if (exception == null || !(exception instanceof RestException)) {
                    if (!(restResult == null || restResult.getCode() == null)) {
                        if (restResult.getCode().equals("0011")) {
                            errorAction = ErrorAction.HasDealErr;
                            ApiRequest.this.onDealError(exception, context, restResult);
                        } else {
                            ApiRequest.this.onFailure(exception, context, restResult);
                        }
                    }
                } else if (((RestException) exception).errorCode == 10008) {
                    ApiRequest.this.onTimeout(exception, context, restResult);
                } else if (((RestException) exception).errorCode == 10007) {
                    ApiRequest.this.onNoNetwork(exception, context, restResult);
                }
                if (ApiRequest.this.listener != null) {
                    return ApiRequest.this.listener.onError(exception, context, restResult, errorAction);
                }
                return false;
            }
        };
        TaskHelper.exec(this.task);
    }

    /**
     * The four hooks below are protected so a subclass can replace the default behaviour, which
     * forwards to the listener when one is set.
     */
    protected void onNoNetwork(Exception exception, Context context, RestResult restResult) {
        if (this.listener != null) {
            this.listener.onNoNetwork(exception, context, restResult);
        }
    }

    protected void onFailure(Exception exception, Context context, RestResult restResult) {
        if (this.listener != null) {
            this.listener.onFailure(exception, context, restResult);
        }
    }

    protected void onTimeout(Exception exception, Context context, RestResult restResult) {
        if (this.listener != null) {
            this.listener.onTimeout(exception, context, restResult);
        }
    }

    protected void onDealError(Exception exception, Context context, RestResult restResult) {
        if (this.listener != null) {
            this.listener.onDealError(exception, context, restResult);
        }
    }
}
