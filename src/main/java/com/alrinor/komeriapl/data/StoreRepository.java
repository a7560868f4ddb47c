/*
 * Keeps one shared repository that fetches store data over the API on the network executor and
 * reports each outcome to a single registered StoreRepositoryCallBack. Every request method
 * enqueues a Retrofit call wrapped in CallbackWithRetry. A missing body leads to retry(call), and
 * to failed() once getLimit() reports true. A successful response writes its result into
 * myStoreCd, memno, coMapPNO or list, which the getters expose, so callers should read them only
 * after success() or coMapPNOSuccess() fires. The COMAPPNO and provMyStoreCode values are
 * persisted in the ALRINOR_MG preferences file with asynchronous apply().
 */
package com.alrinor.komeriapl.data;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.data.remote.CallbackWithRetry;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.APPMEMBERREGISTRATION;
import com.alrinor.komeriapl.data.remote.entity.APPMEMBERREGISTRATIONUPDATE;
import com.alrinor.komeriapl.data.remote.entity.MYSTORE;
import com.alrinor.komeriapl.data.remote.entity.RESSTAT;
import com.alrinor.komeriapl.data.remote.entity.SESSIONSTORE;
import com.alrinor.komeriapl.data.remote.entity.STOCKINFO;
import com.alrinor.komeriapl.util.AppUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Response;

public class StoreRepository {
    private static final String TAG = StoreRepository.class.getSimpleName();
    /**
     * Assigned once by getInstance while holding the class lock.
     */
    private static StoreRepository sInstance = null;
    private final AppExecutors mAppExecutors = AppExecutors.getInstance();
    private final AlrinorApi mAlrinorApi;
    /**
     * A field initializer, so AppUtility must already hold a context when the first instance is
     * constructed.
     */
    private final SharedPreferences mAlrinorPref =
            AppUtility.getContext().getSharedPreferences("ALRINOR_MG",
                    Activity.MODE_PRIVATE);
    /**
     * These fields start empty and change only on successful responses, so reading them before a
     * callback fires gives the empty defaults.
     */
    private String myStoreCd = "";
    private String memno = "";
    private String coMapPNO = "";
    /**
     * Replaced as a whole by requestStores rather than added to.
     */
    private List<STOCKINFO> list = new ArrayList<>();

    /**
     * One listener serves all requests, and the handlers call it without a null check.
     * setCallbacks must therefore run before any response arrives, and a later call redirects the
     * results of calls still in flight.
     */
    private StoreRepositoryCallBack callBack;

