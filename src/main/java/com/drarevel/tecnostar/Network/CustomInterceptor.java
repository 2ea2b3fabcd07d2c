/*
 * OkHttp interceptor that forwards each request unchanged and returns the response as received.
 */
package com.drarevel.tecnostar.Network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CustomInterceptor implements Interceptor {
    // will intercept http request before it is sent
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // proceed runs the rest of the chain, including the network call.
        Response response = chain.proceed(request);
        return response;
    }
}
