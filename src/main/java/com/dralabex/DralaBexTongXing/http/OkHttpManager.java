package com.dralabex.DralaBexTongXing.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

/**
 * Posts form data to the backend and hands the JSON reply to the caller on the main thread.
 */
public class OkHttpManager {

    /**
     * When this system property holds a base address (e.g. http://127.0.0.1:8080), every request
     * goes there with the path of the URL that the code names.
     */
    public static final String SERVER_PROPERTY = "dralabex.server";

    private static OkHttpManager instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Func2 {
        void onResponse(org.json.JSONObject jsonObject);

        void onFailure(IOException e);
    }

    public interface FastJsonFunc {
        void onResponse(com.alibaba.fastjson.JSONObject jsonObject);

        void onFailure(IOException e);
    }

    /**
     * Turns the reply's text into the caller's JSON type, and hands it or a failure on.
     */
    private interface Reply<T> {
        T parse(String body) throws Exception;

        void onResponse(T json);

        void onFailure(IOException e);
    }

    public static synchronized OkHttpManager getInstance() {
        if (instance == null) {
            instance = new OkHttpManager();
        }
        return instance;
    }

    /**
     * The URL as written, or on the server that the setting names, with its path and query kept.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        URI uri = URI.create(url);
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        return server + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    public void sendFormDataToService(String url, Map<String, String> params, final Func2 func) {
        post(url, params, new Reply<org.json.JSONObject>() {
            @Override
            public org.json.JSONObject parse(String body) throws Exception {
                return new org.json.JSONObject(body);
            }

            @Override
            public void onResponse(org.json.JSONObject json) {
                func.onResponse(json);
            }

            @Override
            public void onFailure(IOException e) {
                func.onFailure(e);
            }
        });
    }

    public void sendFastJsonFormDataToService(String url, Map<String, String> params, final FastJsonFunc func) {
        post(url, params, new Reply<com.alibaba.fastjson.JSONObject>() {
            @Override
            public com.alibaba.fastjson.JSONObject parse(String body) throws Exception {
                com.alibaba.fastjson.JSONObject json = JSON.parseObject(body);
                if (json == null) {
                    throw new IOException("empty reply");
                }
                return json;
            }

            @Override
            public void onResponse(com.alibaba.fastjson.JSONObject json) {
                func.onResponse(json);
            }

            @Override
            public void onFailure(IOException e) {
                func.onFailure(e);
            }
        });
    }

    /**
     * Sends the params as a form POST. The reply, or the failure, reaches the caller on the main
     * thread; a reply that is not JSON counts as a failure.
     */
    private <T> void post(String url, Map<String, String> params, final Reply<T> reply) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request = new Request.Builder().url(serverUrl(url)).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reply.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String body = response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        T json;
                        try {
                            json = reply.parse(body);
                        } catch (Exception e) {
                            reply.onFailure(new IOException("reply is not JSON: " + body, e));
                            return;
                        }
                        reply.onResponse(json);
                    }
                });
            }
        });
    }
}
