/*
 * Posts the device UUID with a phone number and a registration flag to the Alrinor API and hands
 * the reply to one registered listener. A caller gets the shared instance through getInstance,
 * sets a listener with setCallbacks, then calls requestKokkopaySmsSendWithBody. The post is
 * started on the network executor, and its outcome arrives later through kokkopaySmsSendSuccess or
 * kokkopaySmsSendFailed. The listener field is shared between the caller and the response handler,
 * so after removeCallbacks later replies go unreported. getErrorMessages is a separate static
 * helper that splits a JSON error text into messages.
 */
package com.alrinor.komeriapl.data;

import android.util.Log;

import com.google.gson.Gson;
import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.data.remote.CallbackWithRetry;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.data.remote.entity.KokkopaySmsSend;
import com.alrinor.komeriapl.util.DeviceDataManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class KokkopaySmsSendRepository {

    private static KokkopaySmsSendRepository sInstance;

    private final AlrinorApi mAlrinorApi;

    private final AppExecutors mAppExecutors = AppExecutors.getInstance();

    /**
     * Read once when the instance is built, so a UUID that DeviceDataManager only provides later
     * is not seen by this instance.
     */
    private String mUUID;
    private KokkopaySmsSendRepositoryCallback callback;

    public KokkopaySmsSendRepository(AlrinorApi api) {
        this.mAlrinorApi = api;
        this.mUUID = DeviceDataManager.getUUID();
    }

    /**
     * Only the first call creates the instance; the api passed on any later call is ignored and
     * the existing instance is returned.
     */
    public static KokkopaySmsSendRepository getInstance(AlrinorApi api) {

        if (sInstance == null) {
            synchronized (KokkopaySmsSendRepository.class) {
                if (sInstance  == null) {
                    sInstance = new KokkopaySmsSendRepository(api);
                }
            }
        }

        return sInstance;
    }

    /**
     * Non-static, so each body also holds a reference to the repository that built it.
     */
    public class KokkopaySmsSendBody {
        private final String device_unique_no;

        private final String tel_no;

        private final String regist_flg;

        public KokkopaySmsSendBody(String device_unique_no, String tel_no, String regist_flg) {
            this.device_unique_no = device_unique_no;
            this.tel_no = tel_no;
            this.regist_flg = regist_flg;
        }
    }

    /**
     * A single listener is kept. Set it before sending; a reply that finds none is dropped.
     */
    public void setCallbacks(KokkopaySmsSendRepositoryCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears the callback while it is still the given one, so a screen that is destroyed is not
     * kept; a reply that arrives after that reaches no screen.
     */
    public void removeCallbacks(KokkopaySmsSendRepositoryCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    public void requestKokkopaySmsSendWithBody(String tel_no, String regist_flg) throws Exception {
        Log.d("SMSSENDUUID", mUUID);

        Executor executor = mAppExecutors.networkIO();
        // The body is built on the calling thread before the hand-off, using the UUID captured at
        // construction.
        KokkopaySmsSendBody kokkopaySmsSendBody = new KokkopaySmsSendBody(mUUID, tel_no, regist_flg);

        executor.execute(() -> {
            mAlrinorApi.postSmsSendWithBody(kokkopaySmsSendBody).enqueue(new CallbackWithRetry<KokkopaySmsSend>(executor) {
                @Override
                public void onResponse(Call<KokkopaySmsSend> call, Response<KokkopaySmsSend> response) {
                    // For a non-2xx reply the error body is parsed as a KokkopayError. On a parse
                    // failure the failure callback gets the HTTP status instead.
                    if (!response.isSuccessful()) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            KokkopayError kokkopayError;
                            kokkopayError = new Gson().fromJson(jObjError.toString(), KokkopayError.class);
                            callback.kokkopaySmsSendFailed(kokkopayError);
                        } catch (Exception e) {
                            Log.d("smsListErr", e.toString());
                            if (callback != null) callback.kokkopaySmsSendFailed(KokkopayError.of(response.code(), response.message()));
                        }
                        return;
                    }

                    // Reached only for a 2xx reply; the base handling runs before the listener
                    // sees the body.
                    super.onResponse(call, response);
                    if (callback != null) callback.kokkopaySmsSendSuccess(response.body());
                }
            });
        });
    }

    /**
     * Reads the messages entry as text, drops every square bracket and splits on commas. For
     * example "[x, y]" gives "x" and " y", with the leading space kept. A missing key throws
     * JSONException, and the list comes from Arrays.asList, so it cannot grow or shrink.
     */
    static public List<String> getErrorMessages(String error_response) throws JSONException {
        JSONObject jObj = new JSONObject(error_response);
        String messages = jObj.getString("messages");
        String removedBracketsStr = messages.replace("[", "").replace("]", "");

        return Arrays.asList(removedBracketsStr.split(","));
    }

    public interface KokkopaySmsSendRepositoryCallback {
        void kokkopaySmsSendSuccess(KokkopaySmsSend smsSend);

        void kokkopaySmsSendFailed(KokkopayError errorResponse);
    }
}
