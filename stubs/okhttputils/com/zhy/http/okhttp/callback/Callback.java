/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), written for this project because the
 * library is not served. The callback a RequestCall reports to.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * parseNetworkResponse runs off the main thread; the other methods run on the main thread.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /**
     * Called last, after onResponse or onError.
     */
    public void onAfter(int id) {
    }
}
