/*
 * Sends a customer transaction-history query to the remote API and hands the parsed reply or an
 * error to one registered listener. A single shared instance from getInstance reads the auth key,
 * device id, push token and customer number from DeviceDataManager once at creation. It puts those
 * values into every request body beside the caller's range and filter arguments. setCallbacks must
 * be called before a request completes, since the reply goes only to whatever callback is set at
 * that moment.
 */
package com.alrinor.komeriapl.data;

import android.util.Log;

import com.google.gson.Gson;
import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.data.remote.CallbackWithRetry;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerHistory;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.data.remote.requestBody.KokkopayCustomerHistoryBody;
import com.alrinor.komeriapl.util.DeviceDataManager;

import java.util.concurrent.Executor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class KokkopayCustomerHistoryRepository {
    private static KokkopayCustomerHistoryRepository sInstance;
    private final AlrinorApi mAlrinorApi;
    private final AppExecutors mAppExecutors = AppExecutors.getInstance();
    /**
     * Read once in the constructor, so a value that DeviceDataManager changes afterwards is not
     * seen by this shared instance.
     */
    private String mAuthKey, mUUID, fcmToken, customerNo;
    KokkopayCustomerHistoryRepositoryCallback callback;

    public KokkopayCustomerHistoryRepository(AlrinorApi alrinorApi) {
        mAlrinorApi = alrinorApi;
        mAuthKey = DeviceDataManager.getAuthKey();
        mUUID = DeviceDataManager.getUUID();
        fcmToken = DeviceDataManager.getDeviceToken();
        customerNo = DeviceDataManager.getCustomerNo();
    }

    /**
     * Only the first call's alrinorApi is used; once the instance exists, later arguments are
     * ignored.
     */
    public static KokkopayCustomerHistoryRepository getInstance(AlrinorApi alrinorApi) {
        if (sInstance == null) {
            synchronized (KokkopayCustomerHistoryRepository.class) {
                // Checked again under the lock so two threads that both pass the outer test create
                // only one instance.
                if (sInstance == null) {
                    sInstance = new KokkopayCustomerHistoryRepository(alrinorApi);
                }
            }
        }

        return sInstance;
    }

    /**
     * Replaces any earlier callback. Null releases it: a response that arrives then is dropped.
     */
    public void setCallbacks(KokkopayCustomerHistoryRepositoryCallback callback) {
        this.callback = callback;
    }

    public void requestKokkopayCustomerHistory(String torihikiFrom, String torihikiTo, String startRowNo,
                                               String rowCount, String paymentKbn, String torihikiKbn) throws Exception {

        Executor executor = mAppExecutors.networkIO();

        KokkopayCustomerHistoryBody kokkopayCustomerHistoryBody = new KokkopayCustomerHistoryBody(
                mAuthKey,
                mUUID,
                fcmToken,
                customerNo,
                torihikiFrom,
                torihikiTo,
                startRowNo,
                rowCount,
                paymentKbn,
                torihikiKbn);

        // Builds a separate Call just to log the request URL; only the call created inside the
        // executor task is enqueued.
        Log.d("HISTORY_URL_CHECK", mAlrinorApi.postKokkopayCustomerHistory(kokkopayCustomerHistoryBody).request().url().toString());

        // The body object is built on the calling thread and captured by the task, which starts
        // the asynchronous request from the network executor.
        executor.execute(() -> {
            mAlrinorApi.postKokkopayCustomerHistory(kokkopayCustomerHistoryBody).enqueue(new CallbackWithRetry<KokkopayCustomerHistory>(executor) {

                @Override
                public void onResponse(Call<KokkopayCustomerHistory> call, Response<KokkopayCustomerHistory> response) {
                    if (!response.isSuccessful()) {
                        JSONObject jObjError;
                        try {
                            // If the error body is not valid JSON, the failure callback gets the
                            // HTTP status instead.
                            jObjError = new JSONObject(response.errorBody().string());
                            // Parsing into JSONObject first makes any body that is not a JSON
                            // object throw into the fallback branch; Gson then maps the text onto
                            // KokkopayError.
                            KokkopayError error = new Gson().fromJson(jObjError.toString(), KokkopayError.class);

                            callback.kokkopayCustomerHistoryFailed(error);
                        } catch (Exception e) {
                            Log.d("smsListErr", e.toString());
                            if (callback != null) callback.kokkopayCustomerHistoryFailed(KokkopayError.of(response.code(), response.message()));
                        }
                    } else {
                        // Hands the successful response to CallbackWithRetry before the listener
                        // sees the body.
                        super.onResponse(call, response);
                        if (callback != null) {
                            callback.kokkopayCustomerHistorySuccess(response.body());
                        }
                    }
                }
            });
        });
    }

    /**
     * At most one of the two methods is called for each HTTP response handled here, and none if no
     * callback is set when it arrives.
     */
    public interface KokkopayCustomerHistoryRepositoryCallback {

        void kokkopayCustomerHistorySuccess(KokkopayCustomerHistory kokkopayCustomerHistory);

        void kokkopayCustomerHistoryFailed(KokkopayError error);
    }
}
