/*
 * Submits a new customer registration to the remote API and reports the parsed reply or an error
 * to one registered listener. The request body is built from the device id and push token, read
 * from DeviceDataManager once when the shared instance is created, plus the 26 values the caller
 * passes. No auth key or customer number from storage is sent, so this request does not depend on
 * any earlier request made here. Listeners attach with setCallbacks and detach with
 * removeCallbacks, and the reply goes to whichever listener is attached when it arrives.
 */
package com.alrinor.komeriapl.data;

import android.util.Log;

import com.google.gson.Gson;
import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.data.remote.CallbackWithRetry;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.data.remote.entity.KokkopayRegister;
import com.alrinor.komeriapl.data.remote.requestBody.KokkopayRegisterBody;
import com.alrinor.komeriapl.util.DeviceDataManager;

import java.util.concurrent.Executor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class KokkopayRegisterRepository {
    private final static String TAG = KokkopayRegisterRepository.class.getSimpleName();
    private static KokkopayRegisterRepository sInstance;
    private final AlrinorApi mAlrinorApi;
    private final AppExecutors mAppExecutors = AppExecutors.getInstance();

    private KokkopayRegisterRepositoryCallback callback;
    /**
     * Captured in the constructor, so a push token that DeviceDataManager obtains later is not
     * seen by this instance.
     */
    private String  mUUID, fcmToken;

    public KokkopayRegisterRepository(AlrinorApi alrinorApi){
        this.mAlrinorApi = alrinorApi;

        mUUID = DeviceDataManager.getUUID();
        fcmToken = DeviceDataManager.getDeviceToken();
    }

    /**
     * The alrinorApi is taken only from the first call; later arguments are ignored.
     */
    public static KokkopayRegisterRepository getInstance(AlrinorApi alrinorApi) {
        if(sInstance == null) {
            synchronized (KokkopayRegisterRepository.class) {
                // Checked again under the lock so two threads racing past the outer test create
                // one instance, which is logged once under TAG.
                if (sInstance == null) {
                    Log.d(TAG, "Create instance");
                    sInstance = new KokkopayRegisterRepository(alrinorApi);
                }
            }
        }

        return sInstance;
    }

    public void setCallbacks(KokkopayRegisterRepositoryCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears the callback while it is still the given one, so a screen that is destroyed is not
     * kept; a reply that arrives after that reaches no screen.
     */
    public void removeCallbacks(KokkopayRegisterRepositoryCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    public void requestKokkopayRegistWithBody(String shoriMode, String tempCustomerNo, String registKbn, String lastName, String firstName,
                                  String lastNameKana, String firstNameKana,
                                  String birthday, String sex, String zipCd, String address1, String address2,
                                  String address3, String address1Kana, String address2Kana, String address3Kana,
                                  String jobCategoryCd, String businessCategoryCd, String managementKbn,
                                  String nosakumotuCd, String nogyoKiboCd, String rakunoKiboCd,
                                  String kCustomerNo, String cardNoDegit4, String customerNoOld, String paymentKbn) throws Exception {

        Executor executor = mAppExecutors.networkIO();

        // Positional order matters: the constructor takes 28 arguments, the device id and push
        // token first, then the caller's values in the same order as this method's parameters.
        KokkopayRegisterBody kokkopayRegisterBody = new KokkopayRegisterBody(
                                mUUID, fcmToken , shoriMode, tempCustomerNo, registKbn,
                                lastName, firstName, lastNameKana, firstNameKana,
                                birthday, sex, zipCd, address1, address2,
                                address3, address1Kana, address2Kana,
                                address3Kana, jobCategoryCd, businessCategoryCd,
                                managementKbn, nosakumotuCd, nogyoKiboCd,
                                rakunoKiboCd, kCustomerNo, cardNoDegit4, customerNoOld, paymentKbn);

        // Builds an extra Call only to log the URL; the call that is actually sent is created
        // inside the executor task.
        Log.d("REGIST_BODY_URL_CHECK", mAlrinorApi.postKokkopayRegisterWithBody(kokkopayRegisterBody).request().url().toString());
        // Shows the token captured at construction, not a newly fetched one.
        Log.d("REGIST_DEVICE_TOKEN_CHECK", fcmToken);

        // The finished body is captured by the task, which starts the asynchronous call from the
        // network executor.
        executor.execute(() -> {
            mAlrinorApi.postKokkopayRegisterWithBody(kokkopayRegisterBody).enqueue(new CallbackWithRetry<KokkopayRegister>(executor) {

                @Override
                public void onResponse(Call<KokkopayRegister> call, Response<KokkopayRegister> response) {
                    if (!response.isSuccessful()) {
                        JSONObject jObjError;
                        try {
                            // If the error body is not JSON, the caller is told of the failure
                            // with the HTTP status instead.
                            jObjError = new JSONObject(response.errorBody().string());
                            // The JSONObject step makes a body that is not a JSON object throw
                            // into the catch branch; Gson then maps the text onto KokkopayError.
                            KokkopayError error = new Gson().fromJson(jObjError.toString(), KokkopayError.class);

                            callback.kokkopayRegisterFailed(error);
                        } catch (Exception e) {
                            Log.d("smsListErr", e.toString());
                            if (callback != null) callback.kokkopayRegisterFailed(KokkopayError.of(response.code(), response.message()));
                        }
                    } else {
                        // CallbackWithRetry handles the response first, then the listener gets the
                        // body.
                        super.onResponse(call, response);
                        if (callback != null) callback.kokkopayRegisterSuccess(response.body());
                    }
                }
            });
        });
    }

    /**
     * At most one of the two methods runs for each HTTP response handled here.
     */
    public interface KokkopayRegisterRepositoryCallback {

        void kokkopayRegisterSuccess(KokkopayRegister kokkopayRegister);
        void kokkopayRegisterFailed(KokkopayError error);
    }
}
