/*
 * Lazily creates one shared wrapper that POSTs an empty form to the backend host joined with a
 * path, and delivers the outcome to a callback on the main thread. Network failures, non-2xx
 * statuses and body-read errors all end in onError. Only a 2xx answer whose body was read reaches
 * onSuccess with that text.
 */
package com.le.qubox.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.le.qubox.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @describe Calls to the backend, whose address is the string setting "host"; answers come on the main thread
 */
public class OkHttpUtils {
    private static OkHttpUtils instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface HttpCallBack {
        void onSuccess(Request request, String result);

        void onError(Request request, Exception error);
    }

    /**
     * Synchronized so threads calling at the same time share a single instance and one client.
     */
    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public void asyncPost(String path, Context context, final HttpCallBack callBack) {
        final Request request = new Request.Builder()
                .url(context.getString(R.string.host) + path)
                .post(new FormBody.Builder().build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                Exception error = null;
                String body = null;
                try {
                    // The body is read before the status check, so it is fetched even on an error
                    // answer; string() consumes it.
                    body = response.body().string();
                    if (!response.isSuccessful()) {
                        error = new IOException("HTTP " + response.code());
                    }
                } catch (IOException e) {
                    error = e;
                } finally {
                    // Closed in finally, so the connection is released whether reading succeeded
                    // or threw.
                    response.close();
                }
                // Copied into finals so the posted Runnable can read them.
                final Exception fail = error;
                final String result = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fail == null) {
                            callBack.onSuccess(request, result);
                        } else {
                            callBack.onError(request, fail);
                        }
                    }
                });
            }
        });
    }
}
