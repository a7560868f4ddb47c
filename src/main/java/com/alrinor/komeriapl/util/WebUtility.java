/*
 * Helpers for WebView pages. setConfigures prepares a WebView for script-driven pages, and
 * setCookieAll copies a semicolon-separated cookie string into the process-wide CookieManager.
 * getCookieByKey reads one value out of such a string. isSameUri compares two URIs while ignoring
 * query and fragment. The two cookie methods work on the same string format, and the setters share
 * only the global CookieManager.
 */
package com.alrinor.komeriapl.util;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.common.internal.Objects;

public final class WebUtility {

    private WebUtility() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void setConfigures(WebView purchaseWebView) {
        WebSettings settings = purchaseWebView.getSettings();
        settings.setSaveFormData(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setBuiltInZoomControls(true);  // Zoom
        settings.setJavaScriptEnabled(true);    // JS
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);    // DOM storage
        purchaseWebView.setVerticalScrollbarOverlay(true);
        // Third-party cookie acceptance is set per WebView, so it is applied to this instance
        // separately from its settings.
        CookieManager.getInstance().setAcceptThirdPartyCookies(purchaseWebView, true);
    }

    public static void setCookieAll(String domain, String cookies, boolean synchronous) {
        if (StringUtility.isEmpty(cookies)) {
            return;
        }
        CookieManager manager = CookieManager.getInstance();
        for (String cookie : cookies.split(";")) {
            cookie = cookie.trim();
            // Keeps only pieces that split into exactly two parts: in a=1; b; c=x=y only a=1 is
            // set, and e= is skipped too because split drops the trailing empty part.
            if (cookie.split("=").length == 2) {
                manager.setCookie(domain, cookie);
            }
        }
        if (synchronous) {
            // flush writes the cookies to persistent storage now rather than leaving it to the
            // manager's own timing.
            manager.flush();
        }
    }

    public static void setCookieAll(String domain, String cookies) {
        setCookieAll(domain, cookies, false);
    }

    public static String getCookieByKey(String cookies, String key) {
        if (TextUtils.isEmpty(cookies)) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=");
            if (pair.length == 2) {
                // Case-sensitive and returns the first match, e.g. key b in a=1; b=2 yields 2; a
                // null key throws once a two-part pair is reached.
                if (key.equals(pair[0])) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    public static boolean isSameUri(Uri a, Uri b) {
        if (a.isOpaque() != b.isOpaque()) {
            return false;
        }
        return Objects.equal(a.getScheme(), b.getScheme()) &&
                Objects.equal(a.getAuthority(), b.getAuthority()) &&
                Objects.equal(a.getHost(), b.getHost()) &&
                Objects.equal(a.getPath(), b.getPath()) &&
                a.getPort() == b.getPort();
    }

}
