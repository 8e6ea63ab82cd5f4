/*
 * Sends HTTP requests over HttpURLConnection and turns them into parsed API results or coded
 * RestException failures. execute passes an ApiRequest to doExecute, which checks connectivity,
 * picks get or post from the request's method, encodes POST params as a form or JSON body, and
 * parses a 200 response into a RestResponse. get and post open one connection per call, apply the
 * timeouts and headers, build an HttpResponse and disconnect in finally. The static helpers keep
 * no state between calls.
 */
package com.talnero.paysdk.base.net;

import android.content.Context;
import android.util.Pair;

import com.talnero.common.context.AppContext;
import com.talnero.common.logger.Assert;
import com.talnero.common.logger.Logger;
import com.talnero.common.utils.Utils;
import com.talnero.common.utils.lang.StringUtils;
import com.talnero.net.NetworkUtils;
import com.talnero.net.http.HttpResponse;
import com.talnero.paysdk.base.net.api.ApiRequest;
import com.talnero.paysdk.base.net.api.RestResponse;
import com.talnero.paysdk.utils.ParamEncoder;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {
    public static HttpResponse get(String urllink, Map<String, String> headers, Map<String, ?> params, int connectTimeout, int readTimeout) throws IOException {
        StringBuilder stringBuilder = new StringBuilder(urllink);
        if (params != null && params.size() > 0) {
            if (!urllink.contains("?")) {
                stringBuilder.append("?");
            }
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (stringBuilder.toString().contains("=")) {
                    stringBuilder.append("&");
                }
                stringBuilder.append(entry.getKey());
                stringBuilder.append("=");
                stringBuilder.append(RestClient.urlEncode(String.valueOf(entry.getValue())));
            }
        }
        Logger.debug("HttpUtils", "get url -> " + stringBuilder.toString());
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(stringBuilder.toString()).openConnection();
        HttpResponse response;
        try {
            httpURLConnection.setConnectTimeout(connectTimeout);
            httpURLConnection.setReadTimeout(readTimeout);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setInstanceFollowRedirects(true);
            if (!(headers == null || headers.size() <= 0)) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // Because disconnect runs in finally before getContent is called below, any reading
            // from the connection has to happen in this constructor; the finally also disconnects
            // when the constructor throws.
            response = new HttpResponse(httpURLConnection);
        } finally {
            httpURLConnection.disconnect();
        }
        Logger.debug("HttpUtils", "response" + response.getContent());
        return response;
    }

    /**
     * Sends data as the request body with the given headers; with null data the request goes out
     * with no body written.
     */
    public static HttpResponse post(String url, Map<String, String> headers, byte[] data, int connectTimeout, int readTimeout) throws IOException {
        Logger.debug("HttpUtils", "post url -> " + url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();

        BufferedOutputStream bufferedOutputStream = null;
        HttpResponse response;
        try {
            httpURLConnection.setConnectTimeout(connectTimeout);
            httpURLConnection.setReadTimeout(readTimeout);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestMethod("POST");
            // A chunk length of 0 selects the default chunk size, so the body is streamed without
            // a Content-Length header.
            httpURLConnection.setChunkedStreamingMode(0);
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (data != null) {
                bufferedOutputStream = new BufferedOutputStream(httpURLConnection.getOutputStream());
                bufferedOutputStream.write(data);
                bufferedOutputStream.flush();
            }
            response = new HttpResponse(httpURLConnection);
        } finally {
            // The output stream is closed before the connection is disconnected, whether the write
            // succeeded or threw.
            Utils.closeQuietly(bufferedOutputStream);
            httpURLConnection.disconnect();
        }
        Logger.debug("HttpUtils", "response" + response.getContent());
        return response;
    }

    /**
     * Uses form encoding rules, so a space becomes "+" and "&" becomes "%26". UTF-8 must be
     * supported on every Java platform, so the catch is not expected to run; if it did,
     * Assert.fail is called and null returned.
     */
    public static String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Assert.fail(e.getMessage());
            return null;
        }
    }

    public static boolean isNetworkConnected() {
        return RestClient.isNetworkConnected(AppContext.get());
    }

    /**
     * A null context counts as connected, so doExecute goes ahead with the request instead of
     * failing with 10007. Otherwise either flag in the pair from NetworkUtils being true is
     * enough.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return true;
        }
        Pair<Boolean, Boolean> networkState = NetworkUtils.getNetworkState(context);
        if (networkState.first || networkState.second) {
            return true;
        }
        return false;
    }

    /**
     * The catches map failures to codes: 10004 for JSON building or parsing, 10008 for socket
     * timeout, 10005 for other I/O, and 10006 for anything else. A status other than 200 is
     * thrown with that status as its code, an unsupported method with 10010. 10007 is used when
     * there is no network.
     */
    private RestResponse doExecute(ApiRequest apiRequest) throws RestException {
        // Without a connection the whole try is skipped and the 10007 exception at the end is
        // thrown, so no request is attempted.
        if (isNetworkConnected()) {
            try {
                HttpResponse response;
                Logger.debug("SPRestClient", "Request: url=" + apiRequest.getUrl() + " method=" + apiRequest.getMethod() + "\n\t\t headers=" + apiRequest.getHeaders().toString() + "\n\t\t params=" + apiRequest.getParams().toString());
                if (apiRequest.getMethod().equalsIgnoreCase("GET")) {
                    response = get(apiRequest.getUrl(), apiRequest.getHeaders(), apiRequest.getParams(), apiRequest.getConnectTimeout(), apiRequest.getReadTimeout());
                } else if (apiRequest.getMethod().equalsIgnoreCase("POST")) {
                    String contentType;
                    byte[] bytes;
                    Map<String, String> headers = apiRequest.getHeaders();
                    // The lookup is an exact, case-sensitive key match: a header stored as
                    // "content-type" is not seen here, and the body falls back to JSON. The JSON
                    // default only chooses the encoding and is not added to the headers sent.
                    if (headers.containsKey("Content-Type")) {
                        contentType = headers.get("Content-Type");
                    } else {
                        contentType = "application/json";
                    }
                    // Form bodies join params as key=value pairs separated by "&". For example,
                    // {a:1, b:"x y"} gives "a=1&b=x+y". Order follows the map's iteration, and
                    // keys and values are URL-encoded.
                    if (contentType.contains("x-www-form-urlencoded")) {
                        bytes = ParamEncoder.encode(apiRequest.getParams()).getBytes();
                    } else {
                        // Params become a JSON object, so {a:1} gives {"a":1}; getBytes() with no
                        // charset uses the platform default.
                        JSONObject paramsJson = new JSONObject(apiRequest.getParams());
                        bytes = paramsJson.toString().getBytes();
                    }
                    response = post(apiRequest.getUrl(), headers, bytes, apiRequest.getConnectTimeout(), apiRequest.getReadTimeout());
                } else {
                    throw new RestException(10010, "protocol method doesn't support. " + apiRequest.getMethod());
                }
                // Only 200 is parsed. Any other status, other 2xx codes included, is thrown with
                // the status as its code; for example, 404 gives RestException(404, "Http status
                // code: 404").
                int statusCode = response.getStatusCode();
                if (statusCode == 200) {
                    String content = response.getContent();
                    Logger.info("SPRestClient", "Response " + apiRequest.getFullUrl() + " \n\t\t" + content);
                    // A body that is not a JSON object makes this throw JSONException, which the
                    // catch below reports as 10004.
                    JSONObject resultJson = new JSONObject(response.getContent());
                    RestResponse restResponse = new RestResponse(statusCode);
                    restResponse.parse(resultJson);
                    return restResponse;
                }
                throw new RestException(statusCode, StringUtils.format("Http status code: %d", statusCode));
            } catch (JSONException e) {
                Logger.error("SPRestClient", "url: %s%s* error : params or result *build* error; params : %s ; detail : %s", apiRequest.getUrl(), apiRequest.getPath(), apiRequest.getParams().toString(), e);
                throw new RestException(10004, e);
            } catch (IOException e) {
                Logger.error("SPRestClient", "url: %s%s* io error : params or result *build* error; params : %s ; detail : %s", apiRequest.getUrl(), apiRequest.getPath(), apiRequest.getParams().toString(), e);
                // SocketTimeoutException is a subclass of IOException, so it is picked out here to
                // get 10008 instead of 10005.
                if (e instanceof SocketTimeoutException) {
                    throw new RestException(10008, "Network connection timeout", e);
                }
                throw new RestException(10005, e);
            } catch (RestException e) {
                throw e;
            } catch (Exception e) {
                Logger.error("SPRestClient", "url: %s%s* unknown error : params or result *build* error; params : %s ; detail : %s", apiRequest.getUrl(), apiRequest.getPath(), apiRequest.getParams().toString(), e);
                throw new RestException(10006, e);
            }
        }
        throw new RestException(10007, "No network, please check your network settings.");
    }

    /**
     * Adds nothing to doExecute, so the same codes reach the caller.
     */
    public RestResponse execute(ApiRequest apiRequest) throws RestException {
        return doExecute(apiRequest);
    }
}
