/*
 * Drives start-up: onCreate starts an update check, and VersionUpRepository answers through
 * optionalUpdate() or notUpdate(). An optional update shows a dialog whose close button also leads
 * to notUpdate(), which posts mSplashTask after 2 seconds. The task tells a first launcher start
 * from later ones with AppLaunchChecker, stores the app version under "APPVER" in the "ALRINOR_MG"
 * preferences, and reads the V1_COMM_011 value from the saved "Cookies" string. On a first start
 * with no such value, it opens FirstOpenActivity directly. In all other cases it asks
 * StoreRepository for a store, and the repository's success() or failed() callback opens
 * WebActivity. onStop removes the posted task, and onRestart posts it again while it is still
 * pending.
 */
package com.alrinor.komeriapl.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.AppLaunchChecker;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.StoreRepository;
import com.alrinor.komeriapl.data.VersionUpRepository;
import com.alrinor.komeriapl.data.WebRepository;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.ui.web.WebActivity;
import com.alrinor.komeriapl.util.AppUtility;
import com.alrinor.komeriapl.util.StringUtility;
import com.alrinor.komeriapl.util.WebUtility;

public class SplashActivity extends AppCompatActivity implements StoreRepository.StoreRepositoryCallBack, VersionUpRepository.UpdateStatus {