    public void setCallbacks(StoreRepositoryCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * success() follows requestMyStore, requestSessionStore and requestStores. coMapPNOSuccess()
     * follows the two registration requests. failed() follows a missing body once getLimit() is
     * true.
     */
    public interface StoreRepositoryCallBack {
        void success();
        void coMapPNOSuccess();
        void failed();
    }

    /**
     * Public, so a caller can build a separate instance whose fields are not shared with the one
     * from getInstance.
     */
    public StoreRepository(AlrinorApi alrinorApi) {
        mAlrinorApi = alrinorApi;
    }

    /**
     * Only the first call creates the instance, so the alrinorApi passed on later calls is ignored.
     */
    public static StoreRepository getInstance(AlrinorApi alrinorApi) {
        // The outer test skips locking once the instance exists. The inner test stops two threads
        // that both passed the outer test from creating two instances.
        if (sInstance == null) {
            synchronized (StoreRepository.class) {
                if (sInstance == null) {
                    Log.d(TAG, "Create instance");
                    sInstance = new StoreRepository(alrinorApi);
                }
            }
        }

        return sInstance;
    }

    public void requestMyStore(final String memno) {
        // The same executor runs the enqueue and is handed to CallbackWithRetry for its retries.
        Executor executor = mAppExecutors.networkIO();
        executor.execute(() ->
                mAlrinorApi.getMyStore(memno).enqueue(
                        new CallbackWithRetry<MYSTORE>(executor) {
                            @Override
                            public void onResponse(Call<MYSTORE> call, Response<MYSTORE> response) {
                                MYSTORE resultObj = response.body();
                                if (resultObj == null) {
                                    // With a null body, failed() is reported only when getLimit()
                                    // is true, but retry(call) runs in both cases.
                                    if (getLimit()) {
                                        callBack.failed();
                                    }
                                    retry(call);
                                    return;
                                }

                                // memno is stored only here, paired with the store code from the
                                // same response. The parameter of the same name shadows the field,
                                // hence StoreRepository.this.
                                myStoreCd = resultObj.getMyStoreCd();
                                StoreRepository.this.memno = memno;
                                super.onResponse(call, response);
                                // Both fields are assigned before success(), so a listener calling
                                // getMyStoreCd() or getMemno() sees the new values.
                                callBack.success();
                            }
                        }
                )
        );
    }

    public void requestAppMemberRegistration(String storeCD) {
        Log.d(TAG, "requestAppMemberRegistration:" + storeCD);
        Executor executor = mAppExecutors.networkIO();
        // Sends the saved REG_ID, which is an empty string if none has been saved, together with 2
        // and the given store code.
        executor.execute(() ->
                mAlrinorApi.getAppMemberRegistration(mAlrinorPref.getString("REG_ID",""), 2, storeCD).enqueue(
                        new CallbackWithRetry<APPMEMBERREGISTRATION>(executor) {
                            @Override
                            public void onResponse(Call<APPMEMBERREGISTRATION> call, Response<APPMEMBERREGISTRATION> response) {
                                APPMEMBERREGISTRATION resultObj = response.body();
                                if (resultObj == null) {
                                    if (getLimit()) {
                                        callBack.failed();
                                    }
                                    retry(call);
                                    return;
                                }
                                // The number is kept in memory and persisted under COMAPPNO before
                                // coMapPNOSuccess() fires, so the listener can read it from either
                                // place.
                                coMapPNO = resultObj.getCOMAPPNO();
                                flushCOMAPPNO(coMapPNO);

                                super.onResponse(call, response);
                                callBack.coMapPNOSuccess();
                            }
                        }
                )
        );
    }

    public void requestSessionStore() {

        Executor executor = mAppExecutors.networkIO();
        executor.execute( () ->
                mAlrinorApi.getSessionStore().enqueue(
                        new CallbackWithRetry<SESSIONSTORE>(executor) {
                            @Override
                            public void onResponse(Call<SESSIONSTORE> call, Response<SESSIONSTORE> response) {
                                SESSIONSTORE resultObj = response.body();
                                if (resultObj == null) {
                                    if (getLimit()) {
                                        callBack.failed();
                                    }
                                    retry(call);
                                    return;
                                }
                                // A ResStat of "0" takes its own path. It stores "0" under UPDAPP
                                // and reports success() without changing myStoreCd or calling the
                                // base onResponse. getResStat() must not be null here.
                                if( resultObj.getResStat().equals("0")){
                                    // This opens the same "ALRINOR_MG" file as mAlrinorPref.
                                    SharedPreferences alrinorPref =
                                            AppUtility.getContext().getSharedPreferences("ALRINOR_MG",
                                                    Activity.MODE_PRIVATE);
                                    SharedPreferences.Editor editor=alrinorPref.edit();
                                    editor.putString("UPDAPP",resultObj.getResStat());
                                    // apply() writes in the background, so success() may run
                                    // before the value reaches disk.
                                    editor.apply();

                                    callBack.success();
                                    return;
                                }
                                super.onResponse(call, response);
                                // For any other status the code from getResMystore() replaces
                                // myStoreCd, and the following success() lets listeners read it.
                                myStoreCd = resultObj.getResMystore();

                                callBack.success();
                            }
                        }
                )
        );
    }

    /**
     * Same flow as requestAppMemberRegistration but against the update endpoint. A success
     * overwrites the saved COMAPPNO.
     */
    public void requestAppMemberRegistrationUpdate(String storeCD) {
        Executor executor = mAppExecutors.networkIO();
        executor.execute( () ->
                mAlrinorApi.getAppMemberRegistrationUpdate(mAlrinorPref.getString("REG_ID",""), 2, storeCD).enqueue(
                        new CallbackWithRetry<APPMEMBERREGISTRATIONUPDATE>(executor) {
                            @Override
                            public void onResponse(Call<APPMEMBERREGISTRATIONUPDATE> call, Response<APPMEMBERREGISTRATIONUPDATE> response) {
                                APPMEMBERREGISTRATIONUPDATE resultObj = response.body();
                                if (resultObj == null) {
                                    if (getLimit()) {
                                        callBack.failed();
                                    }
                                    retry(call);
                                    return;
                                }
                                coMapPNO = resultObj.getCOMAPPNO();
                                flushCOMAPPNO(coMapPNO);

                                super.onResponse(call, response);

                                callBack.coMapPNOSuccess();
                            }
                        }
                )
        );
    }

    /**
     * The four string arguments are passed to getStores unchanged.
     */
    public void requestStores(String lat, String lon, String dist, String cnt) {
        Executor executor = mAppExecutors.networkIO();
        executor.execute( () ->
                mAlrinorApi.getStores(lat, lon, dist, cnt).enqueue(
                        new CallbackWithRetry<RESSTAT>(executor) {
                            @Override
                            public void onResponse(Call<RESSTAT> call, Response<RESSTAT> response) {
                                RESSTAT resstat = response.body();
                                // A body whose isSuccess() is false also counts as a failure here,
                                // and retry(call) runs before the limit check.
                                if (resstat == null || !resstat.isSuccess()) {
                                    retry(call);
                                    if (getLimit()) {
                                        callBack.failed();
                                    }

                                    return;
                                }

                                // The whole list is replaced, so getList() returns only the latest
                                // result.
                                list = resstat.getStockInfo();
                                super.onResponse(call, response);
                                callBack.success();
                            }
                        }
                )
        );
    }

    /**
     * Called by both registration handlers. The number is also written to the log.
     */
    public void flushCOMAPPNO(String coMapPNO) {
        SharedPreferences.Editor editor = mAlrinorPref.edit();
        editor.putString("COMAPPNO", coMapPNO);
        editor.apply();

        Log.d(TAG, "flushCOMAPPNO:" + coMapPNO);
    }

    /**
     * Only the persisted value is removed; the in-memory coMapPNO field keeps its value.
     */
    public void deleteCOMAPPNO() {
        SharedPreferences.Editor editor = mAlrinorPref.edit();
        editor.remove("COMAPPNO");
        editor.apply();

        Log.d(TAG, "delete COMAPPNO:");
    }

    /**
     * WebRepository.getProvMyStoreCode reads this value back from the same ALRINOR_MG file.
     */
    public void flushMyStoreCode(String storeCd){
        SharedPreferences.Editor editor = mAlrinorPref.edit();
        editor.putString("provMyStoreCode", storeCd);
        editor.apply();

        Log.d(TAG, "flush Prov MyStoreCd:" + storeCd);
    }

    public void deleteProvMyStroreCode(){
        SharedPreferences.Editor editor = mAlrinorPref.edit();
        editor.remove("provMyStoreCode");
        editor.apply();

        Log.d(TAG, "delete Prov MyStoreCd:");
    }

    public String getMyStoreCd() {
        return myStoreCd;
    }
    public String getMemno() {
        return memno;
    }
    /**
     * Returns the field's current reference. A later successful requestStores assigns a new list
     * and does not change this one.
     */
    public List<STOCKINFO> getList() {return list;}
}
