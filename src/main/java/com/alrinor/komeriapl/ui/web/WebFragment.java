/*
 * Hosts the app's web content in a CustomWebView and links it to native features. The host
 * activity must supply the decor view used for full-screen video, and it may also be told each
 * page URL so it can update its bottom navigation. Link clicks are routed by scheme. Web pages
 * load in place, some links and non-web schemes open in other apps, and the app's own scheme
 * starts the barcode screen or refreshes cookies. Page URLs are mirrored into the activity-scoped
 * WebViewModel, which also saves cookies, and WebView history goes into a static bundle on pause
 * so a new instance can restore it.
 */
package com.alrinor.komeriapl.ui.web;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.common.internal.Objects;
import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.WebRepository;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.ui.barcode.BarCodeActivity;
import com.alrinor.komeriapl.ui.barcode.InputCodeFragment;
import com.alrinor.komeriapl.ui.barcode.ScannerFragment;
import com.alrinor.komeriapl.ui.web.view.CustomWebView;
import com.alrinor.komeriapl.util.AppUtility;
import com.alrinor.komeriapl.util.StringUtility;

public class WebFragment extends Fragment {

    public final static String TAG = "WebFragment";

    // Request codes for OnActivityForResult
    static final int REQUEST_ACTIVITY_SCANNER = 0x101;
    static final int REQUEST_ACTIVITY_DRIVE_THROUGH = REQUEST_ACTIVITY_SCANNER + 1;
    /**
     * The file picker code sits far from the two scanner codes, so the three kinds of result the
     * activity receives stay distinct.
     */
    static final int REQUEST_ACTIVITY_FILER = REQUEST_ACTIVITY_SCANNER + 0x1000;

    /**
     * Shared by all instances: onPause writes the WebView state here, and initializeWebView falls
     * back to it when no saved state is passed, so a recreated fragment reopens the last history.
     */
    private static Bundle sSavedInstanceState = null;

    /**
     * Time of the last back press that showed the close toast; a second press within 2000 ms lets
     * goBack return false.
     */
    private long mBackButtonTime = 0;
    /**
     * Back presses since the last finished page load; goBack subtracts it from the current index
     * so that presses made before a load completes look up older and older history entries.
     */
    private int mBackStackCount = 0;
    /**
     * URL of a scanned barcode page whose title is still awaited; onReceivedTitle stores the next
     * received title for it and then clears it.
     */
    public String mReceivedBarCodeUrl;

    // for full screen
    private int mOriginalSystemUiVisibility;
    private View mVideoScreenView;
    /**
     * Non-null only while a video is shown full screen; isFullScreen depends on this field alone.
     */
    private WebChromeClient.CustomViewCallback mVideoCallback;

    private CustomWebView mWebView;
    private WebViewModel mViewModel;

    SharedPreferences prefs = AppUtility.getContext().getSharedPreferences("ALRINOR_MG",Context.MODE_PRIVATE);

    private OnFragmentInteractionListener mListener;
    private OnChangeBottomNavigationViewListener bottomListener;
    /**
     * Must be implemented by the host activity, which supplies the container that the full-screen
     * video view is added to.
     */
    public interface OnFragmentInteractionListener {
        FrameLayout getDecorView();
    }

    public interface OnChangeBottomNavigationViewListener {
        void chgBottomNavigationView(String url);
    }

    /**
     * The arguments may carry a start URL under "lUrl", which getUrlFromArguments reads only once.
     */
    static WebFragment newInstance(Bundle args) {
        WebFragment instance = new WebFragment();
        instance.setArguments(args);
        return instance;
    }

    /**
     * Pending callback for a file chooser opened by the page; it is answered with null before a
     * newer chooser request replaces it.
     */
    public ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Throws a RuntimeException if the activity lacks OnFragmentInteractionListener, since full
     * screen needs it; the bottom navigation listener is optional.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

