/* Stand-in for Fast Android Networking (not served here): a small replacement that does its requests with OkHttp. */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {
    private final OkHttpClient client;
    private final String url;

    ANRequest(OkHttpClient client, String url) {
        this.client = client;
        this.url = url;
    }

    /** Fetches the URL in the background and hands the JSON body, or the failure, to the main thread. */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    public void run() { listener.onError(new ANError(e)); }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final JSONObject json = new JSONObject(response.body().string());
                    main.post(new Runnable() {
                        public void run() { listener.onResponse(json); }
                    });
                } catch (final Exception e) {
                    onFailure(call, new IOException(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    public static class GetRequestBuilder {
        private final OkHttpClient client;
        private final String url;

        public GetRequestBuilder(OkHttpClient client, String url) {
            this.client = client;
            this.url = url;
        }

        /**
         * The priority is ignored in this stub, unlike Fast Android Networking, which uses it to
         * order queued requests.
         */
        public GetRequestBuilder setPriority(Priority priority) { return this; }

        public ANRequest build() { return new ANRequest(client, url); }
    }
}
