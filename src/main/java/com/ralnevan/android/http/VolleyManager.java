/*
 * Holds the process's one RequestQueue, which is created on the first getInstance from that
 * caller's application context. It also keeps the last Set-Cookie value that MbgStringRequest
 * records, so that saveCookie can later copy it into the WebView's CookieManager.
 */
package com.ralnevan.android.http;

import android.content.Context;
import android.webkit.CookieManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralnevan.android.cn.GlobalVAR;
import com.ralnevan.android.utils.MLog;

/**
 * The SDK's one Volley request queue.
 */
public class VolleyManager {
    private static final String TAG = "VolleyManager";

    private static VolleyManager instance = null;
    // Set-Cookie of the last MbgStringRequest response, written on Volley's network thread
    private static volatile String lastSetCookie = null;

    private RequestQueue requestQueue;

    private VolleyManager(Context context) {
        // The application context keeps the queue from holding on to the activity that happened to
        // create it.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Only the first call's context is used; every later context is ignored.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void onRunHttp(Request<?> request) {
        MLog.d(TAG, "request: " + request.getUrl());
        // The request is only queued here; Volley runs it on its own threads and reports to the
        // request's listeners.
        requestQueue.add(request);
    }

    static void setLastSetCookie(String cookie) {
        lastSetCookie = cookie;
    }

    /**
     * Puts the last response's Set-Cookie into the WebView cookies of GlobalVAR.COOKIE_DOMAIN.
     */
    public void saveCookie() {
        // The volatile field is read once into a local, so the null check and the write below see
        // the same value even if a response arrives in between.
        String cookie = lastSetCookie;
        // Nothing to save when no MbgStringRequest response has come back yet, or when the last
        // one had no Set-Cookie.
        if (cookie == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(GlobalVAR.COOKIE_DOMAIN, cookie);
        // flush writes the cookie store to storage, so the cookie outlives the process.
        cookieManager.flush();
        MLog.d(TAG, "cookie saved for " + GlobalVAR.COOKIE_DOMAIN);
    }
}