        if (context instanceof OnChangeBottomNavigationViewListener) {
            bottomListener = (OnChangeBottomNavigationViewListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Retaining the instance keeps fields such as the ViewModel and the back-press counters
        // across configuration changes, while mWebView is taken again from each newly inflated
        // layout.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_web, container, false);

        mWebView = view.findViewById(R.id.web_view);
        initializeWebView(savedInstanceState);

        return view;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        mWebView.onResume();

        AppUtility.setLocation();
    }

    /**
     * Saves history into the shared static bundle and flushes cookies with saveCookie(null), so
     * both persist while paused; location updates stop here and restart in onResume.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        mWebView.onPause();
        if (sSavedInstanceState == null) sSavedInstanceState = new Bundle();
        mWebView.saveState(sSavedInstanceState);
        mViewModel.saveCookie(null);

        AppUtility.removeLocation();

    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        // Leaving full screen before the fragment stops restores the system UI and returns the
        // video view through its callback.
        if (isFullScreen()) finishFullScreen();
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy(this);
            mWebView = null;
        }
    }


    /**
     * Needs mWebView to be set already; the ViewModel is scoped to the activity, so other
     * fragments of that activity get the same instance.
     */
    private void initializeWebView(@Nullable Bundle savedInstanceState) {
        mViewModel = ViewModelProviders.of(getActivity()).get(WebViewModel.class);
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        // Exposes the WebRepository singleton to page JavaScript under the name "Android".
        mWebView.addJavascriptInterface(WebRepository.getInstance(ApiHelper.getAlrinorApi("https://203.0.113.10/Smt/")), "Android");

        mWebView.getSettings().setGeolocationEnabled(true);
        String filesDir = AppUtility.getContext().getFilesDir().getPath();
        mWebView.getSettings().setGeolocationDatabasePath(filesDir);


        // The argument URL is read before history is restored and loaded afterwards, so an
        // explicit URL wins over the restored page.
        String url = getUrlFromArguments(getArguments());
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else if (sSavedInstanceState != null) {
            mWebView.restoreState(sSavedInstanceState);
        }

        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        } else if (savedInstanceState == null && sSavedInstanceState == null) {
            // 初回起動



            if(!StringUtility.isEmpty(mViewModel.getProvMyStoreCode())) {
                // First launch with a provisional store code: the start page gets the code and a
                // first-visit flag, plus the member number if one is stored, and each value is
                // deleted after the load so it is sent once. For example, code 123 and member 45
                // give ?PROV_MYSTORE_CD=123&APP_MYSTORE_FIRST=1&APL_MEM_NO=45.
                String urlSt = "https://www.shop.example/shop/apptop.aspx?PROV_MYSTORE_CD=" + mViewModel.getProvMyStoreCode()+ "&APP_MYSTORE_FIRST=1";
                if(!StringUtility.isEmpty(mViewModel.getCOMAPPNO())){
                    urlSt = urlSt + "&APL_MEM_NO=" + mViewModel.getCOMAPPNO();
                    Log.d(TAG,"urlSt"+urlSt);
                    loadUrl(urlSt);
                    mViewModel.deleteProvMyStroreCode();
                    mViewModel.deleteCOMAPPNO();
                } else {
                    loadUrl(urlSt);
                    mViewModel.deleteProvMyStroreCode();
                }
            }else {
                loadUrl("https://www.shop.example/shop/apptop.aspx");
            }
        }
    }

