/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), written for this project because the
 * library is not served. A built request, run through okhttp3.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs the request synchronously (execute()) or off the main thread (execute(Callback)), and can
 * cancel it.
 */
public class RequestCall {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Call call;

    public RequestCall(Request request) {
        call = client.newCall(request);
    }

    public Response execute() throws IOException {
        return call.execute();
    }

    /**
     * parseNetworkResponse runs on okhttp's worker thread. Then onResponse, or onError for a failed
     * call, a status outside 2xx or an exception thrown by the parse, and last onAfter run on the
     * main thread. The id passed is always 0.
     */
    public <T> void execute(final Callback<T> callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, false, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code());
                    deliver(callback, true, callback.parseNetworkResponse(response, 0), null);
                } catch (Exception e) {
                    deliver(callback, false, null, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private <T> void deliver(final Callback<T> callback, final boolean ok, final T result, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ok)
                    callback.onResponse(result, 0);
                else
                    callback.onError(call, e, 0);
                callback.onAfter(0);
            }
        });
    }

    public void cancel() {
        call.cancel();
    }
}
