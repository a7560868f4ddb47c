/*
 * Keeps the app's web session state in one shared instance: request headers carrying the FCM token
 * and a device UUID, cookies for two sites, and the latest app version from the API. The
 * constructor works in a fixed order. It reads the saved REG_ID, builds the header map from it,
 * adds the UUID, starts token registration, requests the version and restores saved cookies into
 * CookieManager. Cookie strings are copied between CookieManager and the ALRINOR_MG and CARD_MG
 * preference files, and observers receive the shop cookie and the version through LiveData.
 * Methods marked @JavascriptInterface let a WebView page read the provisional store code and read
 * or write store selection flags.
 */
package com.alrinor.komeriapl.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.data.remote.CallbackWithRetry;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.Version;
import com.alrinor.komeriapl.util.AppUtility;
import com.alrinor.komeriapl.util.StringUtility;
import com.alrinor.komeriapl.util.WebUtility;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Response;

public class WebRepository {
    private static final String TAG = WebRepository.class.getSimpleName();
    private final static String COMAPPNO = "";
    private static WebRepository sInstance = null;
    private final AppExecutors mAppExecutors = AppExecutors.getInstance();
    private final CookieManager mCookieManager = CookieManager.getInstance();
    private final AlrinorApi mAlrinorApi;
    /**
     * Filled through postValue when the version response arrives. Observers receive it on the main
     * thread.
     */
    private final MutableLiveData<String> mAppNewVer = new MutableLiveData<>();
    /**
     * The same map is returned by getRequestHeader. registerFcmToken later puts a new "id" into
     * it, so holders of the map see the change.
     */
    private final Map<String, String> mRequestHeader;
    private final MutableLiveData<String> mAlrinorCookie = new MutableLiveData<>();
    private final SharedPreferences mAlrinorPref =
            AppUtility.getContext().getSharedPreferences("ALRINOR_MG",
                    Activity.MODE_PRIVATE);
    private final SharedPreferences mCardPref =
            AppUtility.getContext().getSharedPreferences("CARD_MG",
                    Activity.MODE_PRIVATE);
    /**
     * Cached by generateUUID after the first computation.
     */
    private String mUUID;
    private String mFcmToken;

    private String myStoreCd = "";

    private WebRepository(AlrinorApi alrinorApi) {
        // Initialize CookieManager.
        mCookieManager.setAcceptCookie(true);

        mAlrinorApi = alrinorApi;
        // The header map is built from the saved token first, because the UUID can only be added
        // once the map exists.
        mFcmToken = mAlrinorPref.getString("REG_ID","");
        mRequestHeader = AlrinorApi.buildRequestParams(mFcmToken);
        mRequestHeader.put("UUID", generateUUID());

        // Runs after mFcmToken is loaded, so registerFcmToken(String) can skip a token that
        // matches the saved one.
        registerFcmToken();

        requestAppNewVer();

        restoreCookie();
    }

    public static WebRepository getInstance(AlrinorApi alrinorApi) {
        if (sInstance == null) {
            synchronized (WebRepository.class) {
                if (sInstance == null) {
                    Log.d(TAG, "Create instance");
                    sInstance = new WebRepository(alrinorApi);
                }
            }
        }

        return sInstance;
    }

    public Map<String, String> getRequestHeader() {
        return mRequestHeader;
    }

    public LiveData<String> getAppNewVer() {
        return mAppNewVer;
    }

    public LiveData<String> getAlrinorCookie() {
        return mAlrinorCookie;
    }