    /**
     * Returns true when the press was consumed (leaving full screen, going back in the browser, or
     * showing the close toast) and false when the activity should handle it itself.
     */
    boolean goBack() {
        mReceivedBarCodeUrl = null; // キャンセル
        if (mWebView == null) {
            return false;
        }
        if (isFullScreen()) {
            Log.d(TAG, "Back button pressed: finish full screen");
            finishFullScreen();
            return true;
        }

        // Get the url that were backed
        WebBackForwardList history = mWebView.copyBackForwardList();
        // With current index 3, the first press gives count 1 and position 2; a second press
        // before any page finishes gives count 2 and position 1, which matches where the WebView
        // will land.
        int posHistory = history.getCurrentIndex() - ++mBackStackCount;
        if (posHistory >= 0) {
            Log.d(TAG, "Back button pressed: browser back");
            final String backStackUrl = history.getItemAtIndex(posHistory).getUrl();
            mViewModel.setUri(backStackUrl);

            mWebView.goBack();
            return true;
        } else { // postHistory < 0
            // No history left: the first press only warns, and a second press within 2000 ms falls
            // through to return false.
            final long pushButtonTime = System.currentTimeMillis();
            if (pushButtonTime - mBackButtonTime > 2000) {
                Log.d(TAG, "Back button pressed: app pre-close");
                AppUtility.showToast(R.string.toast_app_close_message);
                mBackButtonTime = pushButtonTime;
                return true;
            } else {
                AppUtility.hideToast();
            }
        }
        return false; // back app
    }

    /**
     * Ignores empty URLs and calls made before initializeWebView has created the ViewModel; the
     * URL is recorded in the ViewModel before the WebView starts loading it.
     */
    void loadUrl(String url) {
        if (url == null || url.length() == 0) return;
        if (mViewModel == null) return;
        mViewModel.setUri(url);

        mWebView.loadUrl(url);
    }

    private void loadNative(String scheme) {
        Log.i(TAG, "Load native scheme: " + scheme);
        if (scheme == null) {
            Log.w(TAG, "loadNative received null host");
            return;
        }
        // Maps an app-scheme host to the barcode screen's target fragment, scan type and request
        // code; "update_cart" only saves the site cookie, and unknown hosts are logged and
        // ignored.
        Intent intent = new Intent(getContext(), BarCodeActivity.class);
        int request = 0;
        final String scanType;
        final String tag;
        switch (scheme) {
            case "barCodeScan":
            case "qrCodeScan":
                tag = ScannerFragment.TAG;
                request = REQUEST_ACTIVITY_SCANNER;
                scanType = "ALL";
                break;
            case "driveThrough":
            case "driveThroughInput":
                tag = scheme.equals("driveThrough") ? ScannerFragment.TAG : InputCodeFragment.TAG;
                request = REQUEST_ACTIVITY_DRIVE_THROUGH;
                scanType = "BARCODE";
                break;
            case "update_cart": // Update cookie
                mViewModel.saveCookie("https://www.shop.example");
                return;
            default:
                Log.w(TAG, "loadNative received unknown host: " + scheme);
                return;
        }
        intent.putExtra("scanType", scanType);
        intent.putExtra("targetFragment", tag);
        // Started from the activity, so the result arrives in the activity's onActivityResult with
        // these request codes rather than in this fragment.
        getActivity().startActivityForResult(intent, request);
    }

    /**
     * Consumes the "lUrl" argument by clearing it, so a later view recreation from the same
     * arguments does not load it again.
     */
    private String getUrlFromArguments(Bundle arg) {
        if (arg != null) {
            String url = arg.getString("lUrl", null);
            arg.putString("lUrl", null);
            return url;
        }
        return null;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
        mWebView.restoreState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }

    private final WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // Play Store web links are rewritten to the market scheme, so they fall into the
            // non-web branch below and open through an app intent.
            url = url.replaceFirst("^https://play\\.google\\.com/store/apps/details\\?id=", "market://details?id=");
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();

