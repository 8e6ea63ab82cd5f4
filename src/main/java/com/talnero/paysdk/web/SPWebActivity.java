/*
 * Hosts a payment web page in a WebView and serves as the WebCallback that the WebController and
 * the Chrome and view-client handlers call back into. onCreate records a start time, creates the
 * controller, reads the WebParam and the PayManager key from saved state or the intent, and
 * configures the WebView with the "SPBridge" JavaScript object. It then loads HTML, POST data or a
 * URL and builds the title bar from query parameters of that URL. Page scripts reach native code
 * through JsBridge.invokeNative and callNative, which both go to the controller; native code
 * answers through runJs and runJsCode on the UI thread. Back presses run through controller
 * handling, an exit popup, WebView history and finally a cancel result for the PayManager task.
 */
package com.talnero.paysdk.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.talnero.common.logger.Logger;
import com.talnero.common.lang.Preconditions;
import com.talnero.common.utils.ImmersiveUtil;
import com.talnero.common.utils.codec.UrlCodec;
import com.talnero.paysdk.R;
import com.talnero.paysdk.base.activity.ActivityStackManager;
import com.talnero.paysdk.base.activity.BaseActivity;
import com.talnero.paysdk.base.config.AppConfig;
import com.talnero.paysdk.base.dialog.BaseDialog;
import com.talnero.paysdk.base.dialog.ErrorDialog;
import com.talnero.paysdk.base.locale.LocaleUtil;
import com.talnero.paysdk.base.stats.StatsParams;
import com.talnero.paysdk.base.stats.StatsReporter;
import com.talnero.paysdk.base.store.PrefsStore;
import com.talnero.paysdk.base.store.TimeStore;
import com.talnero.paysdk.pay.PayRequest;
import com.talnero.paysdk.pay.manager.PayManager;
import com.talnero.paysdk.pay.manager.PayResultHelper;
import com.talnero.paysdk.pay.manager.PayTask;
import com.talnero.paysdk.result.PayResult;
import com.talnero.paysdk.utils.IntentUtil;
import com.talnero.paysdk.utils.NavBarUtil;
import com.talnero.paysdk.utils.ScreenUtil;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * managerKey and containerView are assigned here but declared in BaseActivity. managerKey selects
 * the PayTask in PayManager that results, merchant lookups and stats in this class work against.
 */
public class SPWebActivity extends BaseActivity implements View.OnClickListener, WebCallback {

    private static final String TAG = "SPWebActivity";
    private WebView webView;
    private WebChromeHandler chromeHandler;
    private WebViewHandler viewHandler;
    private View webViewContainer;

    /**
     * Page layout mode. 1 hides the back button. 2 hides the back button and title bar and goes
     * full screen. Any other value shows titles from WebParam, and 3 also toggles full screen with
     * orientation. The "style" URL query parameter can override it.
     */
    private int pageStyle = 1;
    /**
     * True only for the start(Context) entry, through the "entryFromMerchant" extra. cancelPay
     * submits a cancel result only when this is set.
     */
    private boolean fromMerchant = false;
    private ProgressBar progressBar;
    private WebController controller;
    private boolean initialized = false;
    /**
     * Cached PayRequest of the current task. It is filled in parseIntent, or later and lazily by
     * getMerchantId.
     */
    private PayRequest merchantParam;
    /**
     * Last keyboard height in pixels that was reported to the page, 0 while hidden.
     * notifyKeyboardChange compares against it so events go out only on a change.
     */
    private int keyboardHeight = 0;
    private int keyboardOffset = 0;

    public WebController getController() {
        return controller;
    }

    /**
     * Creates the controller once and attaches this activity as its callback. onCreate calls this
     * before initWebView, because handleDialog and any bridge call there dispatch through the
     * controller.
     */
    public void initController() {
        if (controller == null) {
            controller = new WebController();
            controller.attach(this);
        }
    }

