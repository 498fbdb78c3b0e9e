/*
 * Runs one HTTP request per startAsync call on a new background thread and returns the outcome on
 * the main looper. open builds the connection from an HttpConfig: GET puts the form-encoded params
 * in the query string, while POST writes either the JSON body or the form as a fixed-length body.
 * The worker thread reads the whole reply into memory with readAll and then posts a single
 * callback. That callback is onFail with a reason, or onSuccess as a String or as an InputStream
 * over the buffered bytes, according to the config's response method.
 */
package com.ralnevan.android.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP off the main thread; the listener is called back on the main looper.
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";

    public interface ResponseListener {
        void onSuccess(String response);

        void onSuccess(InputStream inputStream);

        void onFail(String response);
    }

    public void startAsync(final HttpConfig config, final ResponseListener listener) {
        // The Handler is bound to the main looper so the listener runs on the UI thread whichever
        // thread called startAsync.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                byte[] data = null;
                String failure = null;
                try {
                    HttpURLConnection connection = open(config);
                    status = connection.getResponseCode();
                    // Only 2xx statuses count as success; e.g. a 404 leaves data null with the
                    // failure text "HTTP 404". A 2xx reply with an empty body yields an empty
                    // array, not null, and so reaches onSuccess as an empty string or stream.
                    if (status >= 200 && status < 300) {
                        data = readAll(connection.getInputStream());
                    } else {
                        failure = "HTTP " + status;
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    MLog.e(TAG, "request failed: " + config.getUrl(), e);
                    failure = e.toString();
                }
                // Copied into finals so the posted Runnable can capture them.
                final byte[] result = data;
                final String error = failure;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // data is non-null exactly when a 2xx body was fully read, since a failing
                        // read throws before the assignment, so this check alone chooses between
                        // failure and success.
                        if (result == null) {
                            listener.onFail(error);
                        } else if (config.getResponseMethod() == HttpConfig.ResponseMethod.RP_STREAM) {
                            // The stream wraps bytes that were already read in full before
                            // disconnect, so the listener can read it at its own pace on the main
                            // thread.
                            listener.onSuccess(new ByteArrayInputStream(result));
                        } else {
                            try {
                                listener.onSuccess(new String(result, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                listener.onFail(e.toString());
                            }
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private HttpURLConnection open(HttpConfig config) throws IOException {
        String url = config.getUrl();
        String form = null;
        // The form is encoded once up front because GET needs it in the URL and a FORM POST needs
        // it as the body.
        if (config.getParams() != null) {
            form = encodeForm(config.getParams());
        }
        if (config.getHttpMethod() == HttpConfig.HttpMethod.GET) {
            if (form != null) {
                url = url + (url.indexOf('?') < 0 ? "?" : "&") + form;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            return connection;
        }

        byte[] body;
        String contentType;
        if (config.getParamMethod() == HttpConfig.ParamMethod.JSON) {
            // A missing JSON body is sent as zero bytes rather than failing.
            body = (config.getBody() == null ? "" : config.getBody()).getBytes("UTF-8");
            contentType = "application/json; charset=utf-8";
        } else {
            body = (form == null ? "" : form).getBytes("UTF-8");
            contentType = "application/x-www-form-urlencoded; charset=utf-8";
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        // The body bytes are built in full before this point because fixed-length mode needs their
        // exact count, which it sends as Content-Length.
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
        return connection;
    }

    /**
     * Keys and values are URL-encoded as UTF-8 and joined in the map's iteration order; a null
     * value becomes empty, e.g. {a: "x y", b: null} gives "a=x+y&b=".
     */
    private static String encodeForm(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Reads in 4 KB chunks until end of stream and closes the stream afterwards; a failing read
     * throws before the close is reached.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
