/*
 * Handles WebView callbacks for WeakAccountActivity. It answers HTTP authentication with
 * credentials the WebView has already stored, cancels any page with a certificate error, keeps
 * every navigation inside the WebView, and only logs the other page events. It holds the activity
 * until the activity clears it through onDestroy.
 */
package com.ralnevan.android.cn.nativelogin.weakaccount;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevan.android.cn.GlobalVAR;
import com.ralnevan.android.utils.MLog;

public class WeakAccountWebViewClient extends WebViewClient {
    private static final String TAG = "WeakAccountWebViewClient";
    private WeakAccountActivity mActivity;
    private String userAgent;

    public WeakAccountWebViewClient(Activity activity){
        // The cast requires a WeakAccountActivity; passing any other Activity throws
        // ClassCastException.
        mActivity = (WeakAccountActivity)activity;
        this.userAgent = GlobalVAR.userAgent;
        MLog.v(TAG, "userAgent=" + userAgent);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view,
            HttpAuthHandler handler, String host, String realm) {
        MLog.d(TAG, "onReceivedHttpAuthRequest" + host + realm);
        // The stored pair holds the username at index 0 and the password at index 1; with no
        // stored pair the request is cancelled.
        String[] cred = view.getHttpAuthUsernamePassword(host, realm);
        if (cred == null) {
            MLog.i(TAG, "Http Auth is required");
            handler.cancel();
        } else {
            handler.proceed(cred[0], cred[1]);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        MLog.e(TAG, "onReceivedSslError:" + error.toString());
        // Cancelling makes the load fail rather than continue past the certificate error.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String URL){
        MLog.d(TAG, "@@URL ==> " + URL);
        // Returning false lets the WebView load every link itself, so navigation stays in this
        // view.
        return false;
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon){
        MLog.v(TAG, "onPageStarted=" + url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        MLog.v(TAG, "onPageFinished.url="+url);
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        MLog.d(TAG, "onReceivedError" + errorCode + ":" + description + ":" + failingUrl);
    }
    
    /**
     * Called from the activity's onDestroy to drop the reference.
     */
    public void onDestroy(){
        mActivity = null;
    }
}
