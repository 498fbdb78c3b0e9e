/*
 * Carries the settings of one request for HttpUtils.startAsync: the constructor fixes the url and
 * methods, and setRequestParams optionally adds the form map or JSON body afterwards. Without
 * setRequestParams the parameter form stays FORM and params and body stay null, which HttpUtils
 * sends as an empty form for POST and as the bare url for GET.
 */
package com.ralnevan.android.utils;

import java.util.Map;

/**
 * What HttpUtils.startAsync sends: url, method, parameters and the form of the answer.
 */
public class HttpConfig {
    public enum NetMethod {
        ASYNC
    }

    public enum HttpMethod {
        GET, POST
    }

    /** RP_STRING answers through onSuccess(String), RP_STREAM through onSuccess(InputStream). */
    public enum ResponseMethod {
        RP_STRING, RP_STREAM
    }

    /** JSON sends the body text as application/json; FORM sends the map url-encoded. */
    public enum ParamMethod {
        JSON, FORM
    }

    private String url;
    private NetMethod netMethod;
    private HttpMethod httpMethod;
    private ResponseMethod responseMethod;
    /**
     * FORM is the default so a config that never gets setRequestParams still posts as a form.
     */
    private ParamMethod paramMethod = ParamMethod.FORM;
    private Map<String, String> params;
    private String body;

    public HttpConfig(String url, NetMethod netMethod, HttpMethod httpMethod, ResponseMethod responseMethod) {
        this.url = url;
        this.netMethod = netMethod;
        this.httpMethod = httpMethod;
        this.responseMethod = responseMethod;
    }

    /**
     * params is used for the GET query string and the FORM body, body only for a JSON POST;
     * whichever is not needed may be null.
     */
    public void setRequestParams(ParamMethod paramMethod, Map<String, String> params, String body) {
        this.paramMethod = paramMethod;
        this.params = params;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public NetMethod getNetMethod() {
        return netMethod;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public ResponseMethod getResponseMethod() {
        return responseMethod;
    }

    public ParamMethod getParamMethod() {
        return paramMethod;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getBody() {
        return body;
    }
}
