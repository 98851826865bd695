/*
 * WebView that swaps itself for an inflated network-error page, kept in container, while
 * errorState is set. The host forwards load events to onLoadError, onPageStarted and
 * onPageFinished, which call updateViewState to hide one view and show the other. The error page
 * is added to the web view's own parent when first shown and removed again on success. Tapping it
 * calls onReloadClick, which reloads only with a network.
 */
package form.fibs.client.custom;

import logging.Logger;

import network.NetworkUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import form.fibs.client.R;

public class CustomWebView extends WebView {

    private Context context;
    private ViewGroup container; //错误页面
    /**
     * Starts as true, so the error page shows on each page start until onPageFinished sees an
     * available network and clears it.
     */
    private boolean errorState = true;
    private boolean reloaded = false;

    public CustomWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        createErrorView();
    }

    private void createErrorView() {
        container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.z_view_webview_error_info, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReloadClick();
            }
        });
    }

    private void updateViewState() {
        if (container == null) {
            return;
        }
        if (errorState) {
            setVisibility(GONE);
            container.setVisibility(VISIBLE);
            CustomEmptyInfoLayout layout = container.findViewById(R.id.view_empty_info);
            layout.showNetworkError();
            // Added only once, and only when the web view already sits in a ViewGroup, using the
            // match-parent params set in createErrorView.
            if (container.getParent() == null && getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).addView(container);
            }
        } else {
            setVisibility(VISIBLE);
            container.setVisibility(GONE);
            if (container.getParent() != null && container.getParent() instanceof ViewGroup) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
        }
    }

    public void onLoadError() {
        Logger.debug("CustomWebView", "onLoadError");
        errorState = true;
        updateViewState();
    }


    public void onPageStarted(String url) {
        updateViewState();
    }

    public void onPageFinished(String url) {
        // Success is only assumed with an available network; otherwise errorState is left
        // unchanged and the current view stays.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            errorState = false;
            updateViewState();
        }
    }

    public void onReloadClick() {

        boolean isNetOK = NetworkUtils.isNetworkAvailable(getContext());
        // The throttled toast needs the inflated error root itself to be a CustomEmptyInfoLayout;
        // a reload needs a network and reloaded still false.
        if (!isNetOK && container instanceof CustomEmptyInfoLayout) {
            ((CustomEmptyInfoLayout) container).showThrottledToast(getContext());
        }
        boolean needReload = isNetOK && !reloaded;
        Logger.debug("CustomWebView", "onReloadClick needReload= " + needReload + " isNetOK= " + isNetOK);
        if (needReload) {
            reload();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 网络不可用时 显示错误页面；
        if (!NetworkUtils.isNetworkAvailable(context)) {
            onLoadError();
        }
    }
}
