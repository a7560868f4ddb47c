package com.alrinor.komeriapl.data;

import android.util.Log;

import com.google.gson.Gson;
import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.data.remote.CallbackWithRetry;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.SearchFromZip;

import java.util.concurrent.Executor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Singleton that looks up an address from a zip code and reports the result to one registered
 * callback.
 */
public class SearchFromZipRepository {
    private static final String TAG = "KokkopayJobinfoRepository";

    private SearchFromZipRepositoryCallback callback;
    private static SearchFromZipRepository sInstance;

    private final AlrinorApi mAlrinorApi;
    private final AppExecutors mAppExecutors = AppExecutors.getInstance();

    public SearchFromZipRepository(AlrinorApi api) {
        this.mAlrinorApi = api;
    }

    /**
     * Only the first call's api is used, and later arguments are ignored.
     */
    public static SearchFromZipRepository getInstance(AlrinorApi api) {

        if (sInstance == null) {
            synchronized (SearchFromZipRepository.class) {
                if (sInstance  == null) {
                    Log.d(TAG, "Create instance");
                    sInstance = new SearchFromZipRepository(api);
                }
            }
        }

        return sInstance;
    }

    public void setCallbacks(SearchFromZipRepositoryCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears the callback while it is still the given one, so a screen that is destroyed is not
     * kept; a reply that arrives after that reaches no screen.
     */
    public void removeCallbacks(SearchFromZipRepositoryCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    /**
     * The callback must be set before the reply arrives; a reply that finds none is dropped.
     */
    public void requestSearchFromZipAsync(String zipcode) throws Exception {
        Executor executor = mAppExecutors.networkIO();
        executor.execute(() -> {
            mAlrinorApi.getAddressFromZip(zipcode).enqueue(new CallbackWithRetry<SearchFromZip> (executor) {
                @Override

                public void onResponse(Call<SearchFromZip> call, Response<SearchFromZip> response) {
                    // For a non-2xx reply the error body is parsed into the same SearchFromZip
                    // type as a success and passed to searchFromZipFailed. A missing or non-JSON
                    // body passes an empty SearchFromZip.
                    if (!response.isSuccessful()) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            SearchFromZip errorResponse = new Gson().fromJson(jObjError.toString(), SearchFromZip.class);
                            callback.searchFromZipFailed(errorResponse);
                        } catch (Exception e) {
                            Log.d("searchFromZipErr", e.toString());
                            if (callback != null) callback.searchFromZipFailed(new SearchFromZip());
                        }
                        return;
                    }

                    super.onResponse(call, response);
                    if (callback != null) callback.searchFromZipSuccess(response.body());
                }
            });
        });
    }

    public interface SearchFromZipRepositoryCallback {
        void searchFromZipSuccess(SearchFromZip searchFromZip);

        void searchFromZipFailed(SearchFromZip errorResponse);
    }
}