            if (Objects.equal(scheme, "http") || Objects.equal(scheme, "https")) {
                // 別アプリで実行させるURL共通処理
                String[] path = url.split("/");
                String document = path[path.length-1];
                // PDF documents, judged by the last path segment, and a few fixed link hosts go to
                // another app; every other web URL loads in this WebView.
                if(document.toLowerCase().contains(".pdf") || url.contains("my.card.example") || url.contains("line.me/R/") || url.contains("goo.gl")) {
                    Intent intent = AppUtility.getAppIntent(url);
                    if (intent != null) getActivity().startActivity(intent);
                } else {
                    loadUrl(url);
                    // Returning false lets the WebView carry on with the navigation itself.
                    return false;
                }
            } else if (Objects.equal(scheme, "komeriapl")) { // App native mode
                loadNative(uri.getHost());
            } else { // Not native scheme, eg: tel:, sms:
                Log.i(TAG, "Run default application: " + url);
                Intent intent = AppUtility.getAppIntent(url);
                if (intent != null) getActivity().startActivity(intent);
            }
            // Returning true stops the WebView from loading the URL in every case that went to
            // another app or to native code.
            return true;
        }

        //根据当前页面URL设置底部
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            bottomListener.chgBottomNavigationView(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A finished load ends a run of back presses, so the next goBack counts from the
            // current entry again.
            mBackStackCount = 0;

            mViewModel.setUri(url);
            // Saves the cookie for whichever site the finished page belongs to.
            mViewModel.saveCookie(url);
        }
    };

    private final WebChromeClient mWebChromeClient = new WebChromeClient() {
        // Inflated on first request and reused afterwards.
        private View mVideoProgressView;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            startFullScreen(view, callback);
        }

        @Override
        public void onHideCustomView() {
            finishFullScreen();
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (mVideoProgressView == null) {
                mVideoProgressView = View.inflate(AppUtility.getContext(), R.layout.progress_bar, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants geolocation only to https origins on the two app hosts, and does not remember
            // the grant because retain is false.
            callback.invoke(origin, isAppOrigin(origin), false);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Double check that we don't have any existing callbacks
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            // A chooser that is still pending gets null, so the page's earlier request completes
            // before the new callback takes its place.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("vnd.android.cursor.dir/image");
            getActivity().startActivityForResult(intent, REQUEST_ACTIVITY_FILER);
            // Returning true means the app now owns the callback and must answer it when the image
            // pick result arrives.
            return true;
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            if (mReceivedBarCodeUrl != null) {
                mViewModel.updateHistoryTitle(title, mReceivedBarCodeUrl);
                mReceivedBarCodeUrl = null;
            }
        }
    };

    /**
     * When already full screen, the new view is dismissed at once through its callback and the
     * current one stays. Otherwise the video covers the decor view, the system bars are hidden in
     * sticky immersive mode, the WebView is hidden, and the previous system UI flags are kept for
     * finishFullScreen.
     */
    private void startFullScreen(View view, WebChromeClient.CustomViewCallback callback) {
        if (isFullScreen()) {
            Log.w(TAG, "startFullScreen: App is now full screen mode");
            callback.onCustomViewHidden();
            return;
        }
        FrameLayout decorView = mListener.getDecorView();
        mVideoScreenView = view;
        mOriginalSystemUiVisibility = decorView.getSystemUiVisibility();
        mVideoCallback = callback;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        decorView.addView(mVideoScreenView, params);

        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        mWebView.setVisibility(View.GONE);
    }

    /**
     * Undoes startFullScreen and then tells the page the custom view is gone; clearing
     * mVideoCallback at the end is what ends the full-screen state.
     */
    private void finishFullScreen() {
        if (!isFullScreen()) {
            Log.w(TAG, "finishFullScreen: App is not full screen mode");
            return;
        }
        FrameLayout decorView = mListener.getDecorView();
        decorView.removeView(mVideoScreenView);
        decorView.setSystemUiVisibility(mOriginalSystemUiVisibility);
        mWebView.setVisibility(View.VISIBLE);
        mVideoCallback.onCustomViewHidden();

        mVideoScreenView = null;
        mVideoCallback = null;
    }

    private boolean isFullScreen() {
        return mVideoCallback != null;
    }

    /**
     * A null origin gives false; otherwise both the scheme and the host must match.
     */
    private boolean isAppOrigin(String origin) {
        if (origin == null) return false;
        Uri uri = Uri.parse(origin);
        String host = uri.getHost();
        return "https".equals(uri.getScheme())
                && ("www.shop.example".equals(host) || "my.card.example".equals(host));
    }


}
