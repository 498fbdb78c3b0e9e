/*
 * Turns one JSON object into a BaseType result; an implementation may throw JSONException when the
 * answer has the wrong shape.
 */
package com.ralnevan.android.cn.nativelogin.parsers;

import com.ralnevan.android.cn.nativelogin.model.BaseType;

import org.json.JSONException;
import org.json.JSONObject;

public interface Parser<T extends BaseType> {
    public T parse(JSONObject json) throws JSONException;
}
