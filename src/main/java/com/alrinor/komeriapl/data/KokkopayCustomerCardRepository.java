/*
 * Posts a customer card request that carries the stored credentials together with the caller's
 * shoriMode, birthday, kCustomerNo and cardNoDegit4, and delivers the outcome to the single
 * registered callback. The body is assembled on the caller's thread, and the call is enqueued from
 * a network-pool task with a CallbackWithRetry that is given that pool. Screens register with
 * setCallbacks before requesting and unregister with removeCallbacks.
 */
package com.alrinor.komeriapl.data;

import android.util.Log;

import com.google.gson.Gson;
import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.data.remote.CallbackWithRetry;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerCard;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.data.remote.requestBody.KokkopayCustomerCardBody;
import com.alrinor.komeriapl.util.DeviceDataManager;

import java.util.concurrent.Executor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Singleton that posts customer card requests (shoriMode "0" reference, "1" register, "2" change,
 * "9" delete) and hands each outcome to the single registered callback.
 */
public class KokkopayCustomerCardRepository {
    private static KokkopayCustomerCardRepository sInstance;
    private final AlrinorApi mAlrinorApi;
    private final AppExecutors mAppExecutors = AppExecutors.getInstance();
    /**
     * There is one slot for every caller, so a second screen that calls setCallbacks takes over
     * the replies to requests the first screen sent.
     */
    KokkopayCustomerCardRepositoryCallback callback;

    public KokkopayCustomerCardRepository(AlrinorApi alrinorApi) {
        mAlrinorApi = alrinorApi;
    }

    /**
     * Only the first call's alrinorApi is used.
     */
    public static KokkopayCustomerCardRepository getInstance(AlrinorApi alrinorApi) {
        if (sInstance == null) {
            synchronized (KokkopayCustomerCardRepository.class) {
                if (sInstance == null) {
                    sInstance = new KokkopayCustomerCardRepository(alrinorApi);
                }
            }
        }

        return sInstance;
    }

    /**
     * Replaces any earlier callback; it must be set before a response arrives.
     */
    public void setCallbacks(KokkopayCustomerCardRepositoryCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears the callback while it is still the given one, so a screen that is destroyed is not
     * kept; a reply that arrives after that reaches no screen.
     */
    public void removeCallbacks(KokkopayCustomerCardRepositoryCallback callback) {
        // The comparison is by reference. For example, screen A registers, then screen B
        // registers, then A is destroyed: A's removeCallbacks leaves B's callback in place.
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    public void requestKokkopayCustomerCardWithBody(String shoriMode, String birthday, String kCustomerNo,
                                                    String cardNoDegit4) throws Exception {

        Executor executor = mAppExecutors.networkIO();

        // The credentials and the four arguments are captured now, and none of them is checked
        // here, so empty or badly formatted values are put into the body as given.
        KokkopayCustomerCardBody kokkopayCustomerCardBody = new KokkopayCustomerCardBody(
                DeviceDataManager.getAuthKey(),
                DeviceDataManager.getUUID(),
                DeviceDataManager.getDeviceToken(),
                DeviceDataManager.getCustomerNo(),
                shoriMode,
                birthday,
                kCustomerNo,
                cardNoDegit4);

        executor.execute(() -> {
            // Enqueue is asynchronous, so this pool task ends at once and the reply arrives later
            // through the callback below.
            mAlrinorApi.postKokkopayCustomerCardWithBody(kokkopayCustomerCardBody).enqueue(new CallbackWithRetry<KokkopayCustomerCard>(executor) {

                @Override
                public void onResponse(Call<KokkopayCustomerCard> call, Response<KokkopayCustomerCard> response) {
                    if (!response.isSuccessful()) {
                        JSONObject jObjError;
                        try {
                            // A body that is not JSON fails with the HTTP status instead.
                            jObjError = new JSONObject(response.errorBody().string());
                            KokkopayError error = new Gson().fromJson(jObjError.toString(), KokkopayError.class);

                            callback.kokkopayCustomerCardFailed(error);
                        } catch (Exception e) {
                            Log.d("smsListErr", e.toString());
                            // A 500 with an empty error body, for example, fails JSON parsing and
                            // is reported as KokkopayError.of(500, the status message).
                            if (callback != null) callback.kokkopayCustomerCardFailed(KokkopayError.of(response.code(), response.message()));
                        }
                    } else {
                        // The base handler sees the success before the registered callback is
                        // handed the body.
                        super.onResponse(call, response);
                        if (callback != null) callback.kokkopayCustomerCardSuccess(response.body());
                    }
                }
            });
        });
    }

    public interface KokkopayCustomerCardRepositoryCallback {

        void kokkopayCustomerCardSuccess(KokkopayCustomerCard kokkopayCustomerCard);

        void kokkopayCustomerCardFailed(KokkopayError error);
    }
}
