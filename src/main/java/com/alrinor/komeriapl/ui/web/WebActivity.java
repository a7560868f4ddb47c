/*
 * Runs the app's main screen: a ViewPager2 whose page 0 is a web page reachable as
 * adapter.webFragment and whose page 1 is the Kokkopay page, with a bottom bar that loads fixed
 * shop URLs and records the chosen tab in selected_item. A stored auth key decides
 * isKokkopayEnabled, and that flag decides whether the promo banner shows, what the Kokkopay
 * button does, and how each adapter is built. Web page changes come back through
 * chgBottomNavigationView and a WebViewModel URI observer, which keep the bar, brightness and
 * permissions in step. Activity results, repository callbacks and fragment callbacks are all
 * routed back here.
 */
package com.alrinor.komeriapl.ui.web;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.KokkopayCustomerUpdateRepository;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerUpdate;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayFragment;
import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KokkopayBarcodeViewModel;
import com.alrinor.komeriapl.ui.kokkopay.topbanner.TopBannerActivity;
import com.alrinor.komeriapl.ui.web.view.CustomWebView;
import com.alrinor.komeriapl.util.AppUtility;
import com.alrinor.komeriapl.util.BiometricsManager;
import com.alrinor.komeriapl.util.DeviceDataManager;

/**
 * Implements these listeners so the web fragment, the Kokkopay fragment and the customer-update
 * repository call back into this activity; onCreate registers it with the repository.
 */
