/*
 * A WebView that applies shared settings at creation, appends the app name and version to its user
 * agent, and decides on each load whether to send request headers. The headers live in one static
 * map set through setRequestHeader, so every instance uses the map set last. Only hosts under the
 * .shop.example suffix receive that map. destroy(Object) tears the view down in a fixed order
 * before the final WebView.destroy.
 */
package com.alrinor.komeriapl.ui.web.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.alrinor.komeriapl.util.AppUtility;
import com.alrinor.komeriapl.util.WebUtility;

import java.util.Map;

public class CustomWebView extends WebView {

    private static final String TAG = "CustomWebView";

    /**
     * Shared by all instances; null until setRequestHeader is called.
     */
    private static Map<String, String> sRequestHeader;

    public CustomWebView(Context context) {
        super(context);
        initialize();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public static void setRequestHeader(Map<String, String> header) {
        Log.d(TAG, "setRequestHeader: " +  header);
        sRequestHeader = header;
    }

    @Override
    public void loadUrl(String url) {
        // Null or empty URLs are dropped without loading anything.
        if (url == null || url.length() == 0) return;

        String host = Uri.parse(url).getHost();
        // The suffix match includes the dot: "a.shop.example" gets the headers, while
        // "shop.example" itself does not.
        if (host != null && host.endsWith(".shop.example")) {
            Log.d(TAG, "loadUrl: " +  url + " " + sRequestHeader);
            super.loadUrl(url, sRequestHeader);
        } else {
            Log.d(TAG, "loadUrl: " +  url + " no header");
            super.loadUrl(url);
        }
    }

    private void initialize() {
        if (isInEditMode()) return;

        /* WebView全般 基本設定 */
        WebUtility.setConfigures(this);

        /* ユーザーエージェント 設定 */
        WebSettings settings = this.getSettings();
        String defaultUa = settings.getUserAgentString();
        String appName = AppUtility.getAppName();
        String appVer = AppUtility.getAppVersion();
        // Example: a default agent "X" with app name "app" and version "1.0" becomes "X
        // AppName/app/AppVersion:1.0".
        String newUa = String.format("%s AppName/%s/AppVersion:%s", defaultUa, appName, appVer);
        settings.setUserAgentString(newUa);
    }

    /**
     * 内包するWebViewの後処理
     * @param context Activity または Fragment
     */
    public void destroy(Object context) {
        // Loading is stopped and both clients are cleared before the final destroy(). A context
        // that is neither an Activity nor a Fragment skips the context-menu step.
        this.stopLoading();
        this.setWebChromeClient(null);
        this.setWebViewClient(null);
        if (context instanceof Activity) {
            ((Activity) context).unregisterForContextMenu(this);
        } else if (context instanceof Fragment) {
            ((Fragment) context).unregisterForContextMenu(this);
        }
        this.destroy();
    }

}
