package com.alrinor.komeriapl.data;

import android.util.Log;

import com.google.gson.Gson;
import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.data.remote.CallbackWithRetry;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerBarcode;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.data.remote.requestBody.KokkopayCustomerBarcodeBody;
import com.alrinor.komeriapl.util.DeviceDataManager;

import java.util.concurrent.Executor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Singleton that asks for a payment barcode with the stored credentials and the caller's
 * requestKbn, and hands each outcome to the single registered callback.
 */
public class KokkopayCustomerBarcodeRepository {
    private static KokkopayCustomerBarcodeRepository sInstance;
    private final AlrinorApi mAlrinorApi;
    private final AppExecutors mAppExecutors = AppExecutors.getInstance();
    KokkopayCustomerBarcodeRepositoryCallback callback;

    public KokkopayCustomerBarcodeRepository(AlrinorApi alrinorApi) {
        mAlrinorApi = alrinorApi;
    }

    /**
     * Only the first call's alrinorApi is used.
     */
    public static KokkopayCustomerBarcodeRepository getInstance(AlrinorApi alrinorApi) {
        if (sInstance == null) {
            synchronized (KokkopayCustomerBarcodeRepository.class) {
                if (sInstance == null) {
                    sInstance = new KokkopayCustomerBarcodeRepository(alrinorApi);
                }
            }
        }

        return sInstance;
    }

    /**
     * Replaces any earlier callback; it must be set before a response arrives. Null releases it:
     * a response that arrives then is dropped.
     */
    public void setCallbacks(KokkopayCustomerBarcodeRepositoryCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears the callback while it is still the given one, so a screen that is destroyed is not
     * kept; a reply that arrives after that reaches no screen.
     */
    public void removeCallbacks(KokkopayCustomerBarcodeRepositoryCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    public void requestKokkopayCustomerBarcode(String requestKbn) throws Exception {

        Executor executor = mAppExecutors.networkIO();

        KokkopayCustomerBarcodeBody kokkopayCustomerBarcodeBody = new KokkopayCustomerBarcodeBody(
                DeviceDataManager.getAuthKey(),
                DeviceDataManager.getUUID(),
                DeviceDataManager.getDeviceToken(),
                DeviceDataManager.getCustomerNo(),
                requestKbn);

        executor.execute(() -> {
            mAlrinorApi.postKokkopayCustomerBarcodeWithBody(kokkopayCustomerBarcodeBody).enqueue(new CallbackWithRetry<KokkopayCustomerBarcode>(executor) {

                @Override
                public void onResponse(Call<KokkopayCustomerBarcode> call, Response<KokkopayCustomerBarcode> response) {
                    if (!response.isSuccessful()) {
                        JSONObject jObjError;
                        try {
                            // A body that is not JSON fails with the HTTP status instead.
                            jObjError = new JSONObject(response.errorBody().string());
                            KokkopayError error = new Gson().fromJson(jObjError.toString(), KokkopayError.class);

                            callback.kokkopayCustomerBarcodeFailed(error);
                        } catch (Exception e) {
                            Log.d("smsListErr", e.toString());
                            if (callback != null) callback.kokkopayCustomerBarcodeFailed(KokkopayError.of(response.code(), response.message()));
                        }
                    } else {
                        super.onResponse(call, response);
                        if (callback != null) callback.kokkopayCustomerBarcodeSuccess(response.body());
                    }
                }
            });
        });
    }

    public interface KokkopayCustomerBarcodeRepositoryCallback {

        void kokkopayCustomerBarcodeSuccess(KokkopayCustomerBarcode kokkopayCustomerBarcode);

        void kokkopayCustomerBarcodeFailed(KokkopayError error);
    }
}
