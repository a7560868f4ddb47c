/*
 * Posts a transfer code with the device UUID and customer number to the Alrinor API and reports
 * the reply to one listener. Both identifiers are read from DeviceDataManager once, in the
 * constructor, so every request from the shared instance carries the values present when it was
 * built. Callers get the instance with getInstance, register with setCallbacks, and call
 * requestKokkopayTransferCodeCheckWithBody. The call is started on the network executor and
 * finishes through kokkopayTransferCodeCheckSuccess or kokkopayTransferCodeCheckFailed. If
 * removeCallbacks clears the listener before the reply arrives, nothing is reported.
 */
package com.alrinor.komeriapl.data;

import android.util.Log;

import com.google.gson.Gson;
import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.data.remote.CallbackWithRetry;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.data.remote.entity.KokkopayTransferCodeCheck;
import com.alrinor.komeriapl.data.remote.requestBody.KokkopayTransferCodeCheckBody;
import com.alrinor.komeriapl.util.DeviceDataManager;

import java.util.concurrent.Executor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class KokkopayTransferCodeCheckRepository {
    private String mUUID;
    private String customerNo;

    private static KokkopayTransferCodeCheckRepository sInstance;

    private final AlrinorApi mAlrinorApi;
    private final AppExecutors mAppExecutors = AppExecutors.getInstance();

    private KokkopayTransferCodeCheckRepositoryCallback callback;

    /**
     * Package-private, so code outside this package can only reach an instance through
     * getInstance.
     */
    KokkopayTransferCodeCheckRepository(AlrinorApi api) {
        this.mAlrinorApi = api;
        this.mUUID = DeviceDataManager.getUUID();
        this.customerNo = DeviceDataManager.getCustomerNo();
    }

    /**
     * The first call fixes the api; a different api passed later is ignored and the existing
     * instance is returned.
     */
    public static KokkopayTransferCodeCheckRepository getInstance(AlrinorApi api) {
        if (sInstance == null) {
            synchronized (KokkopayTransferCodeCheckRepository.class) {
                if (sInstance == null) {
                    sInstance = new KokkopayTransferCodeCheckRepository(api);
                }
            }
        }

        return sInstance;
    }

    /**
     * Holds one listener that must be set before a response arrives; a response that finds none is
     * dropped.
     */
    public void setCallbacks(KokkopayTransferCodeCheckRepositoryCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears the callback while it is still the given one, so a screen that is destroyed is not
     * kept; a reply that arrives after that reaches no screen.
     */
    public void removeCallbacks(KokkopayTransferCodeCheckRepositoryCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    public void requestKokkopayTransferCodeCheckWithBody(String transfer_cd) throws Exception {
        Executor executor = mAppExecutors.networkIO();
        // Arguments go to KokkopayTransferCodeCheckBody by position: UUID, then customer number,
        // then the code, so this order must match that constructor.
        KokkopayTransferCodeCheckBody kokkopayTransferCodeCheckBody = new KokkopayTransferCodeCheckBody(mUUID, customerNo, transfer_cd);

        // The enqueue is handed to the network executor; results come back only through the
        // listener, never as a return value of this method.
        executor.execute(() -> {
            mAlrinorApi.postKokkopayTransferCodeCheckWithBody(kokkopayTransferCodeCheckBody).enqueue(new CallbackWithRetry<KokkopayTransferCodeCheck>(executor) {
                @Override
                public void onResponse(Call<KokkopayTransferCodeCheck> call, Response<KokkopayTransferCodeCheck> response) {
                    // A non-2xx body is parsed as a KokkopayError. If parsing fails, the caller
                    // gets a failure with the HTTP status instead.
                    if (!response.isSuccessful()) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            KokkopayError kokkopayError;
                            kokkopayError = new Gson().fromJson(jObjError.toString(), KokkopayError.class);
                            callback.kokkopayTransferCodeCheckFailed(kokkopayError);
                        } catch (Exception e) {
                            // The log tag is shared with the other repositories, so these entries
                            // cannot be told apart from SMS ones by tag alone.
                            Log.d("smsListErr", e.toString());
                            if (callback != null) callback.kokkopayTransferCodeCheckFailed(KokkopayError.of(response.code(), response.message()));
                        }
                        return;
                    }

                    // super.onResponse runs only on this 2xx path, never for an error reply, and
                    // it runs before the listener is told.
                    super.onResponse(call, response);
                    if (callback != null) callback.kokkopayTransferCodeCheckSuccess(response.body());
                }
            });
        });
    }

    public interface KokkopayTransferCodeCheckRepositoryCallback {
        void kokkopayTransferCodeCheckSuccess(KokkopayTransferCodeCheck kokkopayTransferCodeCheck);

        void kokkopayTransferCodeCheckFailed(KokkopayError errorResponse);
    }
}
