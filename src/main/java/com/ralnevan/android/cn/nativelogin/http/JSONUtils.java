package com.ralnevan.android.cn.nativelogin.http;

import com.ralnevan.android.cn.nativelogin.model.BaseType;
import com.ralnevan.android.cn.nativelogin.parsers.Parser;
import com.ralnevan.android.cn.utils.RalnevanException;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * Parses the answer text with the given parser; text that is not a JSON object throws.
     */
    public static BaseType consume(Parser<? extends BaseType> parser, String content) throws RalnevanException {
        try {
            return parser.parse(new JSONObject(content));
        } catch (JSONException e) {
            throw new RalnevanException("cannot parse the answer: " + content, e);
        }
    }
}
