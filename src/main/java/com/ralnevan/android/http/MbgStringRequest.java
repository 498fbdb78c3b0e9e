package com.ralnevan.android.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * A GET string request that keeps the response's Set-Cookie for VolleyManager.saveCookie.
 */
public class MbgStringRequest extends StringRequest {

    public MbgStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Volley's header map ignores case and keeps one value per name
        VolleyManager.setLastSetCookie(response.headers.get("Set-Cookie"));
        return super.parseNetworkResponse(response);
    }
}
