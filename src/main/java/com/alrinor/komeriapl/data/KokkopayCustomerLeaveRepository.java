/*
 * Asks the remote API to carry out a customer leave request and reports the parsed reply or an
 * error to one registered listener. The request sends the stored auth key, device id and customer
 * number together with the caller's shoriMode. The shared instance from getInstance captures these
 * stored values once, when it is created. Callers register with setCallbacks before calling
 * requestKokkopayCustomerLeave, and the reply runs whichever callback is set when it arrives.
 */
package com.alrinor.komeriapl.data;

import android.util.Log;

import com.google.gson.Gson;
import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.data.remote.CallbackWithRetry;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerLeave;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.data.remote.requestBody.KokkopayCustomerLeaveBody;
import com.alrinor.komeriapl.util.DeviceDataManager;

import java.util.concurrent.Executor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class KokkopayCustomerLeaveRepository {
    private static KokkopayCustomerLeaveRepository sInstance;
    private final AlrinorApi mAlrinorApi;
    private final AppExecutors mAppExecutors = AppExecutors.getInstance();
    /**
     * Taken from DeviceDataManager in the constructor only; no push token is kept, as the leave
     * body does not carry one.
     */
    private String mAuthKey, mUUID, customerNo;
    KokkopayCustomerLeaveRepositoryCallback callback;

    public KokkopayCustomerLeaveRepository(AlrinorApi alrinorApi) {
        mAlrinorApi = alrinorApi;
        mUUID = DeviceDataManager.getUUID();
        mAuthKey = DeviceDataManager.getAuthKey();
        customerNo = DeviceDataManager.getCustomerNo();
    }

    /**
     * The alrinorApi passed after the first creation is ignored.
     */
    public static KokkopayCustomerLeaveRepository getInstance(AlrinorApi alrinorApi) {
        if (sInstance == null) {
            synchronized (KokkopayCustomerLeaveRepository.class) {
                // The second test under the lock stops two racing threads from each creating an
                // instance.
                if (sInstance == null) {
                    sInstance = new KokkopayCustomerLeaveRepository(alrinorApi);
                }
            }
        }

        return sInstance;
    }

    /**
     * Replaces any earlier listener; unlike the other repositories here there is no remove method,
     * so the last one set stays referenced.
     */
    public void setCallbacks(KokkopayCustomerLeaveRepositoryCallback callback) {
        this.callback = callback;
    }

    public void requestKokkopayCustomerLeave(String shoriMode) throws Exception {

        Executor executor = mAppExecutors.networkIO();

        KokkopayCustomerLeaveBody kokkopayCustomerLeaveBody = new KokkopayCustomerLeaveBody(
                mAuthKey,
                mUUID,
                customerNo,
                shoriMode);

        // This Call exists only to log the URL; the request that is sent is the one created inside
        // the task below.
        Log.d("LEAVE_URL_CHECK", mAlrinorApi.postKokkopayCustomerLeave(kokkopayCustomerLeaveBody).request().url().toString());

        executor.execute(() -> {
            mAlrinorApi.postKokkopayCustomerLeave(kokkopayCustomerLeaveBody).enqueue(new CallbackWithRetry<KokkopayCustomerLeave>(executor) {

                @Override
                public void onResponse(Call<KokkopayCustomerLeave> call, Response<KokkopayCustomerLeave> response) {
                    if (!response.isSuccessful()) {
                        JSONObject jObjError;
                        try {
                            // If the error body cannot be parsed, the caller gets a failure with
                            // the HTTP status instead.
                            jObjError = new JSONObject(response.errorBody().string());
                            // The JSONObject step rejects a body that is not a JSON object,
                            // sending it to the catch branch; Gson then maps the text onto
                            // KokkopayError.
                            KokkopayError error = new Gson().fromJson(jObjError.toString(), KokkopayError.class);

                            callback.kokkopayCustomerLeaveFailed(error);
                        } catch (Exception e) {
                            Log.d("smsListErr", e.toString());
                            if (callback != null) callback.kokkopayCustomerLeaveFailed(KokkopayError.of(response.code(), response.message()));
                        }
                    } else {
                        // CallbackWithRetry sees the response first, then the listener gets the
                        // body.
                        super.onResponse(call, response);
                        callback.kokkopayCustomerLeaveSuccess(response.body());
                    }
                }
            });
        });
    }

    public interface KokkopayCustomerLeaveRepositoryCallback {

        void kokkopayCustomerLeaveSuccess(KokkopayCustomerLeave kokkopayCustomerLeave);

        void kokkopayCustomerLeaveFailed(KokkopayError error);
    }
}
