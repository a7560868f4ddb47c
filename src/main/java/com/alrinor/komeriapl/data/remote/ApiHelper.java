package com.alrinor.komeriapl.data.remote;

import com.alrinor.komeriapl.AppExecutors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds AlrinorApi instances. All of them share one OkHttpClient, and their callbacks run on the
 * main thread.
 */
public final class ApiHelper {

    /**
     * When this system property is set (for example "http://host:8765"), its scheme, host and port
     * replace those of every base URL, and the base URL's path is kept.
     */
    private static final String API_URL_PROPERTY = "komeriapl.api.url";

    private static final OkHttpClient sOkHttpClient = new OkHttpClient();

    private ApiHelper() {
    }

    public static AlrinorApi getAlrinorApi(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(resolveBaseUrl(baseUrl))
                .client(sOkHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(AppExecutors.getInstance().mainThread())
                .build();

        return retrofit.create(AlrinorApi.class);
    }

    private static HttpUrl resolveBaseUrl(String baseUrl) {
        HttpUrl url = HttpUrl.get(baseUrl);
        String override = System.getProperty(API_URL_PROPERTY);
        if (override == null || override.isEmpty()) {
            return url;
        }

        // For example "https://host.example/Smt/" becomes "<scheme>://<host>:<port>/Smt/".
        HttpUrl target = HttpUrl.get(override);
        return url.newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build();
    }
}