    private static final String TAG = "SplashActivity";
    private final Handler mHandler = new Handler();
    StoreRepository mStoreRepository;
    WebRepository mWebRepository;
    /**
     * Set to true only in the task's first-launch branch; success() reads it.
     */
    private Boolean isAppFirstOpen = false;
    /**
     * True from notUpdate() until the task starts. onRestart uses it to post the task again after
     * onStop removed it.
     */
    private boolean isSplashTaskPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Used in success() to read and set the per-member store-selected mark.
        mWebRepository = WebRepository.getInstance(ApiHelper.getAlrinorApi("https://203.0.113.10/Smt/"));
        VersionUpRepository versionUpRepository = VersionUpRepository.getInstance();
        versionUpRepository.setCallBack(this);
        // The answer arrives through optionalUpdate() or notUpdate().
        versionUpRepository.checkAvailableUpdate();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop took the waiting task off the handler; the wait starts again.
        if (isSplashTaskPending) mHandler.postDelayed(mSplashTask, 2000);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        // Keeps the delayed task from running while the screen is stopped.
        mHandler.removeCallbacks(mSplashTask);
    }

    @Override
    public void success() {
        // The lasting effect is the store-selected mark. On a first open, a non-empty store code
        // marks the member. Later, an empty or unmarked member code gets marked only when a store
        // code exists. For example, member "A1" unmarked with store "S5" marks A1 and sets
        // isShowTop to true. Either branch starts WebActivity with CLEAR_TOP.
        boolean isShowTop = false;
        String memCode = mStoreRepository.getMemno();
        String myStoreCd = mStoreRepository.getMyStoreCd();
        if (isAppFirstOpen) {
            if (!StringUtility.isEmpty(myStoreCd)) {
                mWebRepository.setStoreSelected(memCode, true);
                isShowTop = true;
            }
        } else {
            if (StringUtility.isEmpty(memCode) || !mWebRepository.getStoreSelected(memCode)){
                if (!StringUtility.isEmpty(myStoreCd)) {
                    if (!StringUtility.isEmpty(memCode)) mWebRepository.setStoreSelected(memCode, true);
                    isShowTop = true;
                }
            }else{
                isShowTop = true;
            }
        }
        Intent intent;
        if (!isShowTop) {
            intent = new Intent(SplashActivity.this, WebActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(SplashActivity.this, WebActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void failed() {
        // A failed store request still opens WebActivity.
        Intent intent = new Intent(SplashActivity.this, WebActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void coMapPNOSuccess() {}

    private final Runnable mSplashTask = () -> {
        // Cleared first, so a later onRestart does not post the task again.
        isSplashTaskPending = false;
        // No recorded launcher start counts as a first open. onActivityCreate lets
        // AppLaunchChecker record a launcher start, after which later runs take the other branch.
        if (!AppLaunchChecker.hasStartedFromLauncher(getApplicationContext())) {
            isAppFirstOpen = true;
            AppLaunchChecker.onActivityCreate(SplashActivity.this);
            Log.i(TAG, "versionName:5.0.9");
            SharedPreferences prefs = AppUtility.getContext().getSharedPreferences("ALRINOR_MG", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("APPVER", "5.0.9");
            editor.apply();

            mStoreRepository = StoreRepository.getInstance(ApiHelper.getAlrinorApi("https://www.shop.example/"));
            mStoreRepository.setCallbacks(this);
            // Extracts the V1_COMM_011 entry from the saved cookie string. The stored string may
            // be absent, in which case null is passed.
            String cookies = WebUtility.getCookieByKey(getSharedPreferences("ALRINOR_MG", Context.MODE_PRIVATE).getString("Cookies", null), "V1_COMM_011");
            // Without that value there is no session. The store code is cleared and onboarding
            // begins, with no store request sent, so neither success() nor failed() is called.
            if (StringUtility.isEmpty(cookies)) {
                mStoreRepository.flushMyStoreCode("");
                Intent intent = new Intent(SplashActivity.this, FirstOpenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                mStoreRepository.requestMyStore(cookies);
            }
        } else {
            SharedPreferences prefs = AppUtility.getContext().getSharedPreferences("ALRINOR_MG", Context.MODE_PRIVATE);
            Log.i(TAG, "読みこむ");
            // Three cases: an empty value means the version was never stored, an equal value means
            // no change, and a different value means an upgrade. The first and third cases store
            // "5.0.9".
            String appVer = prefs.getString("APPVER", "");
            if (TextUtils.isEmpty(appVer)) {
                Log.i(TAG, "初めて");
                mStoreRepository = StoreRepository.getInstance(ApiHelper.getAlrinorApi("https://www.shop.example/"));
                Log.i(TAG, "versionName:5.0.9");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("APPVER", "5.0.9");
                editor.apply();
            } else {
                if (appVer.equals("5.0.9")) {
                    Log.i(TAG, "更新なし");
                } else {
                    //アップグレードしたときの処理
                    Log.i(TAG, "更新された");
                    mStoreRepository = StoreRepository.getInstance(ApiHelper.getAlrinorApi("https://www.shop.example/"));
                    Log.i(TAG, "versionName:5.0.9");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("APPVER", "5.0.9");
                    editor.apply();
                }
            }
            // In the unchanged-version case no repository was created above, so one is obtained
            // here.
            if (mStoreRepository == null) mStoreRepository = StoreRepository.getInstance(ApiHelper.getAlrinorApi("https://www.shop.example/"));
            mStoreRepository.setCallbacks(this);
            String cookies = WebUtility.getCookieByKey(getSharedPreferences("ALRINOR_MG", Context.MODE_PRIVATE).getString("Cookies", null), "V1_COMM_011");
            if (StringUtility.isEmpty(cookies)) {
                // With no cookie, a session-based store lookup is used; otherwise the cookie's
                // store is fetched. Both report back through success() or failed().
                mStoreRepository.requestSessionStore();
            } else {
                mStoreRepository.requestMyStore(cookies);
            }
        }
    };

    @Override
    public void optionalUpdate() {
        Log.d(TAG, "任意バージョンアップ");
        // Force mode is not set, so the close button is shown. Close continues start-up through
        // notUpdate(), while the store button does not post the splash task.
        VersionUpDialog dialog = new VersionUpDialog.Builder()
                .setPositiveButtonClickListener(view -> openPlayStore())
                .setCloseButtonClickListener(view -> notUpdate())
                .setMessage(getString(R.string.version_up_is_available))
                .build();
        dialog.showDialog(this);
    }

    private void openPlayStore() {
        try {
            // Targets the Play Store app for this package. If that app is missing,
            // ActivityNotFoundException is caught and the user stays on the splash screen.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void notUpdate() {
        // Set before posting so that an onStop during the 2-second wait can be undone in
        // onRestart.
        isSplashTaskPending = true;
        mHandler.postDelayed(mSplashTask, 2000);
    }
}