    private void registerFcmToken() {
        List<FirebaseApp> firebaseApps =
                FirebaseApp.getApps(AppUtility.getContext());
        // Without an initialized Firebase app no token is fetched, and the saved REG_ID stays in
        // the headers.
        if (firebaseApps.isEmpty()) {
            return;
        }

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    // Get new Instance ID token
                    String token = task.getResult().getToken();

                    registerFcmToken(token);
                });
    }

    public void registerFcmToken(final String token) {
        // Objects.equals also treats two nulls as equal. An unchanged token causes no network
        // call.
        if (Objects.equals(mFcmToken, token)) {
            return;
        }

        Log.d(TAG, "Fcm token is generated");
        // Memory and headers change at once, but REG_ID in preferences is written only after the
        // server answers with success, so until then the next launch still starts from the old
        // token.
        mFcmToken = token;
        mRequestHeader.put("id", token);

        Executor executor = mAppExecutors.networkIO();
        executor.execute(() -> {
            Map<String, String> params = AlrinorApi.buildRequestParams(token);
            mAlrinorApi.registerId(params).enqueue(
                    new CallbackWithRetry<Version>(executor) {
                        @Override
                        public void onResponse(Call<Version> call, Response<Version> response) {
                            Version v = response.body();
                            // A null body or a failed isSuccess() both lead to retry(call), and
                            // the token is not saved.
                            if (v == null || !v.isSuccess()) {
                                retry(call);
                                return;
                            }

                            mAppExecutors.mainThread().execute(() -> {
                                SharedPreferences.Editor editor = mAlrinorPref.edit();
                                editor.putString("REG_ID", token);
                                editor.apply();
                            });

                            super.onResponse(call, response);
                        }
                    }
            );
        });
    }

    private void requestAppNewVer() {
        Executor executor = mAppExecutors.networkIO();
        executor.execute(() ->
                mAlrinorApi.getVersion("01").enqueue(
                        new CallbackWithRetry<Version>(executor) {
                            @Override
                            public void onResponse(Call<Version> call, Response<Version> response) {
                                Version v = response.body();
                                if (v == null || !v.isSuccess()) {
                                    retry(call);
                                    return;
                                }

                                // postValue can be called from any thread and delivers the value
                                // to observers on the main thread.
                                mAppNewVer.postValue(v.getAppVer());

                                super.onResponse(call, response);
                            }
                        }
                )
        );
    }

    public String getMyStoreCd(){
        return myStoreCd;
    }


    private void saveAppKey(String appKey) {
        Log.d(TAG, "save APPKEY: " + appKey);

        SharedPreferences.Editor editor = mAlrinorPref.edit();
        editor.putString("APPKEY", appKey);
        // commit() writes synchronously, so APPKEY is stored before the UUID built from it is
        // returned.
        editor.commit();
    }

    /**
     * async chooses apply(), which writes in the background, or commit(), which blocks until
     * written. The cookie string, which getCookie returns as null when none is set, is also posted
     * to observers.
     */
    public void saveAlrinorCookie(boolean async) {
        String url = "https://www.shop.example";
        String alrinorCookie = mCookieManager.getCookie(url);
        SharedPreferences.Editor editor = mAlrinorPref.edit();
        editor.putString("Cookies", alrinorCookie);
        if (async) {
            Log.d(TAG, "save "+ url + " cookies by async");
            editor.apply();
        } else {
            Log.d(TAG, "save "+ url + " cookies");
            editor.commit();
        }

        mAlrinorCookie.postValue(alrinorCookie);
    }

    public void saveCardCookie(boolean async) {
        String url = "https://my.card.example";
        String cardCookie = mCookieManager.getCookie(url);
        SharedPreferences.Editor editor = mCardPref.edit();
        editor.putString("Cookies", cardCookie);
        if (async) {
            Log.d(TAG, "save "+ url + " cookies by async");
            editor.apply();
        } else {
            Log.d(TAG, "save "+ url + " cookies");
            editor.commit();
        }
    }

    /**
     * Uses the blocking commit path, so both cookie strings are stored before
     * CookieManager.flush() persists its own store.
     */
    public void flushCookies() {
        Log.d(TAG, "flushCookies");
        saveAlrinorCookie(false);
        saveCardCookie(false);
        mCookieManager.flush();
    }

    private void restoreCookie() {
        String url = "https://www.shop.example";
        // An empty string is restored when no cookies were saved.
        String alrinorCookie = mAlrinorPref.getString("Cookies","");
        WebUtility.setCookieAll(url, alrinorCookie);
        mAlrinorCookie.postValue(alrinorCookie);
        Log.d(TAG, "Restore "+ url + " cookies");

        //カードサイトのcookieを復旧
        String cardCookie = mCardPref.getString("Cookies","");
        // Restores the card site's cookies from CARD_MG in the same way.
        WebUtility.setCookieAll("https://my.card.example", cardCookie, true);
        Log.d(TAG, "Restore "+ "https://my.card.example" + " cookies");
    }

    /**
     * The SHA-256 of ANDROID_ID joined with APPKEY. The same two inputs always give the same UUID,
     * so it stays stable across launches while APPKEY is kept. Only a missing APPKEY produces a
     * new one.
     */
    private String generateUUID() {
        if (!TextUtils.isEmpty(mUUID)) {
            return mUUID;
        }

        Context context = AppUtility.getContext();
        // Android ID of the device.
        String androidID = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID
        );

        // App key generated once from the current time.
        String appKey = mAlrinorPref.getString("APPKEY", "");
        // On first run APPKEY becomes the current millisecond count written as decimal digits, and
        // is saved before use.
        if (TextUtils.isEmpty(appKey)) {
            long timestamp = System.currentTimeMillis();
            appKey = String.format(java.util.Locale.getDefault(), "%d", timestamp);
            saveAppKey(appKey);
        }

        mUUID = StringUtility.sha256(androidID + appKey);
        Log.d(TAG, "Generate UUID: " + mUUID);
        return mUUID;
    }

    @JavascriptInterface
    public String getProvMyStoreCode(){
        return mAlrinorPref.getString("provMyStoreCode", "");
    }

    @JavascriptInterface
    public boolean getStoreSelected(String memoNo){
        // Uses one flag per member number, keyed by appending memoNo to "STORE_SELECTED_". The
        // default is false.
        return mAlrinorPref.getBoolean("STORE_SELECTED_" + memoNo, false);
    }
    @JavascriptInterface
    public void setStoreSelected(String memoNo, boolean selected) {
        SharedPreferences.Editor editor = mAlrinorPref.edit();
        editor.putBoolean("STORE_SELECTED_" + memoNo, selected);
        // commit() blocks, so a getStoreSelected call that follows at once reads the new value.
        editor.commit();
    }

    /**
     * Reads the value that StoreRepository.flushCOMAPPNO saves. It is empty until a registration
     * request succeeds or after deleteCOMAPPNO.
     */
    public String getCOMAPPNO(){
        return mAlrinorPref.getString("COMAPPNO", "");
    }

}
