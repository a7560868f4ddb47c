/*
 * Sends the customer balance request for the credentials held by DeviceDataManager and passes the
 * outcome to whatever callback is registered when the reply arrives. The request body is built on
 * the calling thread. A network-pool task then enqueues the call with a CallbackWithRetry that is
 * given that same pool. A reply outside 200–299 is read as a JSON KokkopayError, or else turned
 * into one built from the HTTP code and message; a successful reply goes to the success method
 * with the parsed body. The instance holds one callback for all callers, so setCallbacks has to
 * run before the request is made.
 */
package com.alrinor.komeriapl.data;

import android.util.Log;

import com.google.gson.Gson;
import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.data.remote.CallbackWithRetry;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerBalance;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.data.remote.requestBody.KokkopayCustomerBalanceBody;
import com.alrinor.komeriapl.util.DeviceDataManager;

import java.util.concurrent.Executor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Singleton that asks for the customer's balance with the stored credentials and hands each
 * outcome to the single registered callback.
 */
public class KokkopayCustomerBalanceRepository {
    private static KokkopayCustomerBalanceRepository sInstance;
    private final AlrinorApi mAlrinorApi;
    private final AppExecutors mAppExecutors = AppExecutors.getInstance();
    KokkopayCustomerBalanceRepositoryCallback callback;

    public KokkopayCustomerBalanceRepository(AlrinorApi alrinorApi) {
        mAlrinorApi = alrinorApi;
    }

    /**
     * Only the first call's alrinorApi is used.
     */
    public static KokkopayCustomerBalanceRepository getInstance(AlrinorApi alrinorApi) {
        if (sInstance == null) {
            synchronized (KokkopayCustomerBalanceRepository.class) {
                if (sInstance == null) {
                    sInstance = new KokkopayCustomerBalanceRepository(alrinorApi);
                }
            }
        }

        return sInstance;
    }

    /**
     * Replaces any earlier callback; it must be set before a response arrives.
     */
    public void setCallbacks(KokkopayCustomerBalanceRepositoryCallback callback) {
        this.callback = callback;
    }

    public void requestKokkopayCustomerBalanceWithBody() throws Exception {

        Executor executor = mAppExecutors.networkIO();

        // The credentials are read now, when the request is asked for, so a value stored after
        // this call does not reach this request.
        KokkopayCustomerBalanceBody kokkopayCustomerBalanceBody = new KokkopayCustomerBalanceBody(
                DeviceDataManager.getAuthKey(),
                DeviceDataManager.getUUID(),
                DeviceDataManager.getDeviceToken(),
                DeviceDataManager.getCustomerNo());

        executor.execute(() -> {
            mAlrinorApi.postKokkopayCustomerBalanceWithBody(kokkopayCustomerBalanceBody).enqueue(new CallbackWithRetry<KokkopayCustomerBalance>(executor) {

                @Override
                public void onResponse(Call<KokkopayCustomerBalance> call, Response<KokkopayCustomerBalance> response) {
                    if (!response.isSuccessful()) {
                        JSONObject jObjError;
                        try {
                            // A body that is not JSON fails with the HTTP status instead.
                            jObjError = new JSONObject(response.errorBody().string());
                            // Gson maps the JSON fields onto KokkopayError, and any field missing
                            // from the body keeps its default value.
                            KokkopayError error = new Gson().fromJson(jObjError.toString(), KokkopayError.class);

                            callback.kokkopayCustomerBalanceFailed(error);
                        } catch (Exception e) {
                            Log.d("smsListErr", e.toString());
                            // A 503 whose body is an HTML page, for example, fails JSON parsing
                            // and ends here, so the callback receives KokkopayError.of(503, the
                            // status message).
                            if (callback != null) callback.kokkopayCustomerBalanceFailed(KokkopayError.of(response.code(), response.message()));
                        }
                    } else {
                        // The base handler gets the successful response first, and only then is
                        // the registered callback handed the body.
                        super.onResponse(call, response);
                        callback.kokkopayCustomerBalanceSuccess(response.body());
                    }
                }
            });
        });
    }

    /**
     * A reply whose status is outside 200–299 ends in the failed method, and a successful one ends
     * in the success method.
     */
    public interface KokkopayCustomerBalanceRepositoryCallback {

        void kokkopayCustomerBalanceSuccess(KokkopayCustomerBalance kokkopayCustomerBalance);

        void kokkopayCustomerBalanceFailed(KokkopayError error);
    }
}
