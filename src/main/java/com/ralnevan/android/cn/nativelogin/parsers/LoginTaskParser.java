/*
 * Maps each known key of the login check's JSON answer onto a new LoginTaskResponse. It never
 * throws, whatever the object holds.
 */
package com.ralnevan.android.cn.nativelogin.parsers;

import com.ralnevan.android.cn.nativelogin.model.LoginTaskResponse;

import org.json.JSONObject;

/**
 * Reads the login check's answer. Keys that are absent or null stay null.
 */
public class LoginTaskParser implements Parser<LoginTaskResponse> {

    @Override
    public LoginTaskResponse parse(JSONObject json) {
        LoginTaskResponse response = new LoginTaskResponse();
        response.setSdkChkType(optString(json, "sdk_chk_type"));
        response.setViewURL(optString(json, "view_url"));
        response.setUserId(optString(json, "user_id"));
        response.setUsername(optString(json, "user_name"));
        response.setToken(optString(json, "token"));
        response.setCredentialsInfo(optString(json, "credentials"));
        response.setAppInfo(optString(json, "app_info"));
        response.setExpires(optString(json, "expires"));
        response.setChangeFlag(optString(json, "change_flag"));
        response.setAdvertiseInfo(optString(json, "advertise_info"));
        return response;
    }

    private static String optString(JSONObject json, String key) {
        // isNull is true for a missing key as well as for JSON null, so both give null. Otherwise
        // optString returns the value as text; for example {"expires":3600} gives "3600".
        return json.isNull(key) ? null : json.optString(key);
    }
}