    @Override
    public int getManagerKey() {
        return managerKey;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void closePage() {
        this.finish();
    }

    /**
     * Returns 0 until initWebView has created viewHandler.
     */
    @Override
    public long getStartTime() {
        return viewHandler == null ? 0 : viewHandler.getStartTime();
    }

    /**
     * Resolves the merchant lazily. If parseIntent found no request, it activates the task for
     * managerKey, retries and caches the request. It returns null while none exists. reportPageIn
     * calls this during onCreate.
     */
    @Override
    public String getMerchantId() {
        if (merchantParam == null) {
            PayManager.getInstance().activate(managerKey);
            PayTask task = PayManager.getInstance().getTask(managerKey);
            if (task != null && task.getRequest() != null) {
                merchantParam = task.getRequest();
            }
        }
        return merchantParam != null ? merchantParam.getMerchantId() : null;
    }

    /**
     * Returns an empty string instead of null when there is no WebParam or no extra.
     */
    @Override
    public String getExtra() {
        if (webParam != null && !TextUtils.isEmpty(webParam.getExtra())) {
            return webParam.getExtra();
        }
        return "";
    }

    @Override
    public WebParam getWebParam() {
        return webParam;
    }

    /**
     * Submits the task's current result, filling a missing status with PENDING, then finishes
     * through ActivityStackManager. With no task, nothing is submitted but the page still closes.
     */
    @Override
    public void finishWithResult() {
        PayTask task = PayManager.getInstance().getTask(managerKey);
        if (task != null) {
            PayResult result = task.getResult();
            if (result != null) {
                if (result.getStatus() == null) {
                    result.setStatus(PayResult.Status.PENDING);
                }
            }
            // This is the same result object adjusted above, or null when the task holds none.
            PayResultHelper.submitResult(task.getResult(), managerKey);
        }
        ActivityStackManager.getInstance().finishActivity(this);
    }

    /**
     * Returns true when one history step was taken, which stops the handleBackPressed chain.
     */
    @Override
    public boolean goBackInWebView() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Empty or null keys are ignored, as is every call made before parseIntent sets webParam.
     */
    @Override
    public void setParam(String key, Object value) {
        if (webParam != null && !TextUtils.isEmpty(key)) {
            webParam.setParam(key, value);
        }
    }

    @Override
    public Object getParam(String key) {
        // Without webParam this returns an empty string instead of null.
        return webParam != null ? webParam.getParam(key) : "";
    }

    /**
     * Updates the activity title from the result, only when the WebParam flag allows it and the
     * result is non-empty. webParam must already be set.
     */
    @Override
    public void runCallbackIfEnabled(String result) {
        if (webParam.isJsCallbackEnabled()) {
            if (!TextUtils.isEmpty(result)) {
                setTitle(result);
            }
        }
    }

    /**
     * Builds a javascript: URL that calls method with result spliced in as raw argument text, so
     * result must already be a valid JS expression. For example, method onPay with result
     * {"code":0} loads javascript:onPay({"code":0}). The call is posted to the UI thread because
     * bridge callers run on a WebView background thread.
     */
    @Override
    public void runJs(final String method, final String result) {
        if (TextUtils.isEmpty(method)) {
            Logger.w(TAG, "runJs callback is empty. " + result);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl("javascript:" + method + "(" + result + ")");
                }
            }
        });
    }

    /**
     * Like runJs, but the code runs exactly as given, with no function-call wrapping.
     */
    public void runJsCode(final String code) {
        if (TextUtils.isEmpty(code)) {
            Logger.w(TAG, "runJs jsCode is empty. " + code);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl("javascript:" + code);
                }
            }
        });
    }

    /**
     * Passes a JSON dialog config and the WebView to the controller. initWebView calls this with
     * the "webViewConfig" param.
     */
    @Override
    public void handleDialog(JSONObject obj) {
        if (getController() != null) {
            getController().showDialog(obj, webView);
        }
    }

    /**
     * Pixel height last computed by the global layout listener set up in initKeyboardListener.
     */
    @Override
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    /**
     * Dispatches synchronously to the controller by method name and returns its answer. The
     * controller exists from onCreate onward.
     */
    @Override
    public boolean callNative(String method, String data) {
        return getController().dispatch(method, data);
    }

    /**
     * Shortcut that dispatches the JSON under the fixed method name "GAStats".
     */
    public boolean reportGaStats(String json) {
        return getController().dispatch("GAStats", json);
    }

    /**
     * Page description: content source, title texts, extra and a key/value param store.
     * parseIntent restores it and onSaveInstanceState writes it back.
     */
    private WebParam webParam;

    /**
     * Starts the page for a result with request code 1 and without the merchant flag, so cancelPay
     * only closes pages opened this way. The WebParam sits in an inner Bundle under "webPara", the
     * shape that parseIntent and onSaveInstanceState also use.
     */
    public static void start(Activity activity, WebParam webParam, int keyManager) {
        Intent intent = new Intent(activity, SPWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webPara", webParam);
        intent.putExtra("webPara", bundle);
        intent.putExtra("keyManager", keyManager);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Starts the page without expecting a result and sets "entryFromMerchant", so a user cancel
     * produces a CANCEL result for the task.
     */
    public static void start(Context context, WebParam webParam, int keyManager) {
        Intent intent = new Intent(context, SPWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webPara", webParam);
        intent.putExtra("webPara", bundle);
        intent.putExtra("entryFromMerchant", true);
        intent.putExtra("keyManager", keyManager);
        context.startActivity(intent);
    }

    /**
     * Reads webParam from saved state first, so a recreated activity keeps the params saved in
     * onSaveInstanceState, and falls back to the intent. It then binds the PayManager task to this
     * instance, caches its request, applies the merchant language and enables hardware
     * acceleration.
     */
    private void parseIntent(Bundle bundle) {
        Bundle bundles = null;
        if (bundle != null) {
            bundles = bundle.getBundle("webPara");
        }
        if (bundles == null) {
            bundles = getIntent().getBundleExtra("webPara");
        }
        // One of the two bundles must exist. Otherwise this dereference throws.
        webParam = bundles.getParcelable("webPara");
        // Defaults to 0 when the extra is absent. onCreate later falls back to the saved
        // "storeManagerKey" in that case.
        managerKey = getIntent().getIntExtra("keyManager", 0);
        PayManager.getInstance().activate(managerKey);
        PayTask task = PayManager.getInstance().getTask(managerKey);
        if (task != null) {
            // Stores this activity's hashCode on the task, tying the task to this instance.
            task.setHostHash(hashCode());
            if (task.getRequest() != null) {
                merchantParam = task.getRequest();
            }
        }
        Logger.i(TAG, "parseIntent webParam=" + webParam.getUrl() + " extra=" + webParam.getExtra());
        Logger.i(TAG, "managerKey=" + managerKey + " merchantParam=" + (merchantParam != null ? merchantParam.toString() : "null"));
        fromMerchant = getIntent().getBooleanExtra("entryFromMerchant", false);

        // Applied before setupTitleBar reads title string resources.
        if (merchantParam != null) {
            LocaleUtil.setLocale(this, merchantParam.getLanguage());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    /**
     * The order of steps matters. parseIntent must come before initWebView because getParam needs
     * webParam. initWebView must come before loadContent and initKeyboardListener, which use
     * webView and webViewContainer. setupBackButton runs after setupTitleBar so its
     * handleBackPressed listener replaces the one set there.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout from getLayoutId must already be set by super.onCreate, or this lookup
        // returns null.
        containerView = findViewById(R.id.web_view_container);
        markCashierTime();
        initController();
        Logger.i(TAG, "onCreate " + Process.myTid() + " savedInstanceState=" + savedInstanceState + " this" + this);
        parseIntent(savedInstanceState);
        initWebView();
        loadContent();
        setupTitleBar();
        setupBackButton();
        reportPageIn();
        initKeyboardListener();
        // This happens after parseIntent. When the intent carried no key, parseIntent activated
        // and looked up the task with key 0, and only here is the saved key restored.
        if (savedInstanceState != null && managerKey == 0) {
            managerKey = savedInstanceState.getInt("storeManagerKey");
        }
    }

    /**
     * Releases the WebView once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy " + this + " " + isFinishing());
        stopWebView(webView);
    }

    /**
     * Stops loading, replaces the content with an empty page, then destroys the view. Exceptions
     * from these calls are swallowed, so teardown does not throw out of onDestroy.
     */
    public static void stopWebView(WebView webView) {
        if (webView != null) {
            try {
                webView.stopLoading();
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.destroy();
                return;
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the controller, such as results for screens the
        // controller started.
        getController().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getController() != null) {
            getController().onPause();
        }
    }

    /**
     * resumeTimers resumes JavaScript timers for all WebViews in the process, not only this one.
     * The controller is resumed after the view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onResume();
            }
        }
        if (getController() != null) {
            getController().onResume();
        }
    }

    @Override
    public void onPageReady() {
    }

    /**
     * Calls the controller's resume(), which is separate from the lifecycle onResume() forwarded
     * in onResume.
     */
    public void onResumeController() {
        getController().resume();
    }

    /**
     * Saves the key only when it is positive and then asks PayManager to persist its state.
     * webParam goes into the same nested Bundle shape that parseIntent reads first.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.i(TAG, "onSaveInstanceState");
        if (managerKey > 0) {
            outState.putInt("storeManagerKey", managerKey);
            PayManager.getInstance().saveState();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("webPara", webParam);
        outState.putBundle("webPara", bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sp_base_web_activity;
    }

    @Override
    protected int getTitleBarColor() {
        return R.color.sp_color_2f9cf6;
    }

    /**
     * On every global layout of the decor view, compares the visible window frame with the decor
     * height minus the nav bar. For example, with decor 2000, nav bar 100 and visible 1200, the
     * hidden part is 700. That exceeds 100, so after subtracting a 60 px status bar, 640 is
     * reported. A hidden part of 60 reports 0.
     */
    private void initKeyboardListener() {
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                // webViewContainer is set in initWebView, so this listener has to be registered
                // after it.
                webViewContainer.getWindowVisibleDisplayFrame(rect);
                int visible = rect.bottom - rect.top;
                int workingHeight = getWindow().getDecorView().getHeight() - NavBarUtil.getNavBarHeight(SPWebActivity.this);
                int height = workingHeight - visible;
                if (height > 100) {
                    // A large hidden part of the window is taken as the keyboard, less the status bar
                    int statusHeight = ScreenUtil.getStatusBarHeight(SPWebActivity.this);
                    height = height - statusHeight;
                } else {
                    height = 0;
                }
                notifyKeyboardChange(height);
            }
        });
    }

    /**
     * Acts only on a change and sends {"oldVal":old,"newVal":new} to the controller as
     * "onKeyBoardEvent". keyboardHeight is updated before dispatch, so getKeyboardHeight already
     * returns the new value while the event is handled. JSON errors are dropped silently.
     */
    private void notifyKeyboardChange(int height) {
        if (keyboardHeight != height) {
            try {
                JSONObject json = new JSONObject();
                json.put("oldVal", keyboardHeight);
                json.put("newVal", height);
                keyboardHeight = height;
                Logger.i(TAG, "onKeyBoardEvent " + json.toString());
                callNative("onKeyBoardEvent", json.toString());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Looks up the views, installs the Chrome and view-client handlers and the JS bridge, extends
     * the user agent, and applies an optional dialog config from WebParam.
     */
    private void initWebView() {
        webViewContainer = findViewById(R.id.web_view_container);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.pb);
        chromeHandler = new WebChromeHandler(this);
        viewHandler = new WebViewHandler(this, webView);
        webView.setWebChromeClient(chromeHandler);
        webView.setWebViewClient(viewHandler);
        // Exposes JsBridge.invokeNative to page scripts as the global SPBridge object. The
        // @JavascriptInterface annotation is what makes the method callable from JavaScript on API
        // 17 and later.
        webView.addJavascriptInterface(new JsBridge(), "SPBridge");
        // Remote debugging is enabled only in non-release builds, and only on KitKat and later,
        // where the API exists.
        if (!AppConfig.isRelease() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        WebSettings webSettings = webView.getSettings();
        String ua = webSettings.getUserAgentString();
        // Appends a fixed browser identity and an SDK marker to the default agent instead of
        // replacing it, so pages can recognise the SDK from the suffix.
        ua = ua + "; Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/68.0.3440.84 Mobile Safari/537.36; ExamplePaySDK";
        webSettings.setUserAgentString(ua);
        // The "webViewConfig" value may arrive as a JSONObject or as a JSON string. Other types
        // are ignored, and a malformed string is only logged.
        Object webDialog = getParam("webViewConfig");
        if (webDialog != null) {
            if (webDialog instanceof JSONObject) {
                handleDialog((JSONObject) webDialog);
            } else if (webDialog instanceof String) {
                try {
                    handleDialog(new JSONObject((String) webDialog));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        ImmersiveUtil.setTransparent(this);
    }

    /**
     * Bridge object whose method runs when page script calls SPBridge.invokeNative, on a WebView
     * background thread. Any Throwable from the controller is tracked as a "VE_Stub" stats event
     * with its message and input. An empty string is then returned, so no exception crosses into
     * JavaScript.
     */
    private class JsBridge {
        @JavascriptInterface
        public String invokeNative(String extra) {
            try {
                return getController().invoke(extra);
            } catch (Throwable t) {
                Map<String, String> map = new StatsParams().put("exception", t.getMessage())
                        .put("extra", extra)
                        .merchantId(getController() != null && getController().getCallback() != null ? getController().getCallback().getMerchantId() : "")
                        .build();
                StatsReporter.getInstance().track(SPWebActivity.this, "Hybrid", "VE_Stub", "/Cashier/Hybrid/0", map);
                return "";
            }
        }
    }

    /**
     * progressBar is set in initWebView. These two methods are driven by the Chrome and
     * view-client handlers.
     */
    @Override
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    /**
     * Hands the URL to IntentUtil to open outside this WebView.
     */
    @Override
    public void openExternal(String url) {
        IntentUtil.openUrl(this, url);
    }

    /**
     * Picks the first available source in this order: inline HTML, then POST data sent to the URL,
     * then a plain URL load. With none of them, or no WebParam, it shows the empty view. For
     * example, with both HTML and a URL set, only the HTML is loaded. getBytes() encodes the POST
     * data with the platform default charset.
     */
    private void loadContent() {
        if (webParam != null) {
            Logger.i(TAG, "initData url=" + webParam.getUrl());
            if (!TextUtils.isEmpty(webParam.getHtml())) {
                webView.loadData(webParam.getHtml(), "text/html", "utf-8");
            } else if (!TextUtils.isEmpty(webParam.getPostData())) {
                webView.postUrl(webParam.getUrl(), webParam.getPostData().getBytes());
            } else if (!TextUtils.isEmpty(webParam.getUrl())) {
                webView.loadUrl(webParam.getUrl());
            } else {
                showEmptyView();
            }
        } else {
            showEmptyView();
        }
    }

    /**
     * parseStyleParams runs first because it can change pageStyle. Styles 1 and 2 skip the
     * WebParam title texts entirely.
     */
    private void setupTitleBar() {
        parseStyleParams();
        if (pageStyle == 1) {
            setBackVisible(false);
        } else if (pageStyle == 2) {
            setBackVisible(false);
            setTitleBarVisible(false);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (webParam != null) {
            String title;
            if (webParam.getTitleRes() != 0) {
                title = getResources().getString(webParam.getTitleRes());
            } else {
                title = webParam.getTitle();
            }
            setTitle(title);
            if (webParam.getRightTextRes() != 0) {
                setRightTextRes(webParam.getRightTextRes());
            } else {
                setRightText(webParam.getRightText());
            }
            if (webParam.getLeftTextRes() != 0) {
                setLeftTextRes(webParam.getLeftTextRes());
            } else {
                setLeftText(webParam.getLeftText());
            }
            // This back listener is replaced later by setupBackButton.
            setBackListener(this);
            setRightListener(this);
        }
    }

    /**
     * Reads "style", "screen" and "showClose" from the URL query. A non-numeric style falls back
     * to 1, and a missing style keeps the current value. "vertical" or "horizontal" locks the
     * orientation, requested only when it differs. showClose "1" shows a close button wired to
     * closePage, and any other non-empty value hides it.
     */
    private void parseStyleParams() {
        String url = null;
        if (webParam != null) {
            url = webParam.getUrl();
        }
        if (url == null) {
            return;
        }
        // parseUrlParams returns null for a URL without a query, and getMapValue turns that into
        // null values.
        Map<String, String> params = parseUrlParams(url);
        String style = (String) getMapValue(params, "style");
        String screen = (String) getMapValue(params, "screen");
        String showClose = (String) getMapValue(params, "showClose");
        if (!TextUtils.isEmpty(style)) {
            try {
                pageStyle = Integer.parseInt(style);
            } catch (Exception e) {
                pageStyle = 1;
            }
        }
        if ("vertical".equals(screen)) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if ("horizontal".equals(screen)) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        if (!TextUtils.isEmpty(showClose)) {
            boolean enabled = "1".equals(showClose);
            setCloseVisible(enabled);
            if (enabled) {
                setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closePage();
                    }
                });
            }
        }
    }

    /**
     * Routes the title bar back button through the same chain as the hardware back key.
     */
    private void setupBackButton() {
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // No action for the title bar items
        if (id == R.id.right_button || id == R.id.right_textview) {
        } else if (id == R.id.left_textview) {
        } else if (id == R.id.return_view) {
        }
    }

    @Override
    protected int getTitleStyle() {
        return 0;
    }

    @Override
    public boolean isShowTitle() {
        return true;
    }

    /**
     * Finishes first. For merchant entries, it then builds a CANCEL result with the user-cancel
     * message and error code 10009, copies the token, amount and extra from the task, stores the
     * result on the task and submits it. Pages opened through start(Activity) only close.
     */
    private void cancelPay() {
        this.finish();
        if (fromMerchant) {
            String errorMessage = getString(R.string.sp_common_error_user_cancel);
            PayTask task = PayManager.getInstance().getTask(managerKey);
            if (task != null) {
                PayResult result = new PayResult();
                result.setStatus(PayResult.Status.CANCEL);
                result.setErrorMessage(errorMessage);
                result.setOrderId(task.getToken());
                result.setErrorCode(10009);
                result.setTotalAmount(task.getAmount());
                result.setExtra(task.getExtra());
                task.setResult(result);
                PayResultHelper.submitResult(result, managerKey);
            }
        }
    }

    /**
     * Only style 3 reacts: landscape enters full screen, and any other orientation restores the
     * title bar.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (pageStyle == 3) {
                setFullScreen(true);
            }
        } else {
            if (pageStyle == 3) {
                setFullScreen(false);
            }
        }
    }

    /**
     * Leaving full screen also sets translucent status and navigation flags, on top of showing the
     * title bar and back button again.
     */
    private void setFullScreen(boolean full) {
        if (full) {
            setBackVisible(false);
            setTitleBarVisible(false);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            setBackVisible(true);
            setTitleBarVisible(true);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    /**
     * Each step runs only if every earlier one declined: controller handling, the view exit popup,
     * WebView history, the activity exit popup, then cancelPay. For example, on a page with
     * history and no popup entry, back goes one page back. On the first page with no entry, the
     * payment is cancelled.
     */
    public void handleBackPressed() {
        if (!getController().isBackHandled()) {
            boolean handled = false;
            if (!handled) {
                handled = checkViewExitPopup();
                if (handled) {
                    Logger.i(TAG, "onBackBtnPressed checkPopDialogWhenPageExit succeeded");
                }
            }

            if (!handled) {
                handled = goBackInWebView();
            }
            if (!handled) {
                handled = checkActivityExitPopup();
                if (handled) {
                    Logger.i(TAG, "onBackBtnPressed checkPopDialogWhenActivityExit succeeded");
                }
            }
            if (!handled) {
                cancelPay();
            }
        }
    }

    /**
     * Decodes the current URL and asks PopupManager for a popup entry. A non-null entry shows the
     * exit dialog and consumes the back press. This check runs after the WebView history is used
     * up, just before cancelPay.
     */
    private boolean checkActivityExitPopup() {
        if (viewHandler != null) {
            String originUrl = viewHandler.getCurrentUrl();
            if (!TextUtils.isEmpty(originUrl)) {
                String url = UrlCodec.decode(originUrl);
                JSONObject entry = PopupManager.getInstance().parse(url);
                if (entry != null) {
                    showExitDialog(entry);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same lookup, but runs before WebView history is consulted, so a matching entry
     * stops back navigation inside the page.
     */
    private boolean checkViewExitPopup() {
        if (viewHandler != null) {
            String originUrl =  viewHandler.getCurrentUrl();
            if (!TextUtils.isEmpty(originUrl)) {
                String url = UrlCodec.decode(originUrl);
                JSONObject entry = PopupManager.getInstance().parse(url);
                if (entry != null) {
                    showExitDialog(entry);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tracks a Page_In event whose start time is the TimeStore interval between the two keys. The
     * second key is the one markCashierTime wrote at the start of onCreate.
     */
    private void reportPageIn() {
        long page_in_time = TimeStore.getInterval("key_pay_time", "key_pay_cashier_time");
        Map<String, String> map = new StatsParams().startTime(page_in_time).merchantId(getMerchantId()).build();
        StatsReporter.getInstance().track(this, "Page_In", "/Cashier/0/0", map);
    }

    /**
     * Returns null for a null map or a missing key. The raw Map type means callers cast the
     * result.
     */
    public static Object getMapValue(Map map, Object key) {
        return map == null || !map.containsKey(key) ? null : map.get(key);
    }

    /**
     * Reads content, a "buttons" JSON string holding okBtn and cancelBtn, and exitType, which
     * defaults to 1. Unparsable buttons keep empty labels. It logs the back-forward list for
     * diagnosis, tracks Popup_Show and shows the dialog, where Stay only records stats.
     */
    private void showExitDialog(JSONObject entry) {
        String okBtn = "";
        String cancelBtn = "";
        String content = entry.optString("content");
        String buttons = entry.optString("buttons");
        if (!TextUtils.isEmpty(buttons)) {
            try {
                JSONObject button = new JSONObject(buttons);
                okBtn = button.optString("okBtn");
                cancelBtn = button.optString("cancelBtn");
            } catch (Exception ignored) {
            }
        }
        final int exitType = entry.optInt("exitType", 1);
        WebBackForwardList list = webView.copyBackForwardList();
        if (list != null) {
            for (int i = 0; i < list.getSize(); i++) {
                Logger.i(TAG, "showExitDialog         backList i=" + i + " " + list.getItemAtIndex(i).getUrl());
            }
        }
        Map<String, String> map = new StatsParams().merchantId(getMerchantId()).build();
        StatsReporter.getInstance().track(this, "Popup_Show", "/BankPay/Leave/0", map);

        ErrorDialog.show(this, null, content, cancelBtn,
                okBtn, new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onStay() {
                        Map<String, String> map = new StatsParams().merchantId(getMerchantId()).build();
                        StatsReporter.getInstance().track(SPWebActivity.this, "Popup_Click", "/BankPay/Leave/Stay", map);
                    }

                    // Records the click, then does nothing more when the current page is a pay
                    // result page. exitType 1 closes the task and finishes with its result, 2 runs
                    // cancelPay, and other values only record stats.
                    @Override
                    public void onQuit() {
                        Map<String, String> map = new StatsParams().merchantId(getMerchantId()).build();
                        StatsReporter.getInstance().track(SPWebActivity.this, "Popup_Click", "/BankPay/Leave/Quit", map);
                        String currentUrl = "";
                        if (viewHandler != null) {
                            currentUrl = viewHandler.getCurrentUrl();
                        }
                        if (isPayResultUrl(currentUrl)) {
                            return;
                        }
                        if (exitType == 1) {
                            PayResultHelper.closeTask(SPWebActivity.this, getManagerKey());
                            finishWithResult();
                        } else if (exitType == 2) {
                            cancelPay();
                        }

                    }

                    // True only when the host contains the fixed fragment below and the path
                    // contains "paySDK/payResult". An empty or malformed URL gives false.
                    private boolean isPayResultUrl(String url) {
                        if (TextUtils.isEmpty(url)) {
                            return false;
                        }
                        try {
                            URL aURL = new URL(url);
                            if (!TextUtils.isEmpty(aURL.getHost())) {
                                if (aURL.getHost().indexOf("payments.example") != -1) {
                                    if (aURL.getPath() != null && aURL.getPath().indexOf("paySDK/payResult") != -1) {
                                        return true;
                                    }
                                }
                            }
                            return false;
                        } catch (Exception e) {
                            return false;
                        }
                    }
                });
    }

    /**
     * Splits the text after the first '?' on '&'. A segment with exactly one '=' becomes a key
     * with a URL-decoded value, and a later duplicate key wins. Other segments are re-joined with
     * '&' onto the previous key's value, undecoded. Example: "p?x=1&y=b=c&z=%20" gives x="1&y=b=c"
     * and z=" ". A segment like "k=" also splits to one part and is appended this way. Segments
     * before the first valid key are dropped.
     */
    public static Map<String, String> parseUrlParams(String url) {
        checkNotEmpty(url);
        int separatorIndex = url.indexOf('?');
        if (separatorIndex >= 0) {
            String paramPart = url.substring(separatorIndex + 1);
            if (TextUtils.isEmpty(paramPart)) {
                return null;
            }
            String[] paramList = paramPart.split("&");
            // This happens when the query holds only separators; for example, "&&" splits into an
            // empty array.
            if (paramList.length == 0) {
                return null;
            }
            Map<String, String> paramMap = new HashMap<String, String>();
            String lastKey = null;
            for (int i = 0; i < paramList.length; i++) {
                String paramString = paramList[i];
                String[] p = paramString.split("=");
                if (p.length != 2) {
                    if (lastKey != null) {
                        String value = paramMap.get(lastKey);
                        paramMap.put(lastKey, value + "&" + paramString);
                    }
                } else {
                    try {
                        // A malformed escape such as "%zz" throws IllegalArgumentException, which
                        // this catch does not handle.
                        p[1] = URLDecoder.decode(p[1], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Logger.e("HttpUtils", "param decode failed, " + e.getMessage());
                    }
                    paramMap.put(p[0], p[1]);
                    lastKey = p[0];
                }
            }
            return paramMap;
        } else {
            return null;
        }
    }

    /**
     * Passes false to Preconditions.check for null or whitespace-only input, with the value
     * included in the message.
     */
    public static void checkNotEmpty(String value) {
        Preconditions.check(value != null && value.trim().length() != 0, "value = " + value);
    }

    /**
     * 记录从收银到开始加载web页面的时间
     */
    public static void markCashierTime() {
        // Stores the current millis under "key_pay_cashier_time", the key that reportPageIn later
        // passes to TimeStore.getInterval.
        PrefsStore.putLong("key_pay_cashier_time", System.currentTimeMillis());
    }
}
