/*
 * Fetches job information for this device from the remote API and passes the parsed reply or an
 * error to one registered listener. Unlike the other repositories it sends no body. It calls
 * getKokkopayJobinfo with a parameter map that holds only the device id, read from
 * DeviceDataManager once when the shared instance is created. A screen attaches with setCallbacks
 * before it requests and detaches with removeCallbacks.
 */
package com.alrinor.komeriapl.data;

import android.util.Log;

import com.google.gson.Gson;
import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.data.remote.CallbackWithRetry;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.data.remote.entity.KokkopayJobinfo;
import com.alrinor.komeriapl.util.DeviceDataManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class KokkopayJobinfoRepository {
    private final static String TAG = KokkopayJobinfoRepository.class.getSimpleName();
    private static KokkopayJobinfoRepository sInstance;
    private final AlrinorApi mAlrinorApi;
    private final AppExecutors mAppExecutors = AppExecutors.getInstance();
    private String mUUID;
    private KokkopayJobinfoRepositoryCallback callback;

    public KokkopayJobinfoRepository(AlrinorApi alrinorApi) {
        this.mAlrinorApi = alrinorApi;

        mUUID = DeviceDataManager.getUUID();
    }

    /**
     * The instance is created once, and the alrinorApi from later calls is ignored.
     */
    public static KokkopayJobinfoRepository getInstance(AlrinorApi alrinorApi) {
        if (sInstance == null) {
            synchronized (KokkopayJobinfoRepository.class) {
                // The second check under the lock makes concurrent first calls build one instance;
                // the creation is logged under TAG.
                if (sInstance == null) {
                    Log.d(TAG, "Create instance");
                    sInstance = new KokkopayJobinfoRepository(alrinorApi);
                }
            }
        }

        return sInstance;
    }

    public void setCallbacks(KokkopayJobinfoRepositoryCallback callback) {
        // Replaces any earlier listener; the new one gets every reply that arrives from then on,
        // including replies to requests made earlier.
        this.callback = callback;
    }

    /**
     * Clears the callback while it is still the given one, so a screen that is destroyed is not
     * kept; a reply that arrives after that reaches no screen.
     */
    public void removeCallbacks(KokkopayJobinfoRepositoryCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    public void requestKokkopayJobinfo() throws Exception {

        Executor executor = mAppExecutors.networkIO();

        // The map holds one entry, device_unique_no, which is the device id captured at
        // construction; the task below reads this map when it builds the call.
        Map<String, String> params = new HashMap<>();
        params.put("device_unique_no", mUUID);

        Log.d("JOB_UUID", mUUID);

        executor.execute(() -> {
            // No URL logging call is made before this one, so this is the only Call created for
            // the request.
            mAlrinorApi.getKokkopayJobinfo(params).enqueue(new CallbackWithRetry<KokkopayJobinfo>(executor) {

                @Override
                public void onResponse(Call<KokkopayJobinfo> call, Response<KokkopayJobinfo> response) {
                    if (!response.isSuccessful()) {
                        JSONObject jObjError;
                        try {
                            // If the error body cannot be parsed as JSON, kokkopayJobinfoFailed
                            // gets the HTTP status instead.
                            jObjError = new JSONObject(response.errorBody().string());
                            // The JSONObject parse rejects a body that is not a JSON object before
                            // Gson maps the text onto KokkopayError.
                            KokkopayError error = new Gson().fromJson(jObjError.toString(), KokkopayError.class);

                            callback.kokkopayJobinfoFailed(error);
                        } catch (Exception e) {
                            Log.d("smsListErr", e.toString());
                            if (callback != null) callback.kokkopayJobinfoFailed(KokkopayError.of(response.code(), response.message()));
                        }
                    } else {
                        // The response passes to CallbackWithRetry first, then the body goes to
                        // the listener.
                        super.onResponse(call, response);
                        if (callback != null) callback.kokkopayJobinfoSuccess(response.body());
                    }
                }
            });
        });
    }

    /**
     * At most one of the two methods runs for each HTTP response handled here.
     */
    public interface KokkopayJobinfoRepositoryCallback {

        void kokkopayJobinfoSuccess(KokkopayJobinfo kokkopayJobinfo);

        void kokkopayJobinfoFailed(KokkopayError error);
    }
}
