package com.drarevel.tecnostar.Network;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit client of the payment host; the replies are read with Gson.
 */
public class Service {

    private static Service service;
    private Retrofit retrofit;

    private Service() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CustomInterceptor())
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl("https://payments.example/")
                .client(client)
                // Callbacks run on the main thread, as Retrofit arranges by itself on a device.
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static Service getService() {
        if (service == null) {
            service = new Service();
        }
        return service;
    }

    public Api creatRetrofite() {
        return retrofit.create(Api.class);
    }
}
