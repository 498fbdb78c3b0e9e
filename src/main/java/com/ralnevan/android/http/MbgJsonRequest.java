/*
 * Builds a Volley request whose JSON response body is decoded by Gson into the caller's class,
 * either whole or from one top-level member picked by a key. Headers added through setHeader
 * replace the default request headers once any has been set.
 */
package com.ralnevan.android.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.ralnevan.android.utils.MLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MbgJsonRequest<T> extends JsonRequest<T> {
    private final String TAG = "MyJsonRequest";

    private Gson gson;
    private Class<T> clazz;
    private Map<String, String> headers;
    private String mKey;

    public MbgJsonRequest(int method, String url, String requestBody, String key, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        this.clazz = clazz;
        this.mKey = key;
        this.gson = new Gson();
        MLog.v(TAG, "MyJsonRequest init");
    }

    public MbgJsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // A null key makes the whole response body map to the target class.
        this(url, null, clazz, listener, errorListener);
    }

    public MbgJsonRequest(String url, String key, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // GET request with no body.
        this(Method.GET, url, null, key, clazz, listener, errorListener);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            // The charset comes from the response's Content-Type header.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            MLog.d(TAG, "parseNetworkResponse response: " + response);
            T parsedObject ;
            if (mKey == null) {
                parsedObject = gson.fromJson(json, clazz);
            } else {
                // only the member named by mKey is mapped to the target class
                JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
                parsedObject = gson.fromJson(jsonObject.get(mKey), clazz);
            }
            // Cache headers are taken from the response, so Volley caches the result according to
            // the server's headers.
            result = Response.success(parsedObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both a bad encoding and bad JSON reach the error listener as a ParseError instead of
            // throwing.
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    /**
     * The map is created on the first call, and setting the same key again replaces its earlier
     * value.
     */
    public void setHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put(key, value);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String,String> result;
        if (headers == null) {
            result = super.getHeaders();
        } else {
            MLog.v(TAG, "has header");
            // The own map is returned in place of the default headers, not merged with them.
            result = headers;
        }
        return result;
    }
}
