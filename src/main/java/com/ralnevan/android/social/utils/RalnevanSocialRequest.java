/*
 * Wraps one social API call as a Volley POST request. The constructor copies the caller's
 * parameters and adds the method name. When Volley sends the request, getHeaders supplies the
 * consumer key and the stored SSO token, and getBody supplies the UTF-8 JSON body.
 * parseNetworkResponse turns the reply text into a JSONObject, which deliverResponse routes to the
 * SocialListener. A network or parse failure goes through deliverError, which builds a
 * code/message object for the SocialErrorListener. The URL is read from ServerConfig at
 * construction, so ServerConfig has to be ready before a request is built.
 */
package com.ralnevan.android.social.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.cn.nativelogin.model.Sso;
import com.ralnevan.android.cn.utils.Utility;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Session;
import com.ralnevan.android.utils.MLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs {"method": method, "params": {...}} to the social API and hands the reply's "result" or
 * "error" to the listeners.
 */
public class RalnevanSocialRequest extends Request<JSONObject> {
	private static final String TAG = "RalnevanSocialRequest";
	private static final String HEADER_CONSUMER_KEY = "X-Ralnevan-Consumer-Key";
	private static final String HEADER_TOKEN = "X-Ralnevan-Token";

	private final JSONObject mBody;
	private final SocialListener<JSONObject> mListener;
	private final SocialErrorListener mErrorListener;

	public RalnevanSocialRequest(String method, JSONObject postBody,
			SocialListener<JSONObject> listener, SocialErrorListener errorListener) {
		// Volley's own error listener is left null because deliverError below is overridden to
		// report to mErrorListener instead.
		super(Method.POST, getSocialApiUrl(), null);
		mListener = listener;
		mErrorListener = errorListener;
		JSONObject body = new JSONObject();
		try {
			// The parameters are copied through their text form so that adding "method" leaves the
			// caller's postBody unchanged; if copying fails, body stays the empty object and
			// carries no method at all.
			body = new JSONObject(postBody.toString());
			body.put("method", method);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		mBody = body;
		// Every request goes to the same URL, so Volley's cache must not answer for it.
		setShouldCache(false);
	}

	private static String getSocialApiUrl() {
		try {
			return ServerConfig.getInstance().getSocialApiUrl();
		} catch (SDKException e) {
			MLog.e(TAG, "ServerConfig is not initialized: " + e.toString());
			// An empty URL is returned when ServerConfig is not ready, so construction itself does
			// not throw.
			return "";
		}
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Each header is added only when its value exists, so a request with a consumer key but no
		// stored token carries just the key header, and one with neither carries no custom
		// headers.
		Map<String, String> headers = new HashMap<String, String>();
		String consumerKey = Session.getInstance().getConsumerKey();
		if (consumerKey != null) {
			headers.put(HEADER_CONSUMER_KEY, consumerKey);
		}
		Sso sso = Utility.readToken();
		if (sso != null && sso.getToken() != null) {
			headers.put(HEADER_TOKEN, sso.getToken());
		}
		return headers;
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		try {
			return mBody.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			MLog.e(TAG, e.toString());
			return null;
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset is taken from the reply's Content-Type header, with UTF-8 used when none
			// is given.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			MLog.d(TAG, "reply: " + json);
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject reply) {
		// A reply with an "error" key goes to onGetError even if it also has "result";
		// optJSONObject gives null when the value is missing or not an object, so listeners can
		// receive null.
		if (reply.has("error")) {
			mListener.onGetError(reply.optJSONObject("error"));
		} else {
			mListener.onGetResult(reply.optJSONObject("result"));
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		JSONObject json = new JSONObject();
		try {
			// The code is the HTTP status when the server answered, e.g. 500 gives
			// {"code":500,...}, or -1 when Volley has no network response for the failure.
			json.put("code", error.networkResponse != null ? error.networkResponse.statusCode : -1);
			json.put("message", error.toString());
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		MLog.e(TAG, "request failed: " + json);
		mErrorListener.onGetError(json);
	}
}
