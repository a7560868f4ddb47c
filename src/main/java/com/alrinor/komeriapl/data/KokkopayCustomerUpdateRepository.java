/*
 * Sends customer-record lookups and updates to the remote API through the single endpoint
 * postKokkopayCustomerUpdateWithBody, and reports the parsed reply or an error to one registered
 * listener. Three request methods fill the same 26-slot body: a reference lookup, a full profile
 * update and a payment-only update, which differ only in their fixed mode codes and in which slots
 * are null. The shared instance reads its credentials from DeviceDataManager at creation.
 * requestKokkopayCustomerReference then replaces the auth key and customer number with values from
 * SharedPreferences, and the two update methods send those replaced values. Listeners attach with
 * setCallbacks and detach with removeCallbacks.
 */
package com.alrinor.komeriapl.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.data.remote.CallbackWithRetry;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerUpdate;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.data.remote.requestBody.KokkopayCustomerUpdateBody;
import com.alrinor.komeriapl.util.AppUtility;
import com.alrinor.komeriapl.util.DeviceDataManager;

import java.util.concurrent.Executor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class KokkopayCustomerUpdateRepository {
    private static KokkopayCustomerUpdateRepository sInstance;
    private final AlrinorApi mAlrinorApi;
    private final AppExecutors mAppExecutors = AppExecutors.getInstance();
    /**
     * authKey and customerNo are not fixed: the reference request overwrites them, so what an
     * update sends depends on whether a reference request ran before it.
     */
    private String mUUID, authKey, fcmToken, customerNo;
    private KokkopayCustomerUpdateRepositoryCallback callback;

    public KokkopayCustomerUpdateRepository(AlrinorApi alrinorApi) {
        mAlrinorApi = alrinorApi;
        mUUID = DeviceDataManager.getUUID();
        authKey = DeviceDataManager.getAuthKey();
        fcmToken = DeviceDataManager.getDeviceToken();
        customerNo = DeviceDataManager.getCustomerNo();
    }

    /**
     * Only the first caller's alrinorApi is kept.
     */
    public static KokkopayCustomerUpdateRepository getInstance(AlrinorApi alrinorApi) {
        if (sInstance == null) {
            synchronized (KokkopayCustomerUpdateRepository.class) {
                // Re-checked under the lock so concurrent first calls build a single instance.
                if (sInstance == null) {
                    sInstance = new KokkopayCustomerUpdateRepository(alrinorApi);
                }
            }
        }

        return sInstance;
    }

    /**
     * Must be set before any request completes; a response that finds none is dropped.
     */
    public void setCallbacks(KokkopayCustomerUpdateRepositoryCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears the callback while it is still the given one, so a screen that is destroyed is not
     * kept; a reply that arrives after that reaches no screen.
     */
    public void removeCallbacks(KokkopayCustomerUpdateRepositoryCallback callback) {
        // Compared by reference, so a screen removing itself does not clear a listener that
        // another screen has set since.
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    public void requestKokkopayCustomerReference() throws Exception {

        // The same network executor is passed to CallbackWithRetry as well as used to start the
        // call.
        Executor executor = mAppExecutors.networkIO();

        // Reads the preferences file on the calling thread, before the network task starts.
        SharedPreferences prefs = AppUtility.getContext().getSharedPreferences("ALRINOR_MG", Context.MODE_PRIVATE);
        // A missing key yields an empty string, which then replaces the value from
        // DeviceDataManager for this and every later request on this instance.
        authKey = prefs.getString("KOKKOPAY_AUTH_KEY", "");
        customerNo = prefs.getString("KOKKOPAY_CUSTOMER_NUMBER", "");

        Log.d("POST_REFERENCE_CUSTOMER_NO", customerNo);

        // Positional arguments must match the body constructor: the fixed "0" and "1" fill the
        // shoriMode and updateKbn slots, and the push-token slot and all 20 profile slots are
        // null.
        KokkopayCustomerUpdateBody kokkopayCustomerUpdateBody = new KokkopayCustomerUpdateBody(
                authKey, mUUID, null, customerNo, "0", "1",
                null, null, null, null, null,
                null, null, null, null, null,
                null, null, null, null, null,
                null, null, null, null, null);

        // The body is built before the task runs, so later changes to the fields do not affect
        // this request.
        executor.execute(() -> {
            mAlrinorApi.postKokkopayCustomerUpdateWithBody(kokkopayCustomerUpdateBody).enqueue(new CallbackWithRetry<KokkopayCustomerUpdate>(executor) {

                @Override
                public void onResponse(Call<KokkopayCustomerUpdate> call, Response<KokkopayCustomerUpdate> response) {
                    if (!response.isSuccessful()) {
                        JSONObject jObjError;
                        try {
                            // If the error body is not JSON, the failure callback gets the HTTP
                            // status instead.
                            jObjError = new JSONObject(response.errorBody().string());
                            // Gson maps the error JSON onto KokkopayError; fields absent from the
                            // JSON stay at their default values.
                            KokkopayError error = new Gson().fromJson(jObjError.toString(), KokkopayError.class);

                            callback.kokkopayCustomerUpdateFailed(error);
                        } catch (Exception e) {
                            Log.d("smsListErr", e.toString());
                            if (callback != null) callback.kokkopayCustomerUpdateFailed(KokkopayError.of(response.code(), response.message()));
                        }
                    } else {
                        // CallbackWithRetry gets the response before the listener receives the
                        // body.
                        super.onResponse(call, response);
                        if (callback != null) callback.kokkopayCustomerUpdateSuccess(response.body());
                    }
                }
            });
        });
    }

    /**
     * Sends the 20 profile fields exactly as given, in the order of the parameter list, with the
     * stored credentials and push token; the caller chooses shoriMode and updateKbn.
     */
    public void requestKokkopayCustomerUpdateWithBody(String shoriMode, String updateKbn, String lastName, String firstName,
                                                      String lastNameKana, String firstNameKana,
                                                      String birthday, String sex, String zipCd, String address1, String address2,
                                                      String address3, String address1Kana, String address2Kana, String address3Kana,
                                                      String jobCategoryCd, String businessCategoryCd, String managementKbn,
                                                      String nosakumotuCd, String nogyoKiboCd, String rakunoKiboCd,
                                                      String paymentKbn) throws Exception {

        Executor executor = mAppExecutors.networkIO();

        KokkopayCustomerUpdateBody kokkopayCustomerUpdateBody = new KokkopayCustomerUpdateBody(
                authKey, mUUID, fcmToken, customerNo, shoriMode, updateKbn, lastName,
                firstName, lastNameKana, firstNameKana, birthday,
                sex, zipCd, address1, address2,
                address3, address1Kana, address2Kana,
                address3Kana, jobCategoryCd, businessCategoryCd,
                managementKbn, nosakumotuCd, nogyoKiboCd,
                rakunoKiboCd, paymentKbn);

        executor.execute(() -> {
            mAlrinorApi.postKokkopayCustomerUpdateWithBody(kokkopayCustomerUpdateBody).enqueue(new CallbackWithRetry<KokkopayCustomerUpdate>(executor) {

                @Override
                public void onResponse(Call<KokkopayCustomerUpdate> call, Response<KokkopayCustomerUpdate> response) {
                    if (!response.isSuccessful()) {
                        JSONObject jObjError;
                        try {
                            // Reading errorBody consumes it, so the text is read once here and
                            // reused for both parsing steps.
                            jObjError = new JSONObject(response.errorBody().string());
                            KokkopayError error = new Gson().fromJson(jObjError.toString(), KokkopayError.class);

                            callback.kokkopayCustomerUpdateFailed(error);
                        } catch (Exception e) {
                            Log.d("smsListErr", e.toString());
                            // Reached when the error body cannot be read or parsed;
                            // KokkopayError.of builds the error from the status code and message.
                            if (callback != null) callback.kokkopayCustomerUpdateFailed(KokkopayError.of(response.code(), response.message()));
                        }
                    } else {
                        super.onResponse(call, response);
                        if (callback != null) callback.kokkopayCustomerUpdateSuccess(response.body());
                    }
                }
            });
        });
    }

    /**
     * Changes only the payment setting: the fixed "2" and "2" fill shoriMode and updateKbn,
     * paymentKbn goes in the last slot, and every other profile slot is null.
     */
    public void requestKokkopayCustomerUpdatePaymentWithBody(String paymentKbn) throws Exception {

        Executor executor = mAppExecutors.networkIO();

        KokkopayCustomerUpdateBody kokkopayCustomerUpdateBody = new KokkopayCustomerUpdateBody(
                authKey, mUUID, fcmToken, customerNo, "2", "2",
                null, null, null, null, null,
                null, null, null, null, null,
                null, null, null, null, null,
                null, null, null, null, paymentKbn);

        // Same response handling as the other two requests; each request builds its own anonymous
        // CallbackWithRetry.
        executor.execute(() -> {
            mAlrinorApi.postKokkopayCustomerUpdateWithBody(kokkopayCustomerUpdateBody).enqueue(new CallbackWithRetry<KokkopayCustomerUpdate>(executor) {

                @Override
                public void onResponse(Call<KokkopayCustomerUpdate> call, Response<KokkopayCustomerUpdate> response) {
                    if (!response.isSuccessful()) {
                        JSONObject jObjError;
                        try {
                            jObjError = new JSONObject(response.errorBody().string());
                            KokkopayError error = new Gson().fromJson(jObjError.toString(), KokkopayError.class);

                            callback.kokkopayCustomerUpdateFailed(error);
                        } catch (Exception e) {
                            Log.d("smsListErr", e.toString());
                            if (callback != null) callback.kokkopayCustomerUpdateFailed(KokkopayError.of(response.code(), response.message()));
                        }
                    } else {
                        super.onResponse(call, response);
                        if (callback != null) callback.kokkopayCustomerUpdateSuccess(response.body());
                    }
                }
            });
        });
    }

    /**
     * At most one of the two methods runs for each HTTP response handled here, on the thread that
     * delivers the Retrofit callback.
     */
    public interface KokkopayCustomerUpdateRepositoryCallback {

        void kokkopayCustomerUpdateSuccess(KokkopayCustomerUpdate kokkopayCustomerUpdate);

        void kokkopayCustomerUpdateFailed(KokkopayError error);
    }
}
