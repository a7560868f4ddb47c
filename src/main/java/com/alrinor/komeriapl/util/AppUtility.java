/*
 * Static helpers that all read one Context, stored by init, so init must run before any call that
 * goes through getContext. The package name, version name and app name are looked up once and
 * cached in static fields, but an empty result is not kept and is looked up again on the next
 * call. Other helpers build alert dialogs and KokkopayCustomDialogFragment instances, and map
 * kokkopay API error codes to string resources. They also show and cancel one toast, register
 * location listeners, and resolve an app that can open a URL.
 */
package com.alrinor.komeriapl.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayCustomDialogFragment;
import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KokkopayApiEnum;

/**
 * アプリの情報を保持・取得
 */
public final class AppUtility {

    /**
     * Null until init; every helper that calls getContext throws NullPointerException before then.
     */
    private static Context sContext;
    private static String sPackageName;
    private static String sAppVer;
    private static String sAppName;
    /**
     * The last toast from showToast, kept so that hideToast can cancel it.
     */
    private static Toast sToast;

    /**
     * Ignores every callback; it only gives the no-argument setLocation and removeLocation one
     * shared instance to register and later remove.
     */
    private static final LocationListener LOCATION_LISTENER = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) { }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }
        @Override
        public void onProviderEnabled(String provider) { }
        @Override
        public void onProviderDisabled(String provider) { }
    };

    private AppUtility() {
    }

    /**
     * Must run before any other method here; a later call replaces the stored context.
     */
    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Cached after the first non-empty lookup; TextUtils.isEmpty treats both null and "" as not
     * yet loaded.
     */
    private static String getPackageName() {
        if (TextUtils.isEmpty(sPackageName)) {
            sPackageName = AppUtility.getContext().getPackageName();
        }

        return sPackageName;
    }

    /**
     * Reads the version name from the package manager. A missing package stores "", and a null or
     * empty versionName is not treated as cached, so in those cases the lookup repeats on every
     * call.
     */
    public static String getAppVersion() {
        if (TextUtils.isEmpty(sAppVer)) {
            try {
                sAppVer = AppUtility.getContext().getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                sAppVer = "";
            }
        }

        return sAppVer;
    }

    /**
     * The app name is the last dot-separated part of the package name: "a.b.c" gives "c", and a
     * name without dots is returned whole.
     */
    public static String getAppName() {
        if (TextUtils.isEmpty(sAppName)) {
            String[] ary = getPackageName().split("\\.");
            sAppName = ary.length > 0 ? ary[ary.length - 1] : "";
        }

        return sAppName;
    }

    /**
     * Pass at least one non-zero button id, because back presses and outside touches are both
     * disabled and a button is the only way to close this dialog.
     */
    public static void showDialog(Context context, int msg, int positiveId, int negativeId, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setCancelable(false);
        // An id of 0 means no such button is added, and its listener is then ignored.
        if (positiveId != 0) {
            builder.setPositiveButton(positiveId, positive);
        }
        if (negativeId != 0) {
            builder.setNegativeButton(negativeId, negative);
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * The five strings reach the dialog fragment as arguments under the keys TITLE, MESSAGE,
     * POSITIVE, NEGATIVE and CLOSE. requireActivity throws IllegalStateException if the fragment
     * is not attached.
     */
    public static void showKokkopayDialog(Fragment context, String title, String msg, String positive, String negative, String close) {
        Bundle arguments = new Bundle();
        arguments.putString("TITLE",title);
        arguments.putString("MESSAGE", msg);
        arguments.putString("POSITIVE",positive);
        arguments.putString("NEGATIVE",negative);
        arguments.putString("CLOSE", close);

        KokkopayCustomDialogFragment kokkopayCustomDialogFragment = new KokkopayCustomDialogFragment();
        kokkopayCustomDialogFragment.setArguments(arguments);
        kokkopayCustomDialogFragment.show(context.requireActivity().getSupportFragmentManager(), "kokkopay_custom_dialog");
    }

    /**
     * Picks a string resource from the API kind and the server error code. The same code can map
     * differently per API: "302" gives kokkopay_error_time_check for REGIST but
     * kokkopay_error_card_invalid for UPDATE. A code with no case falls back to the
     * server-supplied message.
     */
    public static void showKokkopayErrorDialog(Fragment context, KokkopayApiEnum apiCode, String errorCode, String message) {
        String kokkopayError = "";
        // Switching on a null apiCode, or on a null errorCode in the inner switches, throws
        // NullPointerException.
        switch (apiCode) {
            case REGIST:
                switch(errorCode){
                    case "100":
                    case "201":
                    case "202":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_input_invalid);
                        break;
                    // For REGIST, "304" gives kokkopay_error_phone_number_double, while an
                    // unlisted code such as "500" leaves kokkopayError empty and triggers the
                    // fallback below.
                    case "303":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_card_invalid);
                        break;
                    case "304":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_phone_number_double);
                        break;
                    case "401":
                    case "999":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_reboot);
                        break;
                    case "301":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_age_check);
                        break;
                    case "302":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_time_check);
                        break;
                }
                break;
            case UPDATE:
                switch(errorCode){
                    case "001":
                    case "100":
                    case "201":
                    case "202":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_input_invalid);
                        break;
                    case "301":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_age_check);
                        break;
                    case "302":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_card_invalid);
                        break;
                    case "401":
                    case "999":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_reboot);
                        break;
                }
                break;
            // Here "100" maps to kokkopay_error_reboot, unlike REGIST and UPDATE, where it maps to
            // kokkopay_error_input_invalid.
            case SMS_SEND:
                switch(errorCode){
                    case "100":
                    case "401":
                    case "999":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_reboot);
                        break;
                    case "301":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_phone_number_send_limit);
                        break;
                    case "302":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_phone_number_double_2);
                        break;
                    case "500":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_phone_number_send_failed);
                        break;
                }
                break;
            case SMS_AUTH:
                switch(errorCode){
                    case "100":
                    case "201":
                    case "401":
                    case "999":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_reboot);
                        break;
                    case "301":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_auth_code_limit);
                        break;
                    case "302":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_auth_code_invalid);
                        break;
                }
                break;
            case CARD:
                switch(errorCode){
                    case "202":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_input_invalid);
                        break;
                    case "001":
                    case "100":
                    case "201":
                    case "401":
                    case "999":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_reboot);
                        break;
                    case "301":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_card_invalid);
                        break;
                }
                break;

            case BARCODE:
                switch(errorCode){
                    case "100":
                    case "201":
                    case "202":
                    case "401":
                    case "999":
                    case "001":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_reboot);
                        break;
                    case "304":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_card_invalid_cash);
                        break;
                    case "303":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_credit_card_invalid);
                        break;
                    case "302":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_card_canceled_attention);
                        break;
                    case "301":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_card_canceled);


                        break;
                }
                break;
            // BALANCE, TRANSFER_CODECHECK and JOBINFO map only to kokkopay_error_reboot; any other
            // code for them shows the server message.
            case BALANCE:
                switch(errorCode){
                    case "100":
                    case "201":
                    case "401":
                    case "999":
                    case "001":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_reboot);
                        break;
                }
                break;
            case TRANSFER:
                switch(errorCode){
                    case "100":
                    case "401":
                    case "999":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_reboot);
                        break;
                    case "201":
                    case "202":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_card_invalid);
                        break;
                    case "301":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_time_check_2);
                        break;
                }
                break;
            case TRANSFER_CODECHECK:
                switch(errorCode){
                    case "100":
                    case "201":
                    case "401":
                    case "301":
                    case "999":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_reboot);
                        break;
                }
                break;
            case HISTORY:
                switch(errorCode){
                    case "100":
                    case "201":
                    case "401":
                    case "999":
                    case "001":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_reboot);
                        break;
                    case "202":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_no_use_history);
                        break;
                }
                break;
            case LEAVE:
                switch(errorCode){
                    case "100":
                    case "201":
                    case "401":
                    case "999":
                    case "001":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_reboot);
                        break;
                    case "301":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_already_withdrawal);
                        break;
                }
                break;
            case JOBINFO:
                switch(errorCode){
                    case "100":
                    case "401":
                    case "999":
                        kokkopayError = AppUtility.getContext().getResources().getString(R.string.kokkopay_error_reboot);
                        break;
                }
                break;
        }

        // Empty means no case matched, so the caller's message is passed on as is, even when that
        // message is null.
        if(kokkopayError.equals("")){
            kokkopayError = message;
        }

        // The title and the positive and negative labels are passed empty; only MESSAGE and CLOSE
        // carry text.
        Bundle arguments = new Bundle();
        arguments.putString("TITLE","");
        arguments.putString("MESSAGE", kokkopayError);
        arguments.putString("POSITIVE","");
        arguments.putString("NEGATIVE","");
        arguments.putString("CLOSE","閉じる");

        KokkopayCustomDialogFragment kokkopayCustomDialogFragment = new KokkopayCustomDialogFragment();
        kokkopayCustomDialogFragment.setArguments(arguments);
        // Uses the same fragment tag as showKokkopayDialog.
        kokkopayCustomDialogFragment.show(context.requireActivity().getSupportFragmentManager(), "kokkopay_custom_dialog");
    }

    /**
     * A single negative button with a null listener, which just dismisses the dialog; back presses
     * and outside touches are disabled.
     */
    public static void showResponseErrorDialog(Context context, String errorMessage){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(errorMessage);
        builder.setCancelable(false);
        builder.setNegativeButton("閉じる", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * The new toast replaces the stored reference without cancelling an earlier one, so hideToast
     * can cancel only the most recent toast.
     */
    public static void showToast(int msg) {
        Context context = getContext();
        sToast = Toast.makeText(context, context.getString(msg), Toast.LENGTH_SHORT);
        sToast.show();
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    public static void hideToast(){
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }

    /**
     * Checked against the stored context from init.
     */
    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasSystemFeature(String feature) {
        return getContext().getPackageManager().hasSystemFeature(feature);
    }

    /**
     * Returns silently without ACCESS_FINE_LOCATION; otherwise it registers the shared no-op
     * listener with both the GPS and network providers.
     */
    public static void setLocation() {
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) return;

        /* GPS情報更新通知リクエスト */
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // Minimum interval 1000 ms and minimum distance 1 m. This overload delivers callbacks on
        // the calling thread's Looper, so call it from a thread that has one, such as the main
        // thread.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, LOCATION_LISTENER);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, LOCATION_LISTENER);
    }

    /**
     * The same registration for a caller's listener; pass that same instance to
     * removeLocation(LocationListener) to stop the updates.
     */
    public static void setLocation(LocationListener locationListener) {
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) return;

        /* GPS情報更新通知リクエスト */
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, locationListener);
    }

    /**
     * Skipped without ACCESS_FINE_LOCATION, matching the check in setLocation.
     */
    public static void removeLocation(LocationListener locationListener) {
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) return;

        /* GPS情報更新通知リクエスト解除 */
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Removes only the shared listener added by setLocation().
     */
    public static void removeLocation() {
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) return;

        /* GPS情報更新通知リクエスト解除 */
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(LOCATION_LISTENER);
    }

    /* URLと紐付くインテント 発行
     * @param url  [ String ] URL文字列
     * @return       [ Intent ] URLに紐付くアプリのインテント
     */
    public static Intent getAppIntent(String url) {
        // Returns null when no app resolves for the URL, so callers must check the result before
        // starting it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!isEnableApp(intent)) {
            return null;
        }
        return intent;
    }

    /* 対応アプリがあるかを判定
     * @param  [ Intent ] 起動アプリの定義を含むインテント
     * @return  [ Boolean ]
     */
    private static boolean isEnableApp(Intent intent) {
        // A resolved component equal to the fallback component named below counts as no app.
        ComponentName cf = intent.resolveActivity(getContext().getPackageManager());
        ComponentName fallback = ComponentName.unflattenFromString("com.android.fallback/.Fallback");
        return cf != null && !cf.equals(fallback);
    }

}
