/*
 * Hosts a full-page WebView whose start URL, title and lifecycle options come from Intent extras
 * read in onCreate. The Chrome client turns page alerts, confirms and prompts into native dialogs,
 * drives the progress bar, and swaps in a fullscreen custom view for video. The view client hands
 * non-web URLs to other apps and reports main-frame failures to a CustomWebView. A static list of
 * resumed instances, together with a ten-minute delayed runnable, decides when the process may
 * finish its task and kill itself. Back presses close the custom view first, then walk back
 * through the web history.
 */
package form.fibs.client.aty;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import logging.Logger;
import app.download.AppUtils;
import app.download.DownloadUtils;
import form.fibs.client.R;
import form.fibs.client.custom.CustomWebView;

import java.util.ArrayList;
import java.util.Locale;

public class WebViewAty extends BaseAty {
    /**
     * Shared by all instances, it holds the string form of each instance that has resumed and not
     * yet stopped, so the kill runnable can tell whether any web screen is still active.
     */
    private static ArrayList<String> openedActivities = new ArrayList<>();
    private String url, configTitle;
    /**
     * cantKillSelf defaults to true, so the self-kill timer runs only when an Intent sets it to
     * false. notKillOnStopDelay moves the timer start from onStop to onDestroy.
     */
    private boolean useNetTitle, cantKillSelf, notKillOnStopDelay, finishWhenJumped;
    private WebView webView;
    private ProgressBar progressBar;
    private FrameLayout customViewContainer;
    /**
     * Both handlers are created lazily on the main looper: delayHandler carries the kill timer and
     * mainHandler the delayed orientation re-check.
     */
    private Handler delayHandler, mainHandler;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * A non-null value means a fullscreen custom view is showing; hideCustomView and the back key
     * rely on this.
     */
    private View customView;
    private String pageTitle;
    /**
     * Checks the static list when it runs, so a timer posted by one instance does nothing if
     * another instance has resumed since. onResume only removes callbacks from its own handler.
     */
    private Runnable killSelfRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug("WebViewAty", "mDelayRunnable run to kill self, sOpenedAtyList=" + openedActivities.isEmpty() + " mCantKillSelf=" + cantKillSelf);
            if (!cantKillSelf && openedActivities.isEmpty()) {
                finishAndRemoveTask();
                AppUtils.killSelf();
            }
        }
    };

    /**
     * Passes each download the page starts to DownloadUtils with its URL, content disposition and
     * MIME type; the user agent and length are dropped.
     */
    public static class DownloadStarter implements DownloadListener {
        private Context context;

        public DownloadStarter(Context context) {
            this.context = context;
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            DownloadUtils.downloadOrInstall(context, url, contentDisposition, mimetype);
        }
    }

    private void initWebSettings() {
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        webView.setDownloadListener(new DownloadStarter(this));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setDatabasePath(getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Every load fetches from the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Compatibility mode lets some insecure subresources load inside HTTPS pages instead of
        // blocking all of them.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setSavePassword(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setNeedInitialFocus(true);
        // With zoom support turned off here, the built-in zoom controls enabled above do not take
        // effect.
        webSettings.setSupportZoom(false);
        // Fixed at 100 percent so page text does not scale with the system font size.
        webSettings.setTextZoom(100);
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // The title is recorded on every change but replaces the screen title only when the
            // Intent asked for the page title.
            pageTitle = title;
            if (!TextUtils.isEmpty(pageTitle) && useNetTitle) { // 网页标题不为空时设置标题
                setTitle(pageTitle);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            Logger.debug("WebViewAty", "onJsAlert message= " + message);
            try {
                new AlertDialog.Builder(WebViewAty.this)
                    .setTitle(R.string.tips)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setOnCancelListener(dialog -> result.cancel())
                    .setCancelable(true).show();
                // Returning true tells WebView the app owns the dialog. The page script waits
                // until the OK button or the cancel listener resolves the result.
                return true;
            } catch (Exception e) {
                Logger.error("WebViewAty", "onJsAlert message= " + message, e);
                // If the dialog cannot be built or shown, this falls back to WebView's default
                // handling so the script is not left waiting.
                return super.onJsAlert(view, url, message, result);
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
            Logger.debug("WebViewAty", "onJsConfirm message= " + message + " result= " + result);
            try {
                new AlertDialog.Builder(WebViewAty.this)
                    .setTitle(R.string.tips)
                    .setMessage(message)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            result.cancel();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setOnCancelListener(dialog -> result.cancel())
                    .setCancelable(true).show();
                // The Cancel button, back-key cancel and OK button each resolve the result, so
                // every way out of the dialog answers the page.
                return true;
            } catch (Exception e) {
                Logger.error("WebViewAty", "onJsConfirm message= " + message, e);
                return super.onJsConfirm(view, url, message, result);
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            Logger.debug("WebViewAty", "onJsPrompt message= " + message);
            try {
                // The view is inflated without a parent because AlertDialog attaches it through
                // setView. The field is pre-filled with the page's default value.
                final View dialogView = LayoutInflater.from(WebViewAty.this).inflate(R.layout.common_input_dialog_content, null);
                ((EditText) dialogView.findViewById(R.id.input_edit)).setText(defaultValue);
                new AlertDialog.Builder(WebViewAty.this)
                    .setTitle(R.string.tips)
                    .setMessage(message)
                    .setView(dialogView)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            result.cancel();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditText editText = dialogView.findViewById(R.id.input_edit);
                            // Read when OK is pressed, so the page receives what the user typed,
                            // possibly an empty string.
                            String text = editText.getText().toString();
                            result.confirm(text);
                        }
                    })
                    .setOnCancelListener(dialog -> result.cancel())
                    .setCancelable(true).show();
                return true;
            } catch (Exception e) {
                Logger.error("WebViewAty", "onJsPrompt onError ", e);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar hides; any lower value shows it again, so a new navigation brings it
            // back.
            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            Logger.debug("WebViewAty", "onHideCustomView");
            hideCustomView();

        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            Logger.debug("WebViewAty", "onShowCustomView");
            showCustomView(view, callback);
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Lets a CustomWebView track load state; other WebView types only reach the
            // onPageLoaded hook.
            if (view instanceof CustomWebView) {
                ((CustomWebView) view).onPageFinished(url);
            }
            onPageLoaded(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (view instanceof CustomWebView) {
                ((CustomWebView) view).onPageStarted(url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base implementation cancels the request, so a page with a certificate error does
            // not load; the error is only logged.
            super.onReceivedSslError(view, handler, error);
            Logger.debug("WebViewAty", "onReceivedSslError error=" + error);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // The null guard leaves the logged error text empty when no error object is given.
            String errorStr = error != null ? (" errorCode=" + error.getErrorCode() + " getDescription=" + error.getDescription()) : "";
            Logger.debug("WebViewAty", "onReceivedError isForMainFrame=" + request.isForMainFrame() + " instanceof=" + (view instanceof CustomWebView) + " error=" + errorStr);
            // Only main-frame failures that look like lost connectivity reach onLoadError: a DNS
            // lookup failure code, or a description containing err_internet_disconnected after
            // lowercasing, such as "net::ERR_INTERNET_DISCONNECTED". The "" prefix turns a null
            // description into the text "null" instead of throwing.
            if (request.isForMainFrame()
                && error != null
                && (error.getErrorCode() == ERROR_HOST_LOOKUP
                || ("" + error.getDescription()).toLowerCase(Locale.ROOT).contains("err_internet_disconnected"))
                && view instanceof CustomWebView) {
                ((CustomWebView) view).onLoadError();
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Logger.debug("WebViewAty", "onReceivedHttpError errorResponse=" + errorResponse);
            if (errorResponse != null) {
                Logger.debug("WebViewAty", "onReceivedHttpError getStatusCode=" + errorResponse.getStatusCode() + " getReasonPhrase=" + errorResponse.getReasonPhrase() + " getResponseHeaders=" + errorResponse.getResponseHeaders());
            }
            // Unlike onReceivedError, any HTTP error on the main frame counts as a load error,
            // whatever its status code.
            if (request.isForMainFrame()
                && view instanceof CustomWebView) {
                ((CustomWebView) view).onLoadError();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (AppUtils.debugOverride) {
                Logger.debug("WebViewAty", "shouldOverrideUrlLoading url=" + url + " isRedirect=" + request.isRedirect() + " isForMainFrame=" + request.isForMainFrame());
            }

            // Non-web URLs are never loaded by the WebView. This branch returns true whether or
            // not another app took the URL.
            if (!AppUtils.isWebUrl(url)) { // not the web url, try let the app use this
                boolean jumped = AppUtils.jumpToActivityByData(view.getContext(), url);
                if (!jumped) {
                    try {
                        // Falls back to parsing the URL as an intent URI when the app's own
                        // routing did not handle it.
                        Intent intent = Intent.parseUri(url, 0);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector leaves only action, data and
                            // categories for resolution. The BROWSABLE category limits matches to
                            // activities that accept links from a browser.
                            intent.setComponent(null);
                            intent.setSelector(null);
                            view.getContext().startActivity(intent);
                            // Set only after startActivity returns, so if no activity can handle
                            // the intent, the caught exception leaves jumped false.
                            jumped = true;
                            Logger.debug("WebViewAty", "shouldOverrideUrlLoading jump to intent, url=" + url);
                        }
                    } catch (Throwable error) {
                        Logger.warn("WebViewAty", "shouldOverrideUrlLoading parseUri error url=" + url);
                    }
                }
                if (AppUtils.debugOverride) {
                    Logger.debug("WebViewAty", "shouldOverrideUrlLoading jumped=" + jumped + " url=" + url);
                }
                Logger.debug("WebViewAty", "shouldOverrideUrlLoading jumped finish jumped=" + jumped + " finish=" + finishWhenJumped);
                // Closes this screen only when the jump succeeded and the Intent requested it.
                if (finishWhenJumped && jumped) {
                    finish();
                }
                return true;
            }

            // Web URLs take the default path and load in this WebView.
            return super.shouldOverrideUrlLoading(view, request);
        }
    };

    private void hideCustomView() {
        Logger.debug("WebViewAty", "hideCustomView");
        // Portrait is requested before the null check, so it is forced even when no custom view is
        // showing.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // After 100 ms the configuration is checked, and portrait is requested again if the first
        // request has not taken effect.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // check again
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    Logger.warn("WebViewAty", "hideCustomView force portrait");
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }, 100);

        if (customView == null) {
            return;
        }

        customViewContainer.setKeepScreenOn(false);
        // Must run before customView is cleared, because setFullscreenFlags returns early when
        // customView is null.
        setFullscreenFlags(false);

        ((FrameLayout) getWindow().getDecorView()).removeView(customViewContainer);
        customView.clearFocus();
        ((ViewGroup) customView).getChildAt(0).clearFocus();
        customViewContainer = null;
        customView = null;

        // Tells WebView the custom view has been dismissed; the WebView, hidden while it showed,
        // is made visible again below.
        customViewCallback.onCustomViewHidden();
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    private void setFullscreenFlags(boolean enter) {
        if (customView == null) {
            return;
        }

        // Only the fullscreen, hide-navigation and sticky-immersive bits are added or cleared;
        // other system UI flags on the view keep their values.
        int currentFlags = customView.getSystemUiVisibility();
        if (enter) {
            currentFlags |= (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            currentFlags &= ~(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        customView.setSystemUiVisibility(currentFlags);
    }

    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        Logger.debug("WebViewAty", "showCustomView getRequestedOrientation=" + getRequestedOrientation());

        // Landscape is requested before the duplicate check. A second request while a view is
        // showing is answered at once with onCustomViewHidden.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // A black, touch-consuming container covers the whole decor view, so taps on the video
        // area do not fall through to the page.
        customViewContainer = new TouchBlockingFrameLayout(this);
        customViewContainer.setKeepScreenOn(true);
        // Force dark is disabled on the container only when the atLeastApi33 flag is false and
        // dark mode is on.
        if (!AppUtils.atLeastApi33) {
            if (AppUtils.isDarkMode(this)) {
                customViewContainer.setForceDarkAllowed(false);
            }
        }
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        customViewContainer.addView(view, flp);
        decorView.addView(customViewContainer, flp);

        customView = view;
        customViewCallback = callback;

        // INVISIBLE keeps the WebView's layout space while the custom view covers it.
        webView.setVisibility(View.INVISIBLE);
        setFullscreenFlags(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the BaseAty override, so the layout lands in the base content container;
        // the findViewById calls below depend on that.
        setContentView(R.layout.b_aty_web_view);

        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.web_progress);

        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            configTitle = intent.getStringExtra("config_title");
            useNetTitle = intent.getBooleanExtra("use_net_title", false);
            cantKillSelf = intent.getBooleanExtra("cant_kill_self", true);
            notKillOnStopDelay = intent.getBooleanExtra("not_kill_onstop_delay", false);
            finishWhenJumped = intent.getBooleanExtra("finish_when_jumped", false);
        }
        Logger.debug("WebViewAty", "onCreate");

        if (AppUtils.debugOverride) {
            Logger.debug("WebViewAty", "onCreate mUrl=" + url);
        }
        initWebSettings();
        // The clients are installed before loadUrl so the first page's callbacks reach them.
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);

        //设置标题
        if (!TextUtils.isEmpty(configTitle)) {
            setTitle(configTitle);
        }
        webView.loadUrl(url);
    }


    /**
     * Empty hook called from onPageFinished for each finished page; subclasses override it to
     * react to loaded pages.
     */
    public void onPageLoaded(WebView view, String url) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("WebViewAty", "onDestroy");
        releaseWebView(webView);
        // With notKillOnStopDelay set, the 600000 ms (ten-minute) timer starts here instead of in
        // onStop.
        if (!cantKillSelf && notKillOnStopDelay) {
            if (delayHandler == null) {
                delayHandler = new Handler(Looper.getMainLooper());
            }
            delayHandler.postDelayed(killSelfRunnable, 600000L);
        }
    }

    private void releaseWebView(WebView webView) {
        if (webView != null) {
            try {
                // The WebView is detached from its parent before it is stopped and destroyed.
                // Failures during teardown are logged and not rethrown.
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
                Logger.error("WebViewAty", "releaseWebView error ", e);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first dismisses the fullscreen view, then goes back in page history. Only when
        // neither applies does the key reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (customView != null) {
                hideCustomView();
                return true;
            } else if (webView.canGoBack()) {
                // 如果有上一个网页可以返回，返回上一个网页
                webView.goBack();
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item closes the screen directly instead of going through the back
        // dispatcher.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug("WebViewAty", "onPause");
        if (webView != null) {
            webView.onPause();
            // pauseTimers applies to all WebViews in the process; onResume resumes them.
            webView.pauseTimers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("WebViewAty", "onResume");
        // The instance's string form is the key, and the contains check keeps repeated resumes
        // from adding duplicates.
        if (!openedActivities.contains("" + this)) {
            openedActivities.add("" + this);
        }
        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();
        }
        if (delayHandler != null) {
            // Cancels a pending kill that this instance's handler posted, once the screen is back.
            delayHandler.removeCallbacks(killSelfRunnable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug("WebViewAty", "onStop");
        // Removing the key before posting the timer means an empty list shows no instance is
        // between onResume and onStop.
        openedActivities.remove("" + this);
        // In the default mode the ten-minute timer starts here. It is skipped when cantKillSelf is
        // true or when the timer is deferred to onDestroy.
        if (!cantKillSelf && !notKillOnStopDelay) {
            if (delayHandler == null) {
                delayHandler = new Handler(Looper.getMainLooper());
            }
            delayHandler.postDelayed(killSelfRunnable, 600000L);
        }
    }

    private static class TouchBlockingFrameLayout extends FrameLayout {

        public TouchBlockingFrameLayout(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Consumes every touch its children leave unhandled, so none reach views stacked
            // beneath it in the decor view.
            return true;
        }
    }
}
