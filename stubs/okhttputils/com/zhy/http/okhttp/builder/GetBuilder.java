/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), written for this project because the
 * library is not served. Builder of GET requests.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET request; the params become query parameters of the URL.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet())
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        return new RequestCall(new Request.Builder().url(urlBuilder.build()).tag(tag).build());
    }
}
