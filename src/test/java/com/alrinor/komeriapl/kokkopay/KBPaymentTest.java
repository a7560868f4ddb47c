/*
 * Robolectric tests walk the Kokkopay screens on page 1 of WebActivity's ViewPager2, which
 * KBNavBaseFragment hosts as a navigation graph. launch seeds the preferences of a returning
 * customer, then AppDriver starts WebActivity and follows started activities and pending work.
 * Helpers find the current destination and its views through the NavHostFragment, drive the custom
 * dialog by tag, decode the drawn barcode with ZXing, and call the server's JSON endpoints
 * directly to register, inspect, change and remove customers. Tests that change server state
 * restore it or remove their customer in finally blocks.
 */
package com.alrinor.komeriapl.kokkopay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.biometrics.BiometricManager;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.start.AppDriver;
import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KBNavBaseFragment;
import com.alrinor.komeriapl.ui.kokkopay.topbanner.TopBannerActivity;
import com.alrinor.komeriapl.ui.web.WebActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.IntFunction;

/**
 * The Kokkopay payment screens (page 1 of WebActivity) against the stand-in, from the
 * app's start with a registered customer: the seeded card payer 5100000001 (its payment method is
 * set back when a test changes it), or one a test registers through the stand-in's HTTP API when
 * it changes more (card, profile, withdrawal) and leaves again at its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppDriver.WebViewShadow.class})
public class KBPaymentTest {

    // {device, auth key, customer no} of a customer the server is seeded with; its screens show
    // the linked card's customer number 1000000001, and the barcode carries that number or
    // 5100000001 depending on the payment method.
    private static final String[] CARD_PAYER = {"seed-device-0001", "seed-auth-key-0001", "5100000001"};
    // JSON members without braces, spliced after payment_kbn into register's provisional body; the
    // transfer test reuses the birthday 19800115, and customerInfoUpdate expects nosakumotu_cd 111
    // back on the form as 水稲.
    private static final String FARMER = "\"last_name\":\"新潟\",\"first_name\":\"次郎\",\"last_name_kana\":\"ニイガタ\","
            + "\"first_name_kana\":\"ジロウ\",\"birthday\":\"19800115\",\"sex\":\"1\",\"zip_cd\":\"9500086\","
            + "\"address1\":\"新潟県新潟市中央区花園\",\"address2\":\"１－２－３\",\"address1_kana\":\"ニイガタケンニイガタシチュウオウクハナゾノ\","
            + "\"job_category_cd\":\"01\",\"business_category_cd\":\"11\",\"management_kbn\":\"2\",\"nosakumotu_cd\":\"111\",\"nogyo_kibo_cd\":\"2\"";

    // Replaced on every launch, so a test that launched twice would drive only the newer activity.
    private AppDriver driver;
    private WebActivity web;

    /** A returning launch of a registered customer {device, auth key, customer no} to WebActivity. */
    private void launch(String[] customer, boolean biometric) {
        Context app = RuntimeEnvironment.getApplication();
        // Writes AppLaunchChecker's own preference directly so the launch counts as a returning
        // one.
        app.getSharedPreferences("android.support.AppLaunchChecker", 0).edit()
                .putBoolean("startedFromLauncher", true).commit();
        // Empty Cookies keeps the launch off the shop-cookie path and APPVER 5.0.9 off the update
        // dialog, while the three Kokkopay keys name the customer page 1 asks about.
        app.getSharedPreferences("ALRINOR_MG", 0).edit().putString("APPVER", "5.0.9").putString("Cookies", "")
                .putString("APPKEY", customer[0]).putString("KOKKOPAY_AUTH_KEY", customer[1])
                .putString("KOKKOPAY_CUSTOMER_NUMBER", customer[2]).commit();
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(biometric);
        // The driver is made only after the preferences and the biometric answer are set, because
        // the launch reads them.
        driver = new AppDriver();
        web = (WebActivity) driver.launch();
    }

    /** Launches without a biometric enrolled and taps the Kokkopay button: page 1 opens. */
    private void open(String[] customer) {
        launch(customer, false);
        // Without a biometric the tap opens page 1 directly; follow lets its barcode request
        // finish.
        web.findViewById(R.id.kokkopay_button).performClick();
        driver.follow();
    }

    private int page() {
        // Page 0 is the web content and page 1 the Kokkopay graph.
        return ((ViewPager2) web.findViewById(R.id.viewPager2)).getCurrentItem();
    }

    private NavHostFragment host() {
        // Page 1's fragment is looked up among the activity's fragments, so this throws
        // AssertionError if the Kokkopay button never opened it.
        for (Fragment f : web.getSupportFragmentManager().getFragments()) {
            if (f instanceof KBNavBaseFragment) {
                return (NavHostFragment) f.getChildFragmentManager().findFragmentById(R.id.nav_host_fragment_kokkopay_barcode);
            }
        }
        throw new AssertionError("page 1 was never created");
    }

    private int dest() {
        // Compared with destination ids such as R.id.kokkopay_fragment to tell which screen the
        // graph shows.
        return host().getNavController().getCurrentDestination().getId();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The primary navigation fragment of the host's child manager is the screen on top;
        // requireView throws once its view is gone, an unknown id gives null, and a wrong T fails
        // with ClassCastException at the caller.
        return (T) host().getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        // Every click is followed so replies, navigation and dialogs settle before the next
        // assertion.
        view(id).performClick();
        driver.follow();
    }

    /** A view of the screen on top of TopBannerActivity's graph, and that screen's id. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T topView(TopBannerActivity top, int id) {
        // Same lookup as view, on TopBannerActivity's own navigation host.
        Fragment host = top.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_top_banner);
        return (T) host.getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(id);
    }

    private static int topDest(TopBannerActivity top) {
        Fragment host = top.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_top_banner);
        return ((NavHostFragment) host).getNavController().getCurrentDestination().getId();
    }

    /** The KokkopayCustomDialogFragment on screen, or null. */
    private AlertDialog dialog() {
        // Null when no dialog with this tag is added; a dismissed KokkopayCustomDialogFragment is
        // removed, so the result turns null again.
        DialogFragment f = (DialogFragment) web.getSupportFragmentManager().findFragmentByTag("kokkopay_custom_dialog");
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    private String dialogMessage() {
        // android.R.id.message is the AlertDialog's message view.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void press(int button) {
        // BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL are the POSITIVE, NEGATIVE and CLOSE
        // labels of KokkopayCustomDialogFragment.
        dialog().getButton(button).performClick();
        driver.follow();
    }

    /** Taps the button while the path answers 502 with an HTML page; the error dialog's message. */
    private String failing(String path, int button) {
        // The click and its follow run inside withGatewayError, so every request to path during
        // them gets the 502 page; the dialog is read afterwards.
        AppDriver.server().withGatewayError(path, () -> click(button));
        return dialogMessage();
    }

    private void birthday(String yyyyMMdd) {
        birthday(yyyyMMdd, this::view);
    }

    // Shared by page 1's forms and TopBannerActivity's, which differ only in how a view is found.
    private static void birthday(String yyyyMMdd, IntFunction<View> view) {
        // Each row is {spinner id, start, end} into yyyyMMdd: "19800115" gives year "1980", month
        // "01" and day "15".
        for (int[] part : new int[][]{{R.id.birthday_edit_year, 0, 4}, {R.id.birthday_edit_month, 4, 6}, {R.id.birthday_edit_day, 6, 8}}) {
            Spinner s = (Spinner) view.apply(part[0]);
            // Items are compared as equal strings, so the month and day entries must be
            // zero-padded; with no match the spinner keeps its selection.
            for (int i = 0; i < s.getCount(); i++) {
                if (s.getItemAtPosition(i).equals(yyyyMMdd.substring(part[1], part[2]))) {
                    s.setSelection(i);
                }
            }
        }
    }

    /** The barcode the screen draws, decoded as a scanner at the till reads it. */
    private String scannedBarcode() throws Exception {
        // Assumes the barcode image is a BitmapDrawable; the raw bitmap is what a till scanner
        // would read.
        Bitmap b = ((BitmapDrawable) ((ImageView) view(R.id.barcode_image)).getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        // getPixels fills the array row by row with ARGB values, the layout RGBLuminanceSource
        // expects.
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // Code128Reader reads one row of bars and throws NotFoundException when no Code 128 symbol
        // can be found.
        return new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    private static JsonObject post(String path, String json) throws Exception {
        // Every endpoint sits under /kokkopay/ on the server's base URL.
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.server().url() + "/kokkopay/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Closing the output stream ends the request body before the response is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Status 400 and above is read from the error stream, so error replies with a JSON body
        // still parse.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            // A non-JSON or non-object body throws here and fails the calling test.
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A customer's data as the server holds it (customer update reference). */
    private static JsonObject reference(String[] c) throws Exception {
        // shori_mode 0 asks for the customer's current record without changing it; only the data
        // object is returned.
        return post("customer/update", "{\"device_unique_no\":\"" + c[0] + "\",\"auth_key\":\"" + c[1]
                + "\",\"customer_no\":\"" + c[2] + "\",\"shori_mode\":\"0\"}").getAsJsonObject("data");
    }

    /**
     * Registers a new customer on the stand-in as the registration screens do (SMS, provisional,
     * final): regist_kbn 1 with a profile, or 2 with an Alrinor card; pays by Aqua balance.
     */
    private static String[] register(String kbn, String fields) throws Exception {
        // nanoTime gives each registration a new device, so runs never reuse one.
        String device = "kb-test-" + System.nanoTime();
        // "090" plus eight zero-padded random digits, for example 42 becomes 09000000042.
        String tel = String.format("090%08d", new Random().nextInt(100000000));
        String dev = "{\"device_unique_no\":\"" + device + "\",";
        post("sms/send", dev + "\"tel_no\":\"" + tel + "\",\"regist_flg\":\"0\"}");
        // lastSmsCode reads the code the server sent to tel, so the test authenticates as the SMS
        // screen would.
        post("sms/auth", dev + "\"auth_cd\":\"" + AppDriver.server().lastSmsCode(tel) + "\"}");
        // shori_mode 1 registers provisionally and hands back temp_customer_no, which the final
        // shori_mode 2 step needs.
        String temp = post("register", dev + "\"shori_mode\":\"1\",\"regist_kbn\":\"" + kbn + "\",\"payment_kbn\":\"01\"," + fields + "}")
                .getAsJsonObject("data").get("temp_customer_no").getAsString();
        JsonObject data = post("register", dev + "\"shori_mode\":\"2\",\"regist_kbn\":\"" + kbn + "\",\"temp_customer_no\":\"" + temp + "\"}")
                .getAsJsonObject("data");
        // Same order as CARD_PAYER, so launch, reference and leave accept either.
        return new String[]{device, data.get("auth_key").getAsString(), data.get("customer_no").getAsString()};
    }

    /** Sets the seeded card payer's payment method on the server (02 is its seeded one). */
    private static void pay(String kbn) throws Exception {
        // update_kbn 2 changes the payment method only.
        post("customer/update", "{\"device_unique_no\":\"seed-device-0001\",\"auth_key\":\"seed-auth-key-0001\","
                + "\"shori_mode\":\"2\",\"update_kbn\":\"2\",\"payment_kbn\":\"" + kbn + "\"}");
    }

    /** The customer leaves Kokkopay, which frees the Alrinor card for other tests. */
    private static void leave(String[] c) throws Exception {
        // shori_mode 2 carries out the withdrawal; withdrawal() shows that a shori_mode 1 call for
        // a removed customer answers 301.
        post("customer/leave", "{\"device_unique_no\":\"" + c[0] + "\",\"auth_key\":\"" + c[1] + "\",\"shori_mode\":\"2\"}");
    }

    // Barcode of the card payer, countdown, refresh, card reference, close.
    @Test
    public void cardPayerBarcodeCountsDownRefreshesAndLeadsToCardReference() throws Exception {
        // The seeded customer pays by card, so the screen shows コメリカード, the card notice, and no
        // balance or terms link.
        open(CARD_PAYER);
        assertEquals(1, page());
        assertEquals(R.id.kokkopay_fragment, dest());
        assertEquals("コメリカード", text(R.id.card_title));
        assertEquals("顧客番号：1000000001", text(R.id.customer_id));
        assertEquals(View.VISIBLE, view(R.id.alrinor_jcb_attention).getVisibility());
        assertEquals(View.GONE, view(R.id.aqua_card_balance_linear).getVisibility());
        assertEquals(View.GONE, view(R.id.terms_button_view).getVisibility());
        String first = scannedBarcode();
        // Card barcode: 911, then the card customer number 1000000001, then the last four card
        // digits 1234 seen elsewhere as ****-****-****-1234.
        assertTrue(first, first.startsWith("91" + "1" + "1000000001" + "1234"));
        // The countdown starts at five minutes, so within the first seconds it reads 04:5x.
        assertTrue(text(R.id.time_limit).startsWith("04:5"));

        // follow with a Duration moves the clock past the five minutes, and the countdown shows
        // 時間切れ.
        driver.follow(Duration.ofMinutes(5));
        assertEquals("時間切れ", text(R.id.time_limit));
        click(R.id.refresh_button);
        assertTrue(text(R.id.time_limit).startsWith("04:5"));
        // A refresh starts a new countdown and a different barcode.
        assertNotEquals(first, scannedBarcode());

        // Tapping the card item opens the reference screen at once because this customer has a
        // registered card.
        click(R.id.alrinor_card_register); // the reference found the registered card
        assertEquals(R.id.kbCardInfoReferenceRegisteredFragment, dest());
        assertEquals("1000000001", text(R.id.customer_number_text));
        click(R.id.button_nav_back);
        click(R.id.kokkopay_close);
        // Closing leaves the graph and returns the pager to page 0.
        assertEquals(0, page());
    }

    // Paying by Aqua balance: the balance, terms link and device-settings button.
    @Test
    public void aquaPayerSeesBalanceTermsAndDeviceSettings() throws Exception {
        // Notifications are turned off for the app, and the device-settings button must lead to
        // its notification settings.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        try {
            // Switched to 01, Aqua balance, before the launch; finally sets it back to 02.
            pay("01");
            open(CARD_PAYER);
            assertEquals("アクアカード", text(R.id.card_title));
            assertEquals("3,000 円", text(R.id.card_balance_value));
            assertEquals(View.GONE, view(R.id.alrinor_jcb_attention).getVisibility());
            // Aqua barcode: 911, the Kokkopay customer number 5100000001, then 0000 where the card
            // digits would be.
            assertTrue(scannedBarcode().startsWith("911" + "5100000001" + "0000"));

            view(R.id.terms_button).performClick();
            // getNextStartedActivity returns started intents in order, so the terms page is
            // checked before the settings action.
            Intent terms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("https://www.card.example/kokko.html", terms.getDataString());
            view(R.id.device_setting_button).performClick();
            assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        } finally {
            pay("02");
        }
    }

    // An "001" auth error (the stored auth key is wrong); closing its dialog
    // starts the transfer, which the customer completes; back on page 1 the barcode shows again.
    @Test
    public void authErrorCloseOpensTransfer() throws Exception {
        // A new customer with a profile, so the transfer and leave change only its own data.
        String[] c = register("1", FARMER);
        try {
            // The phone number is taken from the server because the transfer form must match it.
            String tel = reference(c).get("tel_no").getAsString();
            // The right device and customer number with another auth key make the server answer
            // 001.
            open(new String[]{c[0], "auth-key-of-another-install", c[2]});
            assertEquals("アプリを起動し直して、再度お試しください。", dialogMessage());
            // Only the CLOSE button of the error dialog starts the transfer.
            press(AlertDialog.BUTTON_NEUTRAL);
            TopBannerActivity top = (TopBannerActivity) driver.current();
            assertTrue(top.getIntent().getBooleanExtra("IS_TRANSFER", false));

            // The transfer: kana, birthday, phone -> the phone again -> its SMS code -> complete.
            assertEquals(R.id.kpAlreadyKokkopayUserInfoFragment, topDest(top));
            ((EditText) topView(top, R.id.name_kana_input)).setText("ニイガタジロウ");
            // Same birthday helper, finding views on TopBannerActivity's screen.
            birthday("19800115", id -> topView(top, id));
            ((EditText) topView(top, R.id.phone_number_input)).setText(tel);
            topView(top, R.id.button_next).performClick();
            driver.follow();
            assertEquals(R.id.kpInputPhoneNumberFragment, topDest(top));
            ((EditText) topView(top, R.id.phone_number_input)).setText(tel);
            topView(top, R.id.button_send).performClick();
            driver.follow();
            String code = AppDriver.server().lastSmsCode(tel);
            // One digit of the SMS code goes into each of the four boxes, so the code needs at
            // least four characters.
            int[] boxes = {R.id.input_passcode_et_1, R.id.input_passcode_et_2, R.id.input_passcode_et_3, R.id.input_passcode_et_4};
            for (int i = 0; i < 4; i++) {
                ((EditText) topView(top, boxes[i])).setText(code.substring(i, i + 1));
            }
            topView(top, R.id.button_authentication).performClick();
            driver.follow();
            assertEquals(R.id.kpRegistCompleteFragment, topDest(top));
            topView(top, R.id.button_back_home).performClick();
            driver.follow();
            // The transfer saved a new auth key; c[1] takes it so leave in finally works, or keeps
            // the old key if none was saved.
            c[1] = web.getSharedPreferences("ALRINOR_MG", 0).getString("KOKKOPAY_AUTH_KEY", c[1]);

            // Back on WebActivity, page 1 asks again with the new auth key: a barcode, no dialog.
            assertTrue(top.isFinishing());
            // The same WebActivity instance, not a new one, is back on top.
            assertTrue(driver.current() == web);
            assertEquals(1, page());
            assertEquals(R.id.kokkopay_fragment, dest());
            assertNull(dialog());
            // With the new key the page shows a barcode with the Kokkopay customer number.
            assertTrue(scannedBarcode().startsWith("911" + c[2]));
        } finally {
            leave(c);
        }
    }

    // Error path: a card whose credit can't be used (barcode "303") still shows its barcode.
    @Test
    public void creditUnusableCardShowsBarcodeAndNotice() throws Exception {
        // regist_kbn 2 links card 1000000005 ending 9999, whose credit the server reports as
        // unusable.
        String[] c = register("2", "\"k_customer_no\":\"1000000005\",\"card_no_degit4\":\"9999\",\"birthday\":\"19850505\"");
        try {
            // Payment set to card, so page 1 asks for a card barcode.
            post("customer/update", "{\"device_unique_no\":\"" + c[0] + "\",\"auth_key\":\"" + c[1]
                    + "\",\"shori_mode\":\"2\",\"update_kbn\":\"2\",\"payment_kbn\":\"02\"}");
            open(c);
            assertEquals("顧客番号：1000000005", text(R.id.customer_id));
            // The barcode carries the card's number and last four digits even though its credit
            // cannot be used.
            assertTrue(scannedBarcode().startsWith("9111000000005" + "9999"));
            assertEquals(web.getString(R.string.kokkopay_error_credit_card_invalid), dialogMessage());

            // A notification is tapped while a refreshed barcode is on its way: page 1 is rebuilt,
            // and the late reply reaches no screen.
            press(AlertDialog.BUTTON_NEUTRAL);
            // The refresh request is still on its way when the notification intent arrives.
            view(R.id.refresh_button).performClick();
            // newIntent with EXTRA_MESSAGE_URL rebuilds page 1 and shows the web page before the
            // refresh reply is handled.
            driver.newIntent(new Intent(web, WebActivity.class).putExtra(WebActivity.EXTRA_MESSAGE_URL, "https://www.shop.example/"));
            assertEquals(0, page());
            // The late refresh reply opens no dialog on the rebuilt screen.
            assertNull(dialog());
        } finally {
            leave(c);
        }
    }

    // With a strong biometric enrolled the button asks for it; only success opens page 1.
    @Test
    public void biometricGateOpensPageOneOnSuccess() {
        // With a biometric enrolled, the button asks for it instead of opening page 1.
        launch(CARD_PAYER, true);
        web.findViewById(R.id.kokkopay_button).performClick();
        driver.follow();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        // A failed attempt leaves the pager on page 0 with the prompt still up.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        driver.follow();
        assertEquals(0, page());
        // Only a successful attempt opens page 1.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        driver.follow();
        assertEquals(1, page());
        assertEquals("顧客番号：1000000001", text(R.id.customer_id));
    }

    // History of the card payer for both payment methods, a row's detail, home.
    @Test
    public void useHistoryListsEachMethodAndOpensDetail() {
        open(CARD_PAYER);
        click(R.id.use_history);
        assertEquals(R.id.kbUseLogListFragment, dest());
        Spinner spinner = view(R.id.payment_choose_spinner);
        // Position 1 is the card history, preselected for this card payer.
        assertEquals(1, spinner.getSelectedItemPosition());
        RecyclerView list = view(R.id.use_log_recyclerView);
        // Two card rows, and card rows hide the balance line.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("長岡店", ((TextView) row.findViewById(R.id.store_name)).getText().toString());
        assertEquals("780", ((TextView) row.findViewById(R.id.use_price)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.balance_linear).getVisibility());

        // Position 0 lists the Aqua history, whose rows show a balance; follow lets its request
        // finish.
        spinner.setSelection(0);
        driver.follow();
        list = view(R.id.use_log_recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        row = list.getChildAt(0);
        assertEquals("ご利用", ((TextView) row.findViewById(R.id.list_use_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.balance_linear).getVisibility());
        // The first Aqua row opens a detail screen with its store, amount and balance.
        row.performClick();
        driver.follow();
        assertEquals(R.id.kbUseLogDetailFragment, dest());
        assertEquals("新潟万代店", text(R.id.store_name_value));
        assertEquals("2000", text(R.id.price_value));
        assertEquals("3000", text(R.id.balance_value));
        // Saving the app's state (e.g. backgrounded here) parcels the detail's arguments, the row.
        host().getChildFragmentManager().getPrimaryNavigationFragment().requireArguments()
                .writeToParcel(Parcel.obtain(), 0);
        click(R.id.back_home_button);
        assertEquals(R.id.kokkopay_fragment, dest());

        // The list is left while its history request is on its way (the stand-in answers no
        // request while the test holds it).
        synchronized (AppDriver.server()) {
            // The tap's request now waits at the server; idling the main looper for a second runs
            // the move to the list without its reply.
            view(R.id.use_history).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Back before the reply; once the block ends, follow lets the late reply arrive, and
            // the screen must stay on page 1's start.
            view(R.id.button_nav_back).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        driver.follow();
        assertEquals(R.id.kokkopay_fragment, dest());
    }

    // Error path: no history for the chosen method ("202").
    @Test
    public void historyWithoutRowsShowsNotice() throws Exception {
        // A new customer has no use history, so the server answers 202 and the list shows the
        // notice.
        String[] c = register("1", FARMER);
        try {
            open(c);
            click(R.id.use_history);
            assertEquals(web.getString(R.string.kokkopay_error_no_use_history), dialogMessage());
        } finally {
            leave(c);
        }
    }

    // The current method is ticked; Apply changes it on the server; the complete screen.
    @Test
    public void choosePaymentMethodChangesItOnServer() throws Exception {
        try {
            open(CARD_PAYER);
            // Apply tapped while the screen's reference request is on its way (the stand-in held)
            // sends nothing.
            synchronized (AppDriver.server()) {
                // The method screen opens and asks for the customer's record, which the held
                // server does not answer yet.
                view(R.id.payment_method).performClick();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                // Apply tapped before the record arrives sends no update, so after the block the
                // server still holds 02.
                view(R.id.payment_choose_btn).performClick();
            }
            driver.follow();
            assertEquals(R.id.kbChoosePaymentMethodFragment, dest());
            // The ticked box follows the server's method 02, and the screen lists the card ending
            // 1234 and the Aqua balance.
            assertTrue(((CheckBox) view(R.id.alrinor_check_box)).isChecked());
            assertFalse(((CheckBox) view(R.id.aqua_check_box)).isChecked());
            assertEquals("****-****-****-1234", text(R.id.alrinor_card_number_value));
            assertEquals("3,000 円", text(R.id.aqua_card_balance_value));

            ((CheckBox) view(R.id.aqua_check_box)).setChecked(true);
            // The two boxes exclude each other: ticking Aqua clears the card.
            assertFalse(((CheckBox) view(R.id.alrinor_check_box)).isChecked());
            click(R.id.payment_choose_btn);
            assertEquals(R.id.kpRegistCompleteFragment, dest());
            assertEquals("アクアカード残高", text(R.id.payment_method_title));
            // Apply changed the server's method to 01, Aqua balance.
            assertEquals("01", reference(CARD_PAYER).get("payment_kbn").getAsString());
            click(R.id.button_back_home);
            // Back on page 1's start, the card title follows the new method.
            assertEquals("アクアカード", text(R.id.card_title));
        } finally {
            pay("02");
        }
    }

    // Card reference without a card, a card that doesn't match, register.
    @Test
    public void registerCardAfterOneThatDoesNotMatch() throws Exception {
        String[] c = register("1", FARMER);
        try {
            open(c);
            click(R.id.alrinor_card_register);
            // Without a card, the item opens a description screen first, and next leads to the
            // reference.
            click(R.id.button_next); // description -> reference
            assertEquals(R.id.kbCardInfoReferenceRegisteredFragment, dest());
            assertEquals("登録なし", text(R.id.card_number_text));
            // The reference screen shows 登録なし and offers registration.
            click(R.id.alrinor_card_register_button);
            assertEquals(R.id.kpAlrinorCardRegistFragment, dest());
            ((EditText) view(R.id.customer_number_edit_text)).setText("1000000005");
            ((EditText) view(R.id.card_number_edit_text)).setText("1111");
            // Birthday 19850505 matches card 1000000005, but 1111 is not its last four digits, so
            // the server rejects it with card_invalid.
            birthday("19850505");
            click(R.id.button_next);
            assertEquals(web.getString(R.string.kokkopay_error_card_invalid), dialogMessage());
            press(AlertDialog.BUTTON_NEUTRAL);

            ((EditText) view(R.id.card_number_edit_text)).setText("9999");
            // The same customer number with 9999 matches and registers the card.
            click(R.id.button_next);
            assertEquals(R.id.kpRegistCompleteFragment, dest());
            assertEquals("支払いカードの登録が完了しました。", text(R.id.complete_text));
            assertEquals("1000000005", reference(c).get("k_customer_no").getAsString());
            click(R.id.button_back_home);
            click(R.id.alrinor_card_register);
            // The reference now shows the new card's last four digits.
            assertEquals("****-****-****-9999", text(R.id.card_number_text));
        } finally {
            leave(c);
        }
    }

    // Update through the confirm screen, then delete.
    @Test
    public void updateThenDeleteRegisteredCard() throws Exception {
        String[] c = register("2", "\"k_customer_no\":\"1000000006\",\"card_no_degit4\":\"0000\",\"birthday\":\"19700707\"");
        try {
            open(c);
            click(R.id.alrinor_card_register);
            assertEquals(R.id.kbCardInfoReferenceRegisteredFragment, dest());
            // Update opens the same card form with its fields empty.
            click(R.id.registered_card_update_button);
            ((EditText) view(R.id.customer_number_edit_text)).setText("1000000004");
            ((EditText) view(R.id.card_number_edit_text)).setText("1357");
            birthday("19900101");
            click(R.id.button_next);
            // Update and delete share one confirm screen, which shows the entered card.
            assertEquals(R.id.kbDeleteAlrinorCardFragment, dest());
            assertEquals("****-****-****-1357", text(R.id.card_number_text));
            view(R.id.card_delete_button).performClick(); // a quick second tap sends nothing more
            // Followed through, this tap sends the update and shows the complete screen.
            click(R.id.card_delete_button);
            assertEquals("カード情報の変更が完了しました。", text(R.id.complete_text));
            // The server now holds the new card's customer number.
            assertEquals("1000000004", reference(c).get("k_customer_no").getAsString());

            click(R.id.button_back_home);
            click(R.id.alrinor_card_register);
            // Delete goes to the confirm screen again, and its button asks once more in a dialog.
            click(R.id.registered_card_delete_button);
            click(R.id.card_delete_button);
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals("カードの解除が完了しました。", text(R.id.complete_text));
            // After deletion the server's k_customer_no is JSON null.
            assertTrue(reference(c).get("k_customer_no").isJsonNull());
        } finally {
            leave(c);
        }
    }

    // Error path: a mistyped card on the update form shows the dialog and the form stays.
    @Test
    public void updateFormKeepsAMistypedCard() {
        open(CARD_PAYER);
        click(R.id.alrinor_card_register);
        click(R.id.registered_card_update_button);
        ((EditText) view(R.id.customer_number_edit_text)).setText("1000000005");
        ((EditText) view(R.id.card_number_edit_text)).setText("999");
        // Three card digits fail the screen's own check: a plain AlertDialog shows the message and
        // no request is sent.
        click(R.id.button_next);
        assertEquals(web.getString(R.string.no_alrinor_card_validation),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The form stays open with what was typed.
        assertEquals(R.id.kpAlrinorCardRegistFragment, dest());
    }

    // The profile form filled from the reference -> confirm -> update -> complete.
    @Test
    public void customerInfoUpdate() throws Exception {
        String[] c = register("1", FARMER);
        try {
            open(c);
            // For a profile customer this item opens the profile form filled from the server's
            // record.
            click(R.id.aqua_card_register);
            assertEquals(R.id.kpNoAlrinorCardInputInfoFragment, dest());
            assertEquals("次郎", text(R.id.input_first_name));
            // nosakumotu_cd 111 from registration is shown as 水稲.
            assertEquals("水稲", ((Spinner) view(R.id.input_management_produce)).getSelectedItem());
            ((EditText) view(R.id.input_building_name)).setText("ビル101");
            // Complete leads to the confirm screen, which shows the profile as text.
            click(R.id.button_complete);
            assertEquals(R.id.kpNoAlrinorCardReferenceInfoFragment, dest());
            assertEquals("新潟次郎", text(R.id.kp_no_card_reference_name));
            assertEquals("1980/01/15", text(R.id.kp_no_card_reference_birth_day));
            // management_kbn 2 from registration is shown as 1ha以上5ha未満.
            assertEquals("1ha以上5ha未満", text(R.id.kp_no_card_reference_management_planting_scale));
            click(R.id.button_next);
            assertEquals(R.id.kpRegistCompleteFragment, dest());
            assertEquals("登録情報の変更が完了しました。", text(R.id.complete_text));
            JsonObject ref = reference(c);
            // Half-width ビル101 typed into the form is saved as full-width ビル１０１.
            assertEquals("ビル１０１", ref.get("address3").getAsString());
            assertEquals("111", ref.get("nosakumotu_cd").getAsString());
        } finally {
            leave(c);
        }
    }

    // Error path: the reference fails ("001"); the form's job picker still opens the next level.
    @Test
    public void profileFormPicksAJobAfterAFailedReference() throws Exception {
        try {
            pay("01");
            open(CARD_PAYER);
            // Page 1 opened with the right key; the wrong key now makes the next reference call
            // answer 001.
            web.getSharedPreferences("ALRINOR_MG", 0).edit().putString("KOKKOPAY_AUTH_KEY", "auth-key-of-another-install").commit();
            click(R.id.aqua_card_register);
            assertEquals(R.id.kpNoAlrinorCardInputInfoFragment, dest());
            // The form still opens, with input_invalid in the error dialog.
            assertEquals(web.getString(R.string.kokkopay_error_input_invalid), dialogMessage());
            ((Spinner) view(R.id.input_job)).setSelection(1); // 農業
            // follow lets the job spinner's selection handler run.
            driver.follow();
            // Choosing the job at position 1 shows the industry picker even though the reference
            // failed.
            assertEquals(View.VISIBLE, view(R.id.input_industry_linear).getVisibility());
        } finally {
            pay("02");
        }
    }

    // Balance, confirm check, leave check then leave, prefs cleared, back to the web.
    @Test
    public void withdrawal() throws Exception {
        // No finally: the test's own withdrawal removes the customer.
        String[] c = register("1", FARMER);
        open(c);
        click(R.id.aqua_card_register);
        click(R.id.withdrawal_button);
        assertEquals(R.id.kbWithdrawalSelectFragment, dest());
        // A new customer has a zero balance.
        assertEquals("0円", text(R.id.withdrawal_value));
        // Withdrawal stays disabled until the confirm box is ticked.
        assertFalse(view(R.id.withdrawal_button).isEnabled());
        ((CheckBox) view(R.id.confirm_check_box)).setChecked(true);
        assertTrue(view(R.id.withdrawal_button).isEnabled());
        click(R.id.withdrawal_button);
        assertEquals(web.getString(R.string.kb_withdrawal_dialog), dialogMessage());
        // The positive button of the kb_withdrawal_dialog carries out the withdrawal.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("退会手続きが完了しました", text(R.id.complete_text));
        // The saved auth key is removed from ALRINOR_MG.
        assertNull(web.getSharedPreferences("ALRINOR_MG", 0).getString("KOKKOPAY_AUTH_KEY", null));
        // A shori_mode 1 check for the removed customer answers 301.
        assertEquals("301", post("customer/leave", "{\"device_unique_no\":\"" + c[0] + "\",\"auth_key\":\"" + c[1]
                + "\",\"shori_mode\":\"1\"}").get("result_cd").getAsString());
        click(R.id.button_back_home);
        // Going home returns the pager to page 0.
        assertEquals(0, page());
    }

    // Error path: a call answered 502 with a gateway's HTML page shows the error dialog on each
    // screen of page 1, and the screen stays.
    @Test
    public void gatewayErrorPagesShowTheErrorDialog() throws Exception {
        // The same gateway message the registration tests expect for a 502 HTML page.
        String gateway = KokkopayRegistrationTest.GATEWAY_ERROR;
        String[] c = register("1", FARMER);
        try {
            // The barcode request fails while page 1 opens, so its dialog shows on the first
            // screen.
            AppDriver.server().withGatewayError("/kokkopay/customer/barcode", () -> open(c));
            assertEquals(gateway, dialogMessage());
            press(AlertDialog.BUTTON_NEUTRAL);
            assertEquals(gateway, failing("/kokkopay/customer/history", R.id.use_history));
            press(AlertDialog.BUTTON_NEUTRAL);
            click(R.id.button_nav_back);
            // On the method screen both the reference on opening and Apply itself fail, and the
            // screen stays.
            assertEquals(gateway, failing("/kokkopay/customer/update", R.id.payment_method));
            press(AlertDialog.BUTTON_NEUTRAL);
            assertEquals(R.id.kbChoosePaymentMethodFragment, dest());
            assertEquals(gateway, failing("/kokkopay/customer/update", R.id.payment_choose_btn));
            press(AlertDialog.BUTTON_NEUTRAL);
            click(R.id.button_nav_back);
            click(R.id.alrinor_card_register);
            // Reference screen, then the card form: next sends the card request, which fails.
            assertEquals(gateway, failing("/kokkopay/customer/card", R.id.button_next));
            press(AlertDialog.BUTTON_NEUTRAL);
            click(R.id.button_nav_back);
            click(R.id.button_nav_back);
            click(R.id.aqua_card_register);
            click(R.id.button_complete);
            // The profile confirm screen's update fails, and the confirm screen stays.
            assertEquals(gateway, failing("/kokkopay/customer/update", R.id.button_next));
            press(AlertDialog.BUTTON_NEUTRAL);
            assertEquals(R.id.kpNoAlrinorCardReferenceInfoFragment, dest());
            click(R.id.button_nav_back);
            // A failed balance request on the withdrawal screen shows a plain AlertDialog, not the
            // tagged one, so it is dismissed directly.
            AppDriver.server().withGatewayError("/kokkopay/customer/balance", () -> click(R.id.withdrawal_button));
            AlertDialog balance = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(balance.isShowing());
            assertEquals(gateway, shadowOf(balance).getMessage().toString());
            balance.dismiss();
            ((CheckBox) view(R.id.confirm_check_box)).setChecked(true);
            assertEquals(gateway, failing("/kokkopay/customer/leave", R.id.withdrawal_button));
            // The failing leave request keeps the withdrawal screen open, and the customer is
            // removed in finally.
            assertEquals(R.id.kbWithdrawalSelectFragment, dest());
        } finally {
            leave(c);
        }
    }
}
