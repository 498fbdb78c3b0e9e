package com.ralnevan.android.cn.nativelogin.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ralnevan.android.cn.nativelogin.entity.LoginResponseEntity;
import com.ralnevan.android.utils.MLog;

public class JsonUtils {
    private static final String TAG = "JsonUtils";

    /**
     * Reads the weak-account page's login JSON, whose keys are LoginResponseEntity's field names.
     * credentialsInfo is left out: WeakAccountActivity reads it as text itself.
     *
     * @return the entity, or null when the text is not a JSON object of that shape
     */
    public LoginResponseEntity parseLoginResponseFromJson(String json) {
        try {
            JsonObject tree = JsonParser.parseString(json).getAsJsonObject();
            tree.remove("credentialsInfo");
            return new Gson().fromJson(tree, LoginResponseEntity.class);
        } catch (JsonParseException e) {
            MLog.e(TAG, "cannot parse login response: " + json, e);
        } catch (IllegalStateException e) {
            MLog.e(TAG, "login response is not a JSON object: " + json, e);
        }
        return null;
    }
}
