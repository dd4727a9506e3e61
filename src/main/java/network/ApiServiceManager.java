/*
 * Builds one shared Retrofit on first use and hands out service interfaces created from it, so
 * every service shares the same OkHttp client, its 15-second timeouts and the base URL.
 */
package network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the app's Retrofit (Gson bodies, RxJava2 Observables) on ChannelChecker's base URL.
 */
public class ApiServiceManager {

    /**
     * Volatile so that the double-checked locking in instance() lets other threads see only a
     * fully constructed object.
     */
    private static volatile ApiServiceManager instance;

    private final Retrofit retrofit;

    private ApiServiceManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        // The base URL is read once, when the singleton is built, so later changes to the
        // game.baseUrl property do not affect this instance.
        retrofit = new Retrofit.Builder()
                .baseUrl(ChannelChecker.baseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static ApiServiceManager instance() {
        if (instance == null) {
            synchronized (ApiServiceManager.class) {
                if (instance == null) {
                    instance = new ApiServiceManager();
                }
            }
        }
        return instance;
    }

    public <T> T create(Class<T> clazz) {
        return retrofit.create(clazz);
    }
}
