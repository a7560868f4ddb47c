/*
 * Holds the web screen's state for the activity: the current page URI as LiveData, a flag saying
 * whether the installed app is up to date, and access to the repositories for cookies, barcode
 * history and the provisional store code. The constructor takes the repository singletons and
 * registers itself for store lookup results, which flush the received store code. The fragment
 * pushes page URLs through setUri and saveCookie, and on first launch it reads and then deletes
 * the one-time store code and member number.
 */
package com.alrinor.komeriapl.ui.web;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.data.BarCodeRepository;
import com.alrinor.komeriapl.data.StoreRepository;
import com.alrinor.komeriapl.data.WebRepository;
import com.alrinor.komeriapl.data.local.AppDatabase;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.util.AppUtility;
import com.alrinor.komeriapl.util.WebUtility;

import java.util.Map;

public class WebViewModel extends ViewModel implements StoreRepository.StoreRepositoryCallBack{

    private static final String TAG = "WebViewModel";

    private final MutableLiveData<Uri> mUri = new MutableLiveData<>();
    private final MediatorLiveData<Boolean> mIsAppNewVer = new MediatorLiveData<>();

    private final WebRepository mWebRepository;
    private final BarCodeRepository mBarCodeRepository;
    StoreRepository mStoreRepository;

    public WebViewModel() {
        mWebRepository = WebRepository.getInstance(ApiHelper.getAlrinorApi("https://203.0.113.10/Smt/"));
        mBarCodeRepository = BarCodeRepository.getInstance(
                AppDatabase.getInstance(AppExecutors.getInstance()));
        mStoreRepository = StoreRepository.getInstance(ApiHelper.getAlrinorApi("https://www.shop.example/member/"));
        // Registers this instance to receive results of requestMyStore.
        mStoreRepository.setCallbacks(this);

        initialize();
    }

    private void initialize() {

        mIsAppNewVer.addSource(mWebRepository.getAppNewVer(), version -> {
            // True when the server's latest version is not newer than the installed one; for
            // example, latest "5.0.9" against installed "5.0.10" compares to -1, so the app counts
            // as current.
            boolean isNewVer = (compareVersion(version, AppUtility.getAppVersion()) <= 0);
            mIsAppNewVer.setValue(isNewVer);
            Log.d(TAG, "Latest app version is " + version);
        });
    }

    /**
     * Compares dotted versions part by part as numbers, so "5.0.10" is newer than "5.0.9". A
     * missing or non-numeric part counts as 0.
     */
    private static int compareVersion(String version, String other) {
        String[] parts = version.split("\\."), others = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, others.length); i++) {
            int part = i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
            int otherPart = i < others.length && others[i].matches("\\d+") ? Integer.parseInt(others[i]) : 0;
            if (part != otherPart) return Integer.compare(part, otherPart);
        }
        return 0;
    }

    Map<String, String> getRequestHeader() {
        return mWebRepository.getRequestHeader();
    }

    LiveData<Uri> getUri() {
        return mUri;
    }

    LiveData<Boolean> isAppNewVer() {
        return mIsAppNewVer;
    }

    void setUri(String url) {
        if (url == null || url.length() == 0) return;

        Uri cUri = mUri.getValue(); // Current received URI
        Uri rUri = Uri.parse(url);  // URI want to push
        // Publishes a URI only when WebUtility.isSameUri says it differs from the current one, so
        // one page reported by both loadUrl and onPageFinished notifies observers once.
        if ((cUri == null) || !WebUtility.isSameUri(rUri, cUri)) {
            mUri.setValue(rUri);
        }
    }

    /**
     * A null URL flushes cookies through the repository, as onPause does; otherwise the cookie for
     * the matching site prefix is saved, and other URLs are ignored.
     */
    void saveCookie(@Nullable String url) {
        if (url == null) {
            mWebRepository.flushCookies();
        } else if (url.startsWith("https://www.shop.example")) {
            mWebRepository.saveAlrinorCookie(true);
        } else if (url.startsWith("https://my.card.example")) {
            mWebRepository.saveCardCookie(true);
        }
    }

    void updateHistoryTitle(String title, String url) {
        mBarCodeRepository.updateHistoryTitle(title, url);
    }

    @Override
    public void success() {
        mStoreRepository.flushMyStoreCode(mStoreRepository.getMyStoreCd());
    }




    @Override
    public void coMapPNOSuccess() {
    }

    @Override
    public void failed() {

    }

    String getProvMyStoreCode(){
        return mWebRepository.getProvMyStoreCode();
    }
    String getCOMAPPNO(){
        return mWebRepository.getCOMAPPNO();
    }

    void setProvMyStroreCode(String memno){
        mStoreRepository.requestMyStore(memno);
    }
    void deleteProvMyStroreCode(){
        mStoreRepository.deleteProvMyStroreCode();
    }
    void deleteCOMAPPNO(){
        mStoreRepository.deleteCOMAPPNO();
    }

}