public class WebActivity extends AppCompatActivity implements
        WebFragment.OnFragmentInteractionListener,
        WebFragment.OnChangeBottomNavigationViewListener,
        KokkopayFragment.KokkopayFragmentActivityListener,
        KokkopayCustomerUpdateRepository.KokkopayCustomerUpdateRepositoryCallback {

    private static final String TAG = WebActivity.class.getSimpleName();

    private final AppExecutors mAppExecutors = AppExecutors.getInstance();
    /**
     * Read when the field is initialised, through the application context, so the preferences
     * exist before onCreate runs; getKokkopayEnabled reads the auth key from them.
     */
    private final SharedPreferences mAlrinorPref
            = AppUtility.getContext().getSharedPreferences("ALRINOR_MG", Context.MODE_PRIVATE);

    public static final String EXTRA_MESSAGE_TITLE = "title";
    public static final String EXTRA_MESSAGE_BODY = "message";
    /**
     * Key under which scanner and drive-through results return the page URL that onActivityResult
     * loads.
     */
    public static final String EXTRA_MESSAGE_URL = "lUrl";
    public static final String EXTRA_MESSAGE_ID = "msgId";
    public static final String PUSH_NOTIFICATION_ACTION = "com.google.firebase.MESSAGING_EVENT";

    /**
     * Request code for launching TopBannerActivity; onActivityResult does not test it and looks
     * for the "KokkopayFlowComplete" result key instead.
     */
    private static final int REQUEST_CODE = 1;

    WebActivityVP2Adapter adapter;
    ViewPager2 viewPager2;
    BottomNavigationView bottomNavigationView;
    ImageView kokkopayTopBanner;
    Button kokkopayTopBannerButton;
    Button kokkopayCloseButton;
    /**
     * Set from the stored auth key in onCreate and again after a completed Kokkopay flow;
     * viewLoadWithKokkopayStatus reads it and every adapter built here receives it.
     */
    public boolean isKokkopayEnabled;
    ImageButton biometricLoginButton;

    ProgressBar progressBar;

    /** Repository */
    KokkopayCustomerUpdateRepository mKokkopayCustomerUpdateRepository;

    /**
     * Last tab the user chose, starting at home; the selection listener compares taps against it
     * and removeKokkopayFragment re-highlights it when leaving page 1.
     */
    int selected_item = R.id.nav_home;

    /**
     * Kept distinct from REQUEST_CODE so onRequestPermissionsResult can tell the location answer
     * apart.
     */
    private static final int REQUEST_PERMISSION_LOCATION = 1000;

    /** Activity Lifecycle events **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        bottomNavigationView = findViewById(R.id.nav_bottom);
        kokkopayTopBanner = findViewById(R.id.kokkopay_top_banner);
        // LiveData observers attached here are only delivered once the activity is started, by
        // which time onCreate has also assigned biometricLoginButton below.
        registerViewModel();

        checkPlayServices();

        // The repository comes from getInstance; setCallbacks points its results at this activity,
        // so kokkopayCustomerUpdateSuccess and kokkopayCustomerUpdateFailed run here.
        mKokkopayCustomerUpdateRepository = KokkopayCustomerUpdateRepository.getInstance(ApiHelper.getAlrinorApi("https://pay.example/"));
        mKokkopayCustomerUpdateRepository.setCallbacks(this);

        kokkopayTopBannerButton = findViewById(R.id.kokkopay_top_banner_button);

        // Opens TopBannerActivity for a result; onActivityResult rebuilds the views when it
        // reports a finished flow.
        kokkopayTopBannerButton.setOnClickListener(view ->{
            Intent intent = new Intent(getApplication(),TopBannerActivity.class);
            intent.putExtra("testNum",1);
            intent.putExtra("testTxt","テストテスト");
            startActivityForResult(intent,REQUEST_CODE);
        });
        // Called from onCreate because registerForActivityResult has to run before the activity is
        // started.
        pushNotificationPermissionRequest();

        Log.d("UUID", DeviceDataManager.getUUID());
        Log.d("CUSTOMER_NO", DeviceDataManager.getCustomerNo());

        kokkopayCloseButton = findViewById(R.id.banner_close);
        // Hides the banner, its button and this close button together; only
        // viewLoadWithKokkopayStatus shows them again, when Kokkopay is disabled.
        kokkopayCloseButton.setOnClickListener(view-> {
            kokkopayTopBanner.setVisibility(View.GONE);
            kokkopayTopBannerButton.setVisibility(View.GONE);
            kokkopayCloseButton.setVisibility(View.GONE);
        });

        biometricLoginButton = findViewById(R.id.kokkopay_button);
        // viewLoadWithKokkopayStatus below assigns this button's listener again for the current
        // Kokkopay state.
        biometricLoginButton.setOnClickListener(view->{
            showKokkopayFragment();
        });

        progressBar = findViewById(R.id.progressBar);

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // On page 1, tapping the tab that was already chosen goes back to the web page;
                // returning false leaves the bar's checked item as it is.
                if((viewPager2.getCurrentItem() == 1) && (selected_item == menuItem.getItemId())){
                    removeKokkopayFragment();
                    return false;
                }

                // Any other tap first shows the web page without animation, so the URL loaded
                // below is the visible page.
                if(viewPager2.getCurrentItem() != 0){
                    viewPager2.setCurrentItem(0,false);
                }

                // Turns the previously selected tab's icon off before the bar checks the new one.
                removeSelectedFooter();

                // Each tab records itself in selected_item and loads its fixed page through the
                // adapter; an id with no case loads nothing but is still accepted by returning
                // true.
                switch (menuItem.getItemId()) {
                    case R.id.nav_home:
                        selected_item = R.id.nav_home;
                        adapter.loadUrl("https://www.shop.example/shop/apptop.aspx");
                        break;

                    case R.id.nav_mypage:
                        selected_item = R.id.nav_mypage;
                        adapter.loadUrl("https://www.shop.example/shop/customer/menu.aspx");
                        break;

                    case R.id.nav_search:
                        selected_item = R.id.nav_search;
                        String url = "https://www.shop.example/shop/default.aspx";
                        Log.d("HTTPS_URL_SEARCH",url);
                        adapter.loadUrl(url);
                        break;

                    case R.id.nav_cart:
                        selected_item = R.id.nav_cart;
                        adapter.loadUrl("https://www.shop.example/shop/cart/cart.aspx");
                        break;

                    case R.id.nav_notification:
                        selected_item = R.id.nav_notification;
                        adapter.loadUrl("https://www.shop.example/disp/CKmSpSfViewMessage.jsp");
                        break;
                }
                return true;
            }
        });

        // The view model is scoped to this activity, so clearing the button state here resets what
        // any fragment using the same activity-scoped instance will read.
        KokkopayBarcodeViewModel viewModel = new ViewModelProvider(this).get(KokkopayBarcodeViewModel.class);
        viewModel.setKokkopayBarcodeButtonEnum(null);

        // Computed before the view setup below, which reads it.
        this.isKokkopayEnabled = getKokkopayEnabled();

        // Both branches make the same call; viewLoadWithKokkopayStatus does the branching on
        // isKokkopayEnabled itself.
        if(isKokkopayEnabled){
            // コッコペイ利用可能な場合viewを読み込む
            viewLoadWithKokkopayStatus();

        } else {
            viewLoadWithKokkopayStatus();
        }

        // On a recreated activity the adapter built in viewLoadWithKokkopayStatus is kept, and its
        // web page is the fragment restored from the saved state, which ViewPager2 tags "f0". On a
        // fresh start it is rebuilt with the launch extras.
        if (savedInstanceState == null) {
            setWebFragment(getIntent().getExtras());
        } else if (getSupportFragmentManager().findFragmentByTag("f0") instanceof WebFragment) {
            adapter.webFragment = (WebFragment) getSupportFragmentManager().findFragmentByTag("f0");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /** コッコペイ利用可能ステータス応じてViewを読み込む */
    public void viewLoadWithKokkopayStatus() {
        if(isKokkopayEnabled){
            // 使える状態のときはバナーの非表示処理をする
            kokkopayTopBanner.setVisibility(View.GONE);
            kokkopayTopBannerButton.setVisibility(View.GONE);
            kokkopayCloseButton.setVisibility(View.GONE);
            // The Kokkopay button opens page 1; showKokkopayFragment then rewires it so the next
            // tap closes the page.
            biometricLoginButton.setOnClickListener(view->{
                showKokkopayFragment();
            });

            // 生体認証設定を確認する
            BiometricsManager.checkBiometricSetting(this);

        } else {

            // 使えない状態のは、バナー表示のリスナーを登録する
            kokkopayTopBanner.setVisibility(View.VISIBLE);
            kokkopayTopBannerButton.setVisibility(View.VISIBLE);
            kokkopayCloseButton.setVisibility(View.VISIBLE);
            // While disabled, the Kokkopay button leads to the banner activity instead of page 1.
            biometricLoginButton.setOnClickListener(view->{
                Intent intent = new Intent(getApplication(),TopBannerActivity.class);
                intent.putExtra("testNum",1);
                intent.putExtra("testTxt","テストテスト");
                startActivityForResult(intent,REQUEST_CODE);
            });

        }
        // The pager and a new adapter are set up on every call, so running this again after the
        // flow completes rebuilds the pages with the new enabled state; swiping is off, so pages
        // change only through setCurrentItem.
        viewPager2 = findViewById(R.id.viewPager2);
        viewPager2.setUserInputEnabled(false);
        adapter = new WebActivityVP2Adapter(this,getIntent().getExtras(),isKokkopayEnabled);
        viewPager2.setAdapter(adapter);
    }

    /** 画面の明るさ設定 */
    float windowBright;

    /** コッコペイバーコード画面の明るさ設定 */
    public void kokkopayBarcodeViewAppear(){
        //スクリーンショットを禁止する
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        //画面の光度を現在のものから変更する
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Saves the current brightness for kokkopayBarcodeViewDisappear; if Disappear runs without
        // a prior Appear, windowBright still holds its default 0f and that value is written back.
        windowBright = lp.screenBrightness;
        lp.screenBrightness = 1.0f;
        getWindow().setAttributes(lp);
    }

    /** コッコペイバーコード画面の明るさリセット設定 */
    public void kokkopayBarcodeViewDisappear(){
        //スクリーンショットの禁止を解除する
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

        //画面の光度を元に戻す
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The URI observer in registerViewModel also writes screenBrightness on every page change,
        // which can replace the value set or restored here.
        lp.screenBrightness = windowBright;
        getWindow().setAttributes(lp);
    }

    public void transferFromKokkopayErrorDialog() {
        Log.d("aa", "移行するダイアログタップ");
        // Started without a request code, so onActivityResult is not called when it returns; it
        // only passes IS_TRANSFER = true to the banner activity.
        Intent intent = new Intent(getApplication(), TopBannerActivity.class);
        intent.putExtra("IS_TRANSFER", true);
        startActivity(intent);
    }

    /** Fragment の初期設定 */
    private void setWebFragment(Bundle arg) {

        // Replaces the adapter, so the web page is rebuilt from the given extras; used on a fresh
        // start and for each new intent that carries extras.
        adapter = new WebActivityVP2Adapter(this,arg, isKokkopayEnabled);
        viewPager2.setAdapter(adapter);
    }

    /**
     * Returns null when no fragment is attached under WebFragment.TAG; onBackPressed then falls
     * back to adapter.webFragment.
     */
    private WebFragment getWebFragment() {
        return (WebFragment) getSupportFragmentManager()
                .findFragmentByTag(WebFragment.TAG);
    }

    private void checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);

        // SUCCESS needs no action.
        if (resultCode == ConnectionResult.SUCCESS) {
            return;
        }

        // A resolvable error gets the Play services dialog, whose cancel shows a follow-up alert;
        // an unresolvable one only shows a plain alert.
        if (googleApiAvailability.isUserResolvableError(resultCode)) {
            googleApiAvailability.showErrorDialogFragment(this, resultCode, 0, dialog ->
                    AppUtility.showDialog(
                            this, R.string.play_service_cancel_alert, R.string.btn_ok, 0, null, null
                    ));
        } else {
            AppUtility.showDialog(
                    this, R.string.play_service_disable_alert, R.string.btn_ok, 0, null, null
            );
        }
    }

    public void showToast(String message){
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showKokkopayFragment(){
        // Shows page 1 without animation, turns the old tab icon off and marks the cart item
        // checked with its off icon, then rewires the Kokkopay button so the next tap closes the
        // page.
        viewPager2.setCurrentItem(1,false);
        removeSelectedFooter();
        bottomNavigationView.getMenu().findItem(R.id.nav_cart).setChecked(true);
        bottomNavigationView.getMenu().findItem(R.id.nav_cart).setIcon(R.drawable.cart_off);
        ImageButton bioMetricLogin = findViewById(R.id.kokkopay_button);
        bioMetricLogin.setOnClickListener(view->{
            removeKokkopayFragment();
        });
    }

    public void removeKokkopayFragment(){
        // Re-checks and lights the tab stored in selected_item; for nav_cart no case matches and
        // the bar stays as showKokkopayFragment left it.
        switch (selected_item) {
            case R.id.nav_home:
                bottomNavigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
                bottomNavigationView.getMenu().findItem(R.id.nav_home).setIcon(R.drawable.home_on);
                break;

            case R.id.nav_mypage:
                bottomNavigationView.getMenu().findItem(R.id.nav_mypage).setChecked(true);
                bottomNavigationView.getMenu().findItem(R.id.nav_mypage).setIcon(R.drawable.mypage_on);
                break;

            case R.id.nav_search:
                bottomNavigationView.getMenu().findItem(R.id.nav_search).setChecked(true);
                bottomNavigationView.getMenu().findItem(R.id.nav_search).setIcon(R.drawable.search_on);
                break;

            case R.id.nav_notification:
                bottomNavigationView.getMenu().findItem(R.id.nav_notification).setChecked(true);
                bottomNavigationView.getMenu().findItem(R.id.nav_notification).setIcon(R.drawable.notification_on);
                break;
        }
        // Returns to the web page, rewires the button to open page 1 again and checks the
        // biometric setting again, as the enabled path of viewLoadWithKokkopayStatus does.
        viewPager2.setCurrentItem(0,false);
        ImageButton bioMetricLogin = findViewById(R.id.kokkopay_button);
        bioMetricLogin.setOnClickListener(view->{
            showKokkopayFragment();
        });
        BiometricsManager.checkBiometricSetting(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        Log.d(TAG, "onNewIntent");

        // A null intent returns before super.onNewIntent, and an intent with no extras keeps the
        // current page.
        if (intent==null) {
            return;
        }

        super.onNewIntent(intent);

        Bundle extras = intent.getExtras();

        if (extras == null) {
            return;
        }

        // Logs each extra as key, value and value class before the page is rebuilt from them.
        for (String key: extras.keySet()) {
            Object value = extras.get(key);
            Log.d(TAG, key + " " + value.toString() + " " + value.getClass().getName());
        }

        // Rebuilds the adapter from the new intent's extras, replacing the current web page.
        setWebFragment(intent.getExtras());

    }

    private void registerViewModel() {
        WebViewModel viewModel = ViewModelProviders.of(this).get(WebViewModel.class);
        // The header is set on CustomWebView as a class-level call, before any web page in the
        // pager is created in onCreate.
        CustomWebView.setRequestHeader(viewModel.getRequestHeader());

        // Runs on each URI the view model publishes and compares only the path; for example, a
        // path containing "/order/" hides the bar and the Kokkopay button until a later path lacks
        // it.
        viewModel.getUri().observe(this, uri -> {
            String path = uri.getPath();

            if (path == null) {
                return;
            }

            if (path.contains("/order/")) {
                bottomNavigationView.setVisibility(View.GONE);
                biometricLoginButton.setVisibility(View.GONE);
            } else {
                bottomNavigationView.setVisibility(View.VISIBLE);
                biometricLoginButton.setVisibility(View.VISIBLE);
            }

            // Asks for fine location every time the store search results page is reached; the
            // answer arrives in onRequestPermissionsResult under REQUEST_PERMISSION_LOCATION.
            if (path.endsWith("/shop/storeSearch/ResultList.aspx")) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_PERMISSION_LOCATION);
            }

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Full brightness only on paths ending in "/drivethrough.aspx"; every other page
            // returns control to the system with BRIGHTNESS_OVERRIDE_NONE.
            lp.screenBrightness = path.endsWith("/drivethrough.aspx") ? 1.0f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            getWindow().setAttributes(lp);

        });

        viewModel.isAppNewVer().observe(this, isNewVer -> {
            // Removes this owner's observers on the first value, so the version prompt appears at
            // most once per activity instance.
            viewModel.isAppNewVer().removeObservers(this);

            // True means no update is needed; otherwise OK opens the app's store page through a
            // market URI and cancel does nothing.
            if (isNewVer) {
                return;
            }

            DialogInterface.OnClickListener listener = (dialog, which) -> {
                Uri uri = Uri.parse("market://details?id=" + this.getApplicationContext().getPackageName());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            };
            AppUtility.showDialog(this, R.string.version_up_is_available, R.string.btn_ok, R.string.btn_cancel, listener, null);
        });
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        // Indexes the top page with Firebase App Indexing and starts a view action that onStop
        // ends.
        Indexable indexable = new Indexable.Builder()
                .setName("公式ショップアプリ")
                .setUrl("https://www.shop.example/top/CKmSpSfTop.jsp")
                .build();
        FirebaseAppIndex.getInstance().update(indexable);
        FirebaseUserActions.getInstance().start(getAction());
    }

    /**
     * Built fresh on each call with the same name and URL, so the start in onStart and the end in
     * onStop describe the same action.
     */
    private Action getAction() {
        return Actions.newView("公式ショップアプリ", "https://www.shop.example/top/CKmSpSfTop.jsp");
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        FirebaseUserActions.getInstance().end(getAction());
        super.onStop();
    }

    @Override
    public void onBackPressed () {
        Log.d(TAG, "onBackPressed");
        // Back goes first to a fragment found by WebFragment.TAG, then, on page 0, to
        // adapter.webFragment; a goBack returning true consumes the press, and only when neither
        // goes back does the activity handle it.
        WebFragment fragment = getWebFragment();
        if (fragment != null && fragment.goBack()) {
            return;
        }

        if (viewPager2.getCurrentItem() == 0) {
            if (adapter.webFragment.goBack()) {
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionResult");
        // An empty result array counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        switch (requestCode) {
            case REQUEST_PERMISSION_LOCATION:
                Log.i(TAG, "Location_ authority " + (granted ? "granted" : "denied"));
                // setLocation runs whether or not the permission was granted; the outcome only
                // changes the log line.
                AppUtility.setLocation();
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void chgBottomNavigationView(String loadUrl) {
        if (loadUrl.contains("?")) {
            loadUrl = loadUrl.split("\\?", 2)[0];
        }

        // Tests whether the fixed URL ends with loadUrl, so the full URL or a trailing part such
        // as "/shop/cart/cart.aspx" matches; a URL matching no branch leaves the bar untouched.
        if ("https://www.shop.example/shop/apptop.aspx".endsWith(loadUrl)) {
            removeSelectedFooter();
            bottomNavigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
            bottomNavigationView.getMenu().findItem(R.id.nav_home).setIcon(R.drawable.home_on);

        } else if ("https://www.shop.example/shop/default.aspx".endsWith(loadUrl)
                || "https://www.shop.example/shop/category/category.aspx".endsWith(loadUrl)
                || "https://www.shop.example/shop/goods/search.aspx".endsWith(loadUrl)
                || "https://www.shop.example/shop/goods/goods.aspx".endsWith(loadUrl)) {
            removeSelectedFooter();
            bottomNavigationView.getMenu().findItem(R.id.nav_search).setChecked(true);
            bottomNavigationView.getMenu().findItem(R.id.nav_search).setIcon(R.drawable.search_on);

        } else if ("https://www.shop.example/shop/cart/cart.aspx".endsWith(loadUrl)) {
            removeSelectedFooter();
            bottomNavigationView.getMenu().findItem(R.id.nav_cart).setChecked(true);
            bottomNavigationView.getMenu().findItem(R.id.nav_cart).setIcon(R.drawable.cart_on);

        } else if ("https://www.shop.example/disp/CKmSpSfViewMessage.jsp".endsWith(loadUrl)) {
            removeSelectedFooter();
            bottomNavigationView.getMenu().findItem(R.id.nav_notification).setChecked(true);
            bottomNavigationView.getMenu().findItem(R.id.nav_notification).setIcon(R.drawable.notification_on);

        } else if ("https://www.shop.example/shop/customer/menu.aspx".endsWith(loadUrl)
                || "https://www.shop.example/shop/customer/menu.aspx".endsWith(loadUrl)) {
            removeSelectedFooter();
            bottomNavigationView.getMenu().findItem(R.id.nav_mypage).setChecked(true);
            bottomNavigationView.getMenu().findItem(R.id.nav_mypage).setIcon(R.drawable.mypage_on);
        }
    }

    private void removeSelectedFooter() {
        // Changes only the currently selected item's icon to its off drawable; moving the checked
        // state is left to the caller.
        switch (bottomNavigationView.getSelectedItemId()) {
            case R.id.nav_home:
                bottomNavigationView.getMenu().findItem(R.id.nav_home).setIcon(R.drawable.home_off);
                break;
            case R.id.nav_mypage:
                bottomNavigationView.getMenu().findItem(R.id.nav_mypage).setIcon(R.drawable.mypage_off);
                break;
            case R.id.nav_search:
                bottomNavigationView.getMenu().findItem(R.id.nav_search).setIcon(R.drawable.search_off);
                break;
            case R.id.nav_cart:
                bottomNavigationView.getMenu().findItem(R.id.nav_cart).setIcon(R.drawable.cart_off);
                break;
            case R.id.nav_notification:
                bottomNavigationView.getMenu().findItem(R.id.nav_notification).setIcon(R.drawable.notification_off);
                break;
        }
    }

    @Override
    public FrameLayout getDecorView() {
        // Casts the window's decor view for the fragment callback; the cast requires the decor
        // view to be a FrameLayout.
        return (FrameLayout) this.getWindow().getDecorView();
    }

    private boolean getKokkopayEnabled(){
        // Enabled only when a non-empty auth key is stored; a missing key gives the empty default
        // and so false.
        String authKey = mAlrinorPref.getString("KOKKOPAY_AUTH_KEY", "");
        Log.d("WEB_KOKKOPAY_ENABLED", String.valueOf(authKey != null && !authKey.isEmpty()));
        if (authKey != null && !authKey.isEmpty()){
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult");

        // 結果がOKでコッコペイ登録が完了していれば画面を読み込み直す
        if (Activity.RESULT_OK == resultCode) {
            // Any RESULT_OK result with TopActivityKey "KokkopayFlowComplete" re-reads the flag,
            // rebuilds the views, opens page 1 and stops; other results fall through to the
            // request-code handling.
            String resultKey = data == null ? null : data.getStringExtra("TopActivityKey");
            if ( (resultKey != null) && resultKey.equals("KokkopayFlowComplete") ) {
                isKokkopayEnabled = getKokkopayEnabled();
                viewLoadWithKokkopayStatus();
                showKokkopayFragment();
                return;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "CANCELED");
        }

        WebFragment fragment = adapter.webFragment;
        // Masking keeps the low 16 bits, where the fragment framework keeps a request code started
        // from a fragment, so such requests still match the WebFragment constants.
        switch (0xffff & requestCode) {
            case WebFragment.REQUEST_ACTIVITY_SCANNER:
            case WebFragment.REQUEST_ACTIVITY_DRIVE_THROUGH: {
                // Scanner and drive-through results need RESULT_OK and data; the returned URL is
                // stored on the fragment and then loaded.
                if (resultCode != RESULT_OK || data == null) {
                    break;
                }
                String url = data.getStringExtra(EXTRA_MESSAGE_URL);
                fragment.mReceivedBarCodeUrl = url;
                fragment.loadUrl(fragment.mReceivedBarCodeUrl);
                break;
            }
            case WebFragment.REQUEST_ACTIVITY_FILER:
                // The pending WebView file callback receives the parsed result, which is null on
                // cancel, and is then cleared so it is answered once.
                if (null == fragment.mFilePathCallback) {
                    Log.w(TAG, "onActivityResult: `mFilePathCallback` is null");
                } else {
                    fragment.mFilePathCallback.onReceiveValue(
                            WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    fragment.mFilePathCallback = null;
                }
                break;
        }
    }

    @Override
    public void closeButtonTapped() {
        Log.d("kokkopay","close");
        // The fragment's close button returns to the web page and re-highlights selected_item.
        removeKokkopayFragment();
    }

    @Override
    public void deviceSettingTapped() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no activity handles the notification settings action, the general settings screen
        // opens instead.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intentInside = new Intent();
            intentInside.setAction(Settings.ACTION_SETTINGS);
            intentInside.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentInside);
        }
    }

    @Override
    public void termsUrlOpen() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Hands the terms URL to whatever app handles ACTION_VIEW for it.
        intent.setData(Uri.parse("https://www.card.example/kokko.html"));
        startActivity(intent);
    }

    @Override
    public void kokkopayCustomerUpdateSuccess(KokkopayCustomerUpdate res) {
        setProgressInvisible();
        // "000" is success; any other result code shows status, code and message in an error
        // dialog and stops.
        if (!res.getResult_cd().equals("000")) {
            AppUtility.showResponseErrorDialog(this, "STATUS:" + res.getStatus() + "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg());
            return;
        }

        // On success the response fields are only logged; nothing here changes the UI or storage.
        Log.d("WEB_ACTIVITY_SUCCESS_STATUS",res.getStatus());
        Log.d("WEB_ACTIVITY_SUCCESS_UPDATE_CODE",res.getResult_cd());

        Log.d("First",res.getKokkopayCustomerUpdateData().getFirst_name());
        Log.d("FirstKana",res.getKokkopayCustomerUpdateData().getFirst_name_kana());
        Log.d("Last",res.getKokkopayCustomerUpdateData().getLast_name());
        Log.d("LastKana",res.getKokkopayCustomerUpdateData().getLast_name_kana());
        Log.d("BirthDay",res.getKokkopayCustomerUpdateData().getBirthday());
    }

    @Override
    public void kokkopayCustomerUpdateFailed(KokkopayError res) {
        // The progress bar is hidden, then the error dialog is shown for every failure.
        setProgressInvisible();
        Log.d("WEB_ACTIVITY_FAILED_UPDATE_STATUS",res.getStatus());
        Log.d("WEB_ACTIVITY_FAILED_UPDATE_CODE",res.getResult_cd());

        AppUtility.showResponseErrorDialog(this, "STATUS:" + res.getStatus() + "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg());

        if(res.getResult_cd().equals("001")){
        } else if (res.getResult_cd().equals("201")){
        }
    }

    private void pushNotificationPermissionRequest() {
        // Only API 33 and later have the runtime notification permission; older versions return
        // without asking, and the result callback ignores the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                    return;
                }).launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    public void setProgressVisible() {
        // new Handler() binds to the calling thread's looper, so the change is queued there rather
        // than applied at once; callers need to be on the main thread, where views may be changed.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setProgressInvisible() {
        // Posted the same way as setProgressVisible, so a show and a hide posted in order run in
        // that order.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

}
