/*
 * Submits a transfer request to the Alrinor API, built from the caller's ten fields plus the
 * device UUID and device token, and passes the result to one listener. The device values are read
 * from DeviceDataManager in the constructor and reused for every request from the shared instance.
 * A caller obtains the instance with getInstance, registers with setCallbacks, then calls
 * requestKokkopayTransferWithBody. The post starts on the network executor and ends in
 * kokkopayTransferSuccess or kokkopayTransferFailed. After removeCallbacks is called with the
 * current listener, a reply is not reported.
 */
package com.alrinor.komeriapl.data;

import android.util.Log;

import com.google.gson.Gson;
import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.data.remote.CallbackWithRetry;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.data.remote.entity.KokkopayTransfer;
import com.alrinor.komeriapl.data.remote.requestBody.KokkopayTransferBody;
import com.alrinor.komeriapl.util.DeviceDataManager;

import java.util.concurrent.Executor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class KokkopayTransferRepository {

    private String mUUID;
    /**
     * Taken from DeviceDataManager.getDeviceToken at construction and sent as the second value of
     * every transfer body.
     */
    private String fcmToken;
    private String customerNo;
    private static KokkopayTransferRepository sInstance;

    private final AlrinorApi mAlrinorApi;
    private final AppExecutors mAppExecutors = AppExecutors.getInstance();
    private KokkopayTransferRepositoryCallback callback;

    /**
     * Package-private, so code outside this package must go through getInstance, where only the
     * first api passed is kept.
     */
    KokkopayTransferRepository(AlrinorApi api) {
        this.mAlrinorApi = api;
        this.mUUID = DeviceDataManager.getUUID();
        this.fcmToken = DeviceDataManager.getDeviceToken();
        this.customerNo = DeviceDataManager.getCustomerNo();
    }

    public static KokkopayTransferRepository getInstance(AlrinorApi api) {
        if (sInstance == null) {
            synchronized (KokkopayTransferRepository.class) {
                if (sInstance == null) {
                    sInstance = new KokkopayTransferRepository(api);
                }
            }
        }

        return sInstance;
    }

    /**
     * Replaces any earlier listener, since only one is held. It must be set before the reply
     * arrives, or the reply is dropped.
     */
    public void setCallbacks(KokkopayTransferRepositoryCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears the callback while it is still the given one, so a screen that is destroyed is not
     * kept; a reply that arrives after that reaches no screen.
     */
    public void removeCallbacks(KokkopayTransferRepositoryCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    /**
     * All ten values pass through unchanged; nothing here checks them for null or format.
     */
    public void requestKokkopayTransferWithBody(String shori_mode, String origin_type, String tel_no_change_umu, String name_kana,
                                                String birthday, String old_tel_no, String new_tel_no, String transfer_code,
                                                String old_customer_no, String new_customer_no
    ) throws Exception {
        Executor executor = mAppExecutors.networkIO();
        // Passed by position, so the argument order here must match the KokkopayTransferBody
        // constructor: UUID and token first, then the ten caller values in parameter order.
        KokkopayTransferBody kokkopayTransferBody = new KokkopayTransferBody(mUUID, fcmToken, shori_mode, origin_type,
                tel_no_change_umu, name_kana, birthday, old_tel_no, new_tel_no,
                transfer_code, old_customer_no, new_customer_no);

        executor.execute(() -> {
            mAlrinorApi.postKokkopayTransferWithBody(kokkopayTransferBody).enqueue(new CallbackWithRetry<KokkopayTransfer>(executor) {
                @Override
                public void onResponse(Call<KokkopayTransfer> call, Response<KokkopayTransfer> response) {
                    // A non-2xx body is parsed as a KokkopayError. If parsing fails, the failure
                    // callback gets the HTTP status instead.
                    if (!response.isSuccessful()) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            KokkopayError kokkopayError;
                            kokkopayError = new Gson().fromJson(jObjError.toString(), KokkopayError.class);
                            callback.kokkopayTransferFailed(kokkopayError);
                        } catch (Exception e) {
                            Log.d("smsListErr", e.toString());
                            if (callback != null) callback.kokkopayTransferFailed(KokkopayError.of(response.code(), response.message()));
                        }
                        return;
                    }

                    // Only a 2xx reply gets here. The base handling runs first, then the listener
                    // gets the parsed body, which can be null for a reply with no content.
                    super.onResponse(call, response);
                    if (callback != null) callback.kokkopayTransferSuccess(response.body());
                }
            });
        });
    }

    public interface KokkopayTransferRepositoryCallback {
        void kokkopayTransferSuccess(KokkopayTransfer kokkopayTransfer);

        void kokkopayTransferFailed(KokkopayError errorResponse);
    }
}
