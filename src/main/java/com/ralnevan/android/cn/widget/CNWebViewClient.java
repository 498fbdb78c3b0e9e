/*
 * Base WebViewClient for the SDK's web screens. Subclasses implement handleNgcoreCommand to
 * dispatch each command URL, and supply one handler per response kind. The WebView given to the
 * constructor is held until onDestroy, and after that loadUrl does nothing.
 */
package com.ralnevan.android.cn.widget;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevan.android.cn.NgCommands;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.UrlUtils;

import java.util.HashMap;

/**
 * The WebViewClient of the SDK's web screens. Navigations to NgCommands URLs are not loaded but
 * handed to handleNgcoreCommand; every other URL loads in the WebView.
 */
public abstract class CNWebViewClient extends WebViewClient {

    private static final String TAG = "CNWebViewClient";

    protected WebView mWebView;

    /**
     * Rejecting null here means mWebView stays non-null from construction until onDestroy.
     */
    public CNWebViewClient(WebView webView) throws SDKException {
        if (webView == null) {
            throw new SDKException("webView is null");
        }
        mWebView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load an ordinary URL by itself.
        if (!url.startsWith(NgCommands.NGCOMMAND_PREFIX)) {
            return false;
        }
        try {
            handleNgcoreCommand(url, UrlUtils.parseUrl(url));
        } catch (SDKException e) {
            MLog.e(TAG, "ngcore command failed: " + url, e);
        }
        return true;
    }

    /**
     * @param intentBundle the query parameters of url
     */
    protected abstract void handleNgcoreCommand(String url, Bundle intentBundle)
            throws SDKException;

    /**
     * None of these handlers is called from this class, so handleNgcoreCommand in the subclass
     * decides which command reaches which handler.
     */
    protected abstract void handleSessionResponse(String url) throws SDKException;

    protected abstract void handleTokenUpdateResponse(String url) throws SDKException;

    protected abstract void handleSsoLoginResponse(String url) throws SDKException;

    protected abstract void handleLoginCancelResponse(String url) throws SDKException;

    protected abstract void handleOutgoingResponse(String url) throws SDKException;

    protected abstract void handleLaunchingResponse(String url) throws SDKException;

    protected abstract void handleInAppBillingResponse(String url) throws SDKException;

    protected abstract void handleUsersPickedResponse(String url) throws SDKException;

    public void loadUrl(String url) {
        // Once onDestroy has run, the reference is gone and the call is ignored.
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Reads "a=1&b=2" (a URL fragment) into a map with decoded values; null gives an empty map.
     */
    public HashMap<String, String> parseFragment(String fragment) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (fragment == null) {
            return map;
        }
        // The fragment gets its leading "#" back before UrlUtils.parseFragment reads it. For
        // example, "a=1&b=2" gives {a=1, b=2}.
        Bundle params = UrlUtils.parseFragment("#" + fragment);
        for (String key : params.keySet()) {
            map.put(key, params.getString(key));
        }
        return map;
    }

    public void onDestroy() {
        // Drops the WebView reference so this client no longer keeps the view alive.
        mWebView = null;
    }
}
