/*
 * share reads a JSON object with title, text and url and adds the url to the text. It opens the
 * system chooser over ActivityStorage's current activity and then sends an asynchronous GET to
 * analyseUrl, whose result is only logged. The report goes out right after the chooser starts,
 * whether or not the user finishes sharing. ShareJSONStr is a shared static slot for the JSON to
 * pass in.
 */
package com.ralnevan.android.cn.widget;

import android.app.Activity;
import android.content.Intent;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.utils.HttpConfig;
import com.ralnevan.android.utils.HttpUtils;
import com.ralnevan.android.utils.MLog;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares the game through the apps that take ACTION_SEND, for the invite_channel command, and
 * reports each share to the platform.
 */
public class SharedUtil {

    private static final String TAG = "SharedUtil";

    /** Path on API_SERVER that counts shares; the query follows directly. */
    public static final String SHARE_ANALYSE_URL = "/sdk/share/analyse?";

    /** What to share: {"title":...,"text":...,"url":...}; the page or the game sets it. */
    public static String ShareJSONStr = null;

    private static SharedUtil instance = null;

    /**
     * Synchronized, so the first concurrent callers all get back the same instance.
     */
    public static synchronized SharedUtil getInstance() {
        if (instance == null) {
            instance = new SharedUtil();
        }
        return instance;
    }

    public void share(String shareJson, String analyseUrl) {
        // Starts as an empty object, so null or malformed JSON still leads to a share with empty
        // strings, because optString gives "" for a missing key.
        JSONObject json = new JSONObject();
        if (shareJson != null) {
            try {
                json = new JSONObject(shareJson);
            } catch (JSONException e) {
                MLog.e(TAG, "bad share json: " + shareJson);
            }
        }
        String title = json.optString("title");
        String text = json.optString("text");
        String url = json.optString("url");
        if (url.length() > 0) {
            // For example, text "Join" with url "u" becomes "Join u", while an empty text with url
            // "u" becomes just "u".
            text = text.length() > 0 ? text + " " + url : url;
        }

        // A current activity is required to start the chooser from.
        Activity activity = ActivityStorage.getInstance().getCurrent();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, title));

        // analyseUrl is used exactly as given, so the caller must build the full address,
        // including its query.
        HttpConfig config = new HttpConfig(analyseUrl, HttpConfig.NetMethod.ASYNC,
                HttpConfig.HttpMethod.GET, HttpConfig.ResponseMethod.RP_STRING);
        new HttpUtils().startAsync(config, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                MLog.d(TAG, "share reported: " + response);
            }

            @Override
            public void onSuccess(InputStream inputStream) {
            }

            @Override
            public void onFail(String response) {
                MLog.w(TAG, "share report failed: " + response);
            }
        });
    }
}
