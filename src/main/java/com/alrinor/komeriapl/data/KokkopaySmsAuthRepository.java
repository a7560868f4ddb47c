package com.alrinor.komeriapl.data;

import android.util.Log;

import com.google.gson.Gson;
import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.data.remote.CallbackWithRetry;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.data.remote.entity.KokkopaySmsAuth;
import com.alrinor.komeriapl.util.DeviceDataManager;

import java.util.concurrent.Executor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Singleton that posts an SMS auth code together with this device's id and reports the result to
 * one registered callback.
 */
public class KokkopaySmsAuthRepository {

    private String mUUID;
    private static KokkopaySmsAuthRepository sInstance;

    private final AlrinorApi mAlrinorApi;

    private final AppExecutors mAppExecutors = AppExecutors.getInstance();

    private KokkopaySmsAuthRepositoryCallback callback;

    public KokkopaySmsAuthRepository(AlrinorApi api) {
        this.mAlrinorApi = api;
        // The device id is read once here, so the shared instance keeps the value it saw first.
        this.mUUID = DeviceDataManager.getUUID();
    }

    /**
     * The api argument is used only on the first call. Later calls return the existing instance
     * whatever api they pass.
     */
    public static KokkopaySmsAuthRepository getInstance(AlrinorApi api) {

        if (sInstance == null) {
            synchronized (KokkopaySmsAuthRepository.class) {
                if (sInstance  == null) {
                    sInstance = new KokkopaySmsAuthRepository(api);
                }
            }
        }

        return sInstance;
    }

    public class KokkopaySmsAuthBody {

        private final String device_unique_no;

        private final String auth_cd;

        public KokkopaySmsAuthBody(String device_unique_no, String auth_cd) {
            this.device_unique_no = device_unique_no;
            this.auth_cd = auth_cd;
        }
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one. It must be set before
     * a response arrives; a response that finds none is dropped.
     */
    public void setCallbacks(KokkopaySmsAuthRepositoryCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears the callback while it is still the given one, so a screen that is destroyed is not
     * kept; a reply that arrives after that reaches no screen.
     */
    public void removeCallbacks(KokkopaySmsAuthRepositoryCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }
    }
    public void requestKokkopaySmsAuthWithBody(String auth_cd) throws Exception {
        Log.d("SMSAUTHUUID", mUUID);

        Executor executor = mAppExecutors.networkIO();
        KokkopaySmsAuthBody kokkopaySmsAuthBody = new KokkopaySmsAuthBody(mUUID, auth_cd);

        executor.execute(() -> {
            mAlrinorApi.postSmsAuthWithBody(kokkopaySmsAuthBody).enqueue(new CallbackWithRetry<KokkopaySmsAuth>(executor) {
                @Override
                public void onResponse(Call<KokkopaySmsAuth> call, Response<KokkopaySmsAuth> response) {

                    // For a non-2xx reply the error body is parsed as a KokkopayError. If the body
                    // is missing or is not JSON, the failure callback gets the HTTP status
                    // instead.
                    if (!response.isSuccessful()) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            KokkopayError kokkopayError;
                            kokkopayError = new Gson().fromJson(jObjError.toString(), KokkopayError.class);
                            callback.kokkopaySmsAuthFailed(kokkopayError);
                        } catch (Exception e) {
                            Log.d("smsListErr", e.toString());
                            if (callback != null) callback.kokkopaySmsAuthFailed(KokkopayError.of(response.code(), response.message()));
                        }
                        // Returning here keeps the success callback from running for an error
                        // reply.
                        return;
                    }

                    super.onResponse(call, response);
                    if (callback != null) callback.kokkopaySmsAuthSuccess(response.body());
                }
            });
        });
    }

    public interface KokkopaySmsAuthRepositoryCallback {
        void kokkopaySmsAuthSuccess(KokkopaySmsAuth kokkopaySmsAuth);

        void kokkopaySmsAuthFailed(KokkopayError errorResponse);
    }
}
