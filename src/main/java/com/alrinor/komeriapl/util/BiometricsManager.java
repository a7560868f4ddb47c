/*
 * Wires the kokkopay button of a WebActivity to a biometric prompt, but only when the device
 * reports strong biometrics as usable. checkBiometricSetting tests that and calls doneBiometric,
 * which builds the prompt and its callback and sets the button's click listener. The prompt
 * appears only when the button is tapped. A successful authentication opens the kokkopay fragment
 * on the same activity, while errors and rejected attempts are only logged.
 */
package com.alrinor.komeriapl.util;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.ui.web.WebActivity;

import java.util.concurrent.Executor;

public class BiometricsManager {

    public static final String LOG = "BIOMETRIC_LOG";

    public static void checkBiometricSetting(Activity activity) {

        BiometricManager biometricManager = BiometricManager.from(activity);
        // Any other result leaves the button's existing listener untouched.
        if (biometricManager.canAuthenticate(BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
            doneBiometric(activity);
        }

    }

    public static void doneBiometric(Activity activity) {

        // The cast throws ClassCastException for any other Activity type.
        WebActivity webActivity = (WebActivity) activity;

        //BiometricPrompt 成功・失敗の結果受け取り用（コールバック）
        Executor executor = ContextCompat.getMainExecutor(webActivity);
        // Callbacks run on the main executor, so showKokkopayFragment is called on the UI thread.
        BiometricPrompt biometricPrompt = new BiometricPrompt(webActivity, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {

                super.onAuthenticationError(errorCode, errString);

                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    Log.d(LOG, "canceled");
                } else {
                    Log.d(LOG, "otherError");
                }

            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {

                super.onAuthenticationSucceeded(result);
                Log.d(LOG, "success");

                webActivity.showKokkopayFragment();

            }

            @Override
            public void onAuthenticationFailed() {

                super.onAuthenticationFailed();
                Log.d(LOG, "biometricFailed");

            }

        });

        //生体認証のアプリ内での指定
        BiometricPrompt.PromptInfo promptInfo;
        // From API 30 the authenticator flags allow strong biometrics or the device PIN, pattern
        // or password; earlier versions use the older device-credential flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //API30以上の場合
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("生体認証ログイン")
                    .setSubtitle("生体認証情報を利用してログインします")
                    .setAllowedAuthenticators(BIOMETRIC_STRONG | DEVICE_CREDENTIAL)
                    .build();
        } else {
            //API30未満の場合、バイオメトリック以外の認証を許可
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("生体認証ログイン")
                    .setSubtitle("生体認証情報を利用してログインします")
                    .setDeviceCredentialAllowed(true)
                    .build();
        }

        ImageButton kokkopay = webActivity.findViewById(R.id.kokkopay_button);
        // Each tap starts a new authentication with the same prompt and prompt info.
        kokkopay.setOnClickListener(view -> biometricPrompt.authenticate(promptInfo));
    }
}
