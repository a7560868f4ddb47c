package com.alrinor.komeriapl.kokkopay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.BarCodeRepository;
import com.alrinor.komeriapl.data.KokkopayCustomerBalanceRepository;
import com.alrinor.komeriapl.data.KokkopayCustomerBarcodeRepository;
import com.alrinor.komeriapl.data.KokkopayCustomerCardRepository;
import com.alrinor.komeriapl.data.KokkopayCustomerHistoryRepository;
import com.alrinor.komeriapl.data.KokkopayCustomerLeaveRepository;
import com.alrinor.komeriapl.data.KokkopayCustomerUpdateRepository;
import com.alrinor.komeriapl.data.KokkopayJobinfoRepository;
import com.alrinor.komeriapl.data.SearchFromZipRepository;
import com.alrinor.komeriapl.data.StoreRepository;
import com.alrinor.komeriapl.data.WebRepository;
import com.alrinor.komeriapl.data.local.AppDatabase;
import com.alrinor.komeriapl.start.AppDriver;
import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KBNavBaseFragment;
import com.alrinor.komeriapl.ui.web.WebActivity;
import com.alrinor.komeriapl.ui.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.LooperMode(org.robolectric.annotation.LooperMode.Mode.PAUSED)
@Config(shadows = {AppDriver.WebViewShadow.class})
public class KBPaymentTest {

    private AppDriver driver;
    private WebActivity web;

    private void open(String device, String authKey, String customerNo) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("android.support.AppLaunchChecker", 0).edit()
                .putBoolean("startedFromLauncher", true).commit();
        app.getSharedPreferences("ALRINOR_MG", 0).edit().putString("APPVER", "5.0.9").putString("Cookies", "")
                .putString("APPKEY", device).putString("KOKKOPAY_AUTH_KEY", authKey)
                .putString("KOKKOPAY_CUSTOMER_NUMBER", customerNo).commit();
        shadowOf(app.getSystemService(android.hardware.biometrics.BiometricManager.class)).setCanAuthenticate(false);
        driver = new AppDriver();
        web = (WebActivity) driver.launch();
        web.findViewById(R.id.kokkopay_button).performClick();
        driver.follow();
    }

    private NavHostFragment host() {
        for (Fragment f : web.getSupportFragmentManager().getFragments()) {
            if (f instanceof KBNavBaseFragment) {
                return (NavHostFragment) f.getChildFragmentManager().findFragmentById(R.id.nav_host_fragment_kokkopay_barcode);
            }
        }
        throw new AssertionError("no page 1");
    }

    private Fragment screen() {
        return host().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private <T extends View> T view(int id) {
        return screen().requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void barcodeScreen() {
        open("seed-device-0001", "seed-auth-key-0001", "5100000001");
        System.out.println("DIAG " + web.isKokkopayEnabled + " " + ((androidx.viewpager2.widget.ViewPager2) web.findViewById(R.id.viewPager2)).getCurrentItem() + " " + web.getSupportFragmentManager().getFragments() + " " + driver.current());
        System.out.println("SCREEN " + screen() + " " + AppDriver.visibleTexts(screen().requireView()));
        System.out.println("DEST " + host().getNavController().getCurrentDestination());
        driver.follow(Duration.ofMinutes(5));
        System.out.println("SCREEN " + AppDriver.visibleTexts(screen().requireView()));
    }
}
