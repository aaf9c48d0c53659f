/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), written for this project because the
 * library is not served. Only the members the app calls are here; requests go through okhttp3.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

/**
 * Entry point: starts a GET request (params go on the URL) or a POST form request.
 */
public class OkHttpUtils {

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
