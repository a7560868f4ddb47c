/*
 * Looks up a location for a postal code through the Alrinor API and delivers a usable reply to one
 * listener. A caller gets the shared instance, sets the listener, then calls requestLocation,
 * which starts the request on the network executor. A reply with no body, or with no inner
 * response, is passed to retry on the base callback instead of reaching the listener.
 */
package com.alrinor.komeriapl.data;

import android.util.Log;

import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.data.remote.CallbackWithRetry;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.PostalCodeResponse;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Response;

public class PostalCodeRepository {
    private static final String TAG = PostalCodeRepository.class.getSimpleName();

    private PostalCodeRepositoryCallback callback;
    private static PostalCodeRepository sInstance;

    private final AlrinorApi mAlrinorApi;
    private final AppExecutors mAppExecutors = AppExecutors.getInstance();

    public PostalCodeRepository(AlrinorApi api) {
        this.mAlrinorApi = api;
    }

    /**
     * Only the first call builds and logs the instance; later calls ignore their api argument.
     */
    public static PostalCodeRepository getInstance(AlrinorApi api) {

        if (sInstance == null) {
            synchronized (PostalCodeRepository.class) {
                if (sInstance  == null) {
                    Log.d(TAG, "Create instance");
                    sInstance = new PostalCodeRepository(api);
                }
            }
        }

        return sInstance;
    }

    public void setCallbacks(PostalCodeRepositoryCallback callback) {
        this.callback = callback;
    }


    public void requestLocation(String encoding, String postal) {

        Executor executor = mAppExecutors.networkIO();
        executor.execute(() -> {
            mAlrinorApi.getLocationByPostalCode(encoding, postal).enqueue(new CallbackWithRetry<PostalCodeResponse>(executor) {
                @Override
                public void onResponse(Call<PostalCodeResponse> call, Response<PostalCodeResponse> res) {
                    PostalCodeResponse response = res.body();
                    // Covers both an empty body and a body whose getResponse is null. Neither
                    // counts as a result, so success is called only with a filled response and the
                    // base onResponse is skipped for these.
                    if (response == null || response.getResponse() == null) {
                        retry(call);
                        return;
                    }

                    super.onResponse(call, res);
                    callback.success(response);
                }
            });
        });
    }

    public interface PostalCodeRepositoryCallback {
        void success(PostalCodeResponse postalCodeResponse);
    }


}
