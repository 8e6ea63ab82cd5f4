/*
 * Carries a cashier screen's setup across an Intent as a Parcelable and holds the page's params
 * for the life of the screen. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order, with the boolean written as an int and the params as one JSON string. A new
 * field has to go at the same position in both. Only url, postData and the params have setters
 * here.
 */
package com.talnero.paysdk.web;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the cashier screen shows: a url (posted with postData when that is set) or html, its title
 * bar texts, and the params that the page sets.
 */
public class WebParam implements Parcelable {
    private String url;
    private String html;
    private String postData;
    private String title;
    private String leftText;
    private String rightText;
    private int titleRes;
    private int leftTextRes;
    private int rightTextRes;
    private String extra;
    private boolean jsCallbackEnabled;
    /**
     * Holds whatever setParam is given; after parcelling, the values come back as whatever
     * JSONObject parses from their JSON text.
     */
    private Map<String, Object> params = new HashMap<>();

    public WebParam() {
    }

    protected WebParam(Parcel in) {
        url = in.readString();
        html = in.readString();
        postData = in.readString();
        title = in.readString();
        leftText = in.readString();
        rightText = in.readString();
        titleRes = in.readInt();
        leftTextRes = in.readInt();
        rightTextRes = in.readInt();
        extra = in.readString();
        // The boolean travels as 1 or 0, matching writeToParcel.
        jsCallbackEnabled = in.readInt() != 0;
        try {
            // The params were written last, as one JSON object string, and json.get copies each
            // key back, keeping nested values as JSONObject or JSONArray.
            JSONObject json = new JSONObject(in.readString());
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(html);
        dest.writeString(postData);
        dest.writeString(title);
        dest.writeString(leftText);
        dest.writeString(rightText);
        dest.writeInt(titleRes);
        dest.writeInt(leftTextRes);
        dest.writeInt(rightTextRes);
        dest.writeString(extra);
        dest.writeInt(jsCallbackEnabled ? 1 : 0);
        // The params go as JSON text, which keeps the page's JSON values.
        dest.writeString(new JSONObject(params).toString());
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild a WebParam from a parcel, for example when reading it back
     * from an Intent's extras.
     */
    public static final Creator<WebParam> CREATOR = new Creator<WebParam>() {
        @Override
        public WebParam createFromParcel(Parcel in) {
            return new WebParam(in);
        }

        @Override
        public WebParam[] newArray(int size) {
            return new WebParam[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHtml() {
        return html;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getTitle() {
        return title;
    }

    public String getLeftText() {
        return leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getLeftTextRes() {
        return leftTextRes;
    }

    public int getRightTextRes() {
        return rightTextRes;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isJsCallbackEnabled() {
        return jsCallbackEnabled;
    }

    /**
     * A repeated key replaces the earlier value. A null value is stored, and getParam then answers
     * null, just as for a missing key.
     */
    public void setParam(String key, Object value) {
        params.put(key, value);
    }

    public Object getParam(String key) {
        return params.get(key);
    }
}
