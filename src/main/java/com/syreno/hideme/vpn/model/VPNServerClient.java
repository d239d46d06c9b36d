/*
 * Builds a Retrofit client for the provider API whose single GET servers call yields a
 * ServerResponse parsed by Gson, with asynchronous callbacks run on the main looper through a
 * Handler.
 */
package com.syreno.hideme.vpn.model;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public class VPNServerClient {

    /**
     * Retrofit resolves relative paths such as servers against this base, which must end in a
     * slash for that to keep its last segment.
     */
    private static final String BASE_URL = "https://api.vpn-provider.example/api/v2/";

    public interface VPNServerService {
        @GET("servers")
        Call<ServerResponse> servers();
    }

    public static VPNServerService getService() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                // answers are handed to the main thread, as Retrofit does on Android
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(VPNServerService.class);
    }
}
