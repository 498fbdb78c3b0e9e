/*
 * Splits a URL's query or fragment into a Bundle of decoded string pairs; each public method cuts
 * out its part and hands it to decodeParams.
 */
package com.ralnevan.android.utils;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlUtils {
    private static final String TAG = "UrlUtils";

    /**
     * The query parameters of the url (between '?' and '#'), URL-decoded.
     */
    public static Bundle parseUrl(String url) {
        int start = url.indexOf('?');
        if (start < 0) {
            return new Bundle();
        }
        String query = url.substring(start + 1);
        int end = query.indexOf('#');
        if (end >= 0) {
            query = query.substring(0, end);
        }
        return decodeParams(query);
    }

    /**
     * The parameters after '#' in the url, URL-decoded.
     */
    public static Bundle parseFragment(String url) {
        int start = url.indexOf('#');
        if (start < 0) {
            return new Bundle();
        }
        return decodeParams(url.substring(start + 1));
    }

    private static Bundle decodeParams(String params) {
        Bundle bundle = new Bundle();
        // Empty segments from "&&" or a trailing '&' are skipped, a pair without '=' maps its key
        // to "", and a repeated key keeps its last value because putString replaces the earlier
        // one.
        for (String pair : params.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                bundle.putString(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                MLog.e(TAG, e.toString());
            }
        }
        return bundle;
    }
}
