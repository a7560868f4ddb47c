/*
 * Robolectric tests that drive Kokkopay registration from a cold app launch through
 * TopBannerActivity's navigation graph and back into WebActivity. Every step goes through shared
 * helpers. They read the current destination of the nav host's primary fragment, type into its
 * views, and tap a view and then let AppDriver run pending work. Each test first calls launch() or
 * start(), which set driver, web and top; every other helper reads those fields. Server behaviour
 * (seeded cards and customers, SMS codes, forced 502 HTML replies) comes from AppDriver.server(),
 * and the outcome is checked on the screens, on dialogs and in the ALRINOR_MG preferences.
 */
package com.alrinor.komeriapl.kokkopay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.start.AppDriver;
import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KBNavBaseFragment;
import com.alrinor.komeriapl.ui.kokkopay.topbanner.TopBannerActivity;
import com.alrinor.komeriapl.ui.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/** Kokkopay registration (TopBannerActivity's graph) from the app's start to page 1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppDriver.WebViewShadow.class})
public class KokkopayRegistrationTest {

    // enterCode indexes these four boxes with 0 to 3, so any code passed to it must be at least
    // four characters long.
    private static final int[] CODE_BOXES = {R.id.input_passcode_et_1, R.id.input_passcode_et_2,
            R.id.input_passcode_et_3, R.id.input_passcode_et_4};

    /** The error dialog's text for a 502 whose body is a gateway's HTML page. */
    static final String GATEWAY_ERROR = "STATUS:502\nCD:\nMSG:Bad Gateway";

    // Rebuilt on every launch(); follow() and the server helpers rely on it, so launch() or
    // start() must run before any other helper.
    private AppDriver driver;
    private WebActivity web;
    // Set only by start() or by the transfer test's own follow(); frag(), dest() and home()
    // dereference it.
    private TopBannerActivity top;

    /** A returning launch (started from the launcher before, APPVER saved) followed to WebActivity. */
    private void launch() {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so both preferences are on disk before the driver
        // launches the app and reads them.
        app.getSharedPreferences("android.support.AppLaunchChecker", 0).edit()
                .putBoolean("startedFromLauncher", true).commit();
        app.getSharedPreferences("ALRINOR_MG", 0).edit().putString("APPVER", "5.0.9").commit();
        driver = new AppDriver();
        web = (WebActivity) driver.launch();
        // Kokkopay starts disabled, which gives home() a change to assert when it later finds
        // web.isKokkopayEnabled true.
        assertFalse(web.isKokkopayEnabled);
    }

    /** Launch, tap the given Kokkopay button of WebActivity and follow to TopBannerActivity. */
    private void start(int button) {
        launch();
        web.findViewById(button).performClick();
        // The button's intent only takes effect when the driver is followed, which is what yields
        // the TopBannerActivity.
        top = (TopBannerActivity) follow();
    }

    private Activity follow() {
        // Every helper that changes the screen ends here, passing a 300 ms duration to the driver
        // and returning the Activity it reports.
        return driver.follow(Duration.ofMillis(300));
    }

    private Fragment frag() {
        // The current screen is the nav host's primary navigation fragment, not the host itself,
        // so lookups go through its child fragment manager.
        Fragment host = top.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_top_banner);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private int dest() {
        return NavHostFragment.findNavController(frag()).getCurrentDestination().getId();
    }

    private <V extends View> V view(int id) {
        // requireView throws if the current fragment has no view yet, so a helper used right after
        // navigation needs a follow() before it.
        return frag().requireView().findViewById(id);
    }

    private void click(int id) {
        // Following after the tap lets navigation, requests and dialogs triggered by the click
        // settle before the next assertion.
        view(id).performClick();
        follow();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void pick(int spinner, int position) {
        ((Spinner) view(spinner)).setSelection(position);
        // Selecting an item can change other views, as picking a job shows the industry row, so
        // the driver is followed here too.
        follow();
    }

    /** Taps the button that sends a request and leaves the screen before the reply is handled. */
    private void tapAndLeave(int button) {
        view(button).performClick();
        view(R.id.button_nav_back).performClick();
        // Running the back tap's fragment transaction at once means the screen has already been
        // left when follow() lets the reply be handled; without it the reply could arrive while
        // the requesting screen is still shown.
        frag().getParentFragmentManager().executePendingTransactions();
        follow();
    }

    private List<String> texts() {
        return AppDriver.visibleTexts(frag().requireView());
    }

    /** The message of the dialog on screen (AlertDialog or KokkopayCustomDialogFragment), closed. */
    private String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails the test if no AlertDialog was ever shown or if the latest one is already closed.
        assertTrue(dialog != null && dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        // Dismissing here means a later dialog() call cannot pass just because this older dialog
        // is still the latest and still showing.
        dialog.dismiss();
        follow();
        return message;
    }

    /** Taps the button while the path answers 502 with an HTML page; the dialog's message. */
    private String failing(String path, int button) {
        // The 502 applies only while the click runs inside the callback, so later requests to the
        // same path succeed again.
        AppDriver.server().withGatewayError(path, () -> click(button));
        return dialog();
    }

    /** Description -> terms (agree, approve) -> register select. */
    private void toSelect() {
        click(R.id.button_next);
        assertEquals(R.id.kokkopayTermsFragment, dest());
        // Next stays disabled until the agree box is checked.
        assertFalse(view(R.id.button_next).isEnabled());
        ((CheckBox) view(R.id.agree_check_box)).setChecked(true);
        click(R.id.button_next);
        // The second Next opens a confirmation dialog; its positive button is what moves on to the
        // register select screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow();
        assertEquals(R.id.registerSelectFragment, dest());
    }

    private void birthday(String ymd) {
        // Spinner positions come from the date string. For "19751201" the year 1975 gives position
        // 1975 - 1921 = 54, month 12 gives 11 and day 01 gives 0, which puts 1921 at the year
        // spinner's position 0.
        pick(R.id.birthday_edit_year, Integer.parseInt(ymd.substring(0, 4)) - 1921);
        pick(R.id.birthday_edit_month, Integer.parseInt(ymd.substring(4, 6)) - 1);
        pick(R.id.birthday_edit_day, Integer.parseInt(ymd.substring(6, 8)) - 1);
    }

    /** Phone screen: send the SMS. */
    private void sendSms(String phone) {
        assertEquals(R.id.kpInputPhoneNumberFragment, dest());
        type(R.id.phone_number_input, phone);
        click(R.id.button_send);
    }

    /** SMS screen: type the code one digit a box and authenticate. */
    private void enterCode(String code) {
        for (int i = 0; i < 4; i++) {
            type(CODE_BOXES[i], code.substring(i, i + 1));
        }
        click(R.id.button_authentication);
    }

    /** Phone + the SMS code the stand-in sent to it. */
    private void phoneAndCode(String phone) {
        sendSms(phone);
        assertEquals(R.id.kpInputAuthenticationCodeFragment, dest());
        // The code is read back from the server for this phone, so this works only after sendSms
        // has had it sent.
        enterCode(AppDriver.server().lastSmsCode(phone));
    }

    /**
     * The last screen's back-home button: TopBannerActivity finishes with RESULT_OK and
     * "KokkopayFlowComplete", WebActivity gets it, Kokkopay is enabled (auth key and the customer
     * number matching the pattern saved) and page 1 opens on the barcode graph.
     */
    private void home(String customerNo) {
        click(R.id.button_back_home);
        assertTrue(top.isFinishing());
        Intent result = shadowOf(top).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(top).getResultCode());
        assertEquals("KokkopayFlowComplete", result.getStringExtra("TopActivityKey"));
        // Delivers TopBannerActivity's result to WebActivity as if the activity started with top's
        // intent had returned, because Robolectric does not pass results back between activities
        // by itself.
        shadowOf(web).receiveResult(top.getIntent(), Activity.RESULT_OK, result);
        follow();
        SharedPreferences prefs = web.getSharedPreferences("ALRINOR_MG", 0);
        // A successful registration saves a 32-character auth key; a missing key reads as "" and
        // fails on length.
        assertEquals(32, prefs.getString("KOKKOPAY_AUTH_KEY", "").length());
        // The pattern is a regex, so "52\\d{8}" accepts any 52 followed by eight digits, while a
        // plain number such as "5000000002" must match exactly.
        assertTrue(prefs.getString("KOKKOPAY_CUSTOMER_NUMBER", "").matches(customerNo));
        assertTrue(web.isKokkopayEnabled);
        assertEquals(View.GONE, web.findViewById(R.id.kokkopay_top_banner_button).getVisibility());
        assertEquals(1, ((ViewPager2) web.findViewById(R.id.viewPager2)).getCurrentItem());
        // "f1" is the tag ViewPager2's FragmentStateAdapter gives the fragment for item id 1, the
        // page just checked as current.
        Fragment page = web.getSupportFragmentManager().findFragmentByTag("f1");
        assertTrue(page instanceof KBNavBaseFragment);
        Fragment host = page.getChildFragmentManager().findFragmentById(R.id.nav_host_fragment_kokkopay_barcode);
        assertEquals(R.id.kokkopay_fragment, NavHostFragment.findNavController(host).getCurrentDestination().getId());
    }

    @Test
    public void haveAlrinorCardRegistersAndOpensKokkopay() {
        start(R.id.kokkopay_top_banner_button);
        assertEquals(R.id.kokkopayDescriptionFragment, dest());
        toSelect();
        click(R.id.have_alrinor_card);
        assertEquals(R.id.kpAlrinorCardRegistFragment, dest());
        type(R.id.customer_number_edit_text, "1000000002"); // seeded active card, no customer yet
        type(R.id.card_number_edit_text, "5678");
        birthday("19751201");
        // The first pass leaves the card screen after tapping Next, so the form is filled again
        // below before the request is sent for real.
        tapAndLeave(R.id.button_next); // the late reply leaves the select screen where it is
        assertEquals(R.id.registerSelectFragment, dest());
        click(R.id.have_alrinor_card);
        type(R.id.customer_number_edit_text, "1000000002");
        type(R.id.card_number_edit_text, "5678");
        birthday("19751201");
        click(R.id.button_next);
        type(R.id.phone_number_input, "09071110001");
        tapAndLeave(R.id.button_send); // and the card screen where it is
        assertEquals(R.id.kpAlrinorCardRegistFragment, dest());
        // Back on the card screen the fields still hold their values, so Next now reaches the
        // phone screen without retyping.
        click(R.id.button_next);
        phoneAndCode("09071110001");
        assertEquals(R.id.kpRegistCompleteFragment, dest());
        assertTrue(texts().contains("コメリカードの登録が完了しました。"));
        assertTrue(texts().contains(top.getString(R.string.kp_complete_alrinor_card_register_description)));
        home("52\\d{8}");
    }

    @Test
    public void noCardProfileFormRegisters() {
        // Starts from the other Kokkopay button, so both WebActivity entry points are shown to
        // reach the same description screen.
        start(R.id.kokkopay_button);
        toSelect();
        click(R.id.not_have_alrinor_card);
        assertEquals(R.id.kpNoAlrinorCardInputInfoFragment, dest());
        type(R.id.input_last_name, "山田");
        type(R.id.input_first_name, "花子");
        type(R.id.input_last_name_kana, "ヤマダ");
        type(R.id.input_first_name_kana, "ハナコ");
        type(R.id.input_postal_code, "9400062");
        // The auto-input button fills the address and its reading from the postal code typed just
        // before; the next two assertions check both fields.
        click(R.id.button_auto_input);
        assertEquals("新潟県長岡市大手通", ((TextView) view(R.id.input_address)).getText().toString());
        assertEquals("ニイガタケンナガオカシオオテドオリ", ((TextView) view(R.id.input_address_kana)).getText().toString());
        type(R.id.input_house_number, "1-2-3");
        birthday("19850410");
        pick(R.id.input_gender, 2);
        Spinner job = view(R.id.input_job);
        assertEquals("農業", job.getItemAtPosition(1));
        // The industry row stays hidden until a job is picked, and picking job position 1 is what
        // makes it visible.
        assertEquals(View.GONE, view(R.id.input_industry_linear).getVisibility());
        pick(R.id.input_job, 1);          // 農業
        assertEquals(View.VISIBLE, view(R.id.input_industry_linear).getVisibility());
        pick(R.id.input_industry, 1);     // 稲作
        pick(R.id.input_management_division, 2); // 兼業
        pick(R.id.input_management_produce, 1);  // 水稲
        assertEquals("農業規模", ((TextView) view(R.id.nogyo_kibo_text)).getText().toString());
        pick(R.id.input_management_planting_scale, 2); // 1ha以上5ha未満
        click(R.id.button_complete);
        assertEquals(R.id.kpNoAlrinorCardReferenceInfoFragment, dest());
        // The confirmation screen shows the house number in full-width characters although "1-2-3"
        // was typed, and the name parts are joined.
        assertTrue(texts().containsAll(List.of("山田花子", "ヤマダハナコ", "9400062", "新潟県長岡市大手通", "１－２－３",
                "1985/04/10", "女性", "農業", "稲作", "兼業", "水稲", "1ha以上5ha未満")));
        tapAndLeave(R.id.button_next); // the late reply leaves the form where it is
        assertEquals(R.id.kpNoAlrinorCardInputInfoFragment, dest());
        click(R.id.button_complete);
        click(R.id.button_next);
        phoneAndCode("09071110002");
        assertEquals(R.id.kpRegistCompleteFragment, dest());
        assertTrue(texts().contains("登録が完了しました"));
        home("52\\d{8}");
    }

    @Test
    public void oldAquaCardMovesAndShowsItsBarcode() {
        start(R.id.kokkopay_top_banner_button);
        toSelect();
        // have_old_aquq_card is the view id as spelled in the layout resources.
        click(R.id.have_old_aquq_card);
        assertEquals(R.id.kpOldAquaCardNumberInputFragment, dest());
        type(R.id.old_aqua_card_number_input, "5000000002"); // seeded old Aqua card
        tapAndLeave(R.id.button_next); // the late reply leaves the select screen where it is
        assertEquals(R.id.registerSelectFragment, dest());
        click(R.id.have_old_aquq_card);
        type(R.id.old_aqua_card_number_input, "5000000002");
        click(R.id.button_next);
        phoneAndCode("09071110003");
        assertEquals(R.id.kpOldAquaCardBarcodeFragment, dest());
        assertEquals("顧客番号：5000000002", ((TextView) view(R.id.customer_number_textview)).getText().toString());
        assertNotNull(((android.widget.ImageView) view(R.id.aqua_barcode_image_view)).getDrawable());
        // The saved customer number equals the old card's number rather than a newly issued 52
        // number.
        home("5000000002");
    }

    @Test
    public void alreadyRegisteredTransfersToThisPhone() {
        start(R.id.kokkopay_top_banner_button);
        toSelect();
        click(R.id.already_register_kokkopay);
        type(R.id.name_kana_input, "トウキョウハナコ");
        birthday("19920320");
        type(R.id.phone_number_input, "08000000002");
        tapAndLeave(R.id.button_next); // the late reply leaves the select screen where it is
        assertEquals(R.id.registerSelectFragment, dest());
        click(R.id.already_register_kokkopay);
        transfer();
        home("5100000002");
    }

    @Test
    public void isTransferExtraGoesStraightToTheTransfer() {
        launch();
        // This entry sets IS_TRANSFER on the intent, and transfer() then finds the app already on
        // the existing-user screen without passing through the description, terms or select
        // screens.
        web.transferFromKokkopayErrorDialog();
        top = (TopBannerActivity) follow();
        assertTrue(top.getIntent().getBooleanExtra("IS_TRANSFER", false));
        transfer();
        // The result is not delivered to WebActivity here; only the finishing state, the result
        // code and the saved customer number are checked.
        click(R.id.button_back_home);
        assertTrue(top.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(top).getResultCode());
        assertEquals("5100000002", top.getSharedPreferences("ALRINOR_MG", 0).getString("KOKKOPAY_CUSTOMER_NUMBER", ""));
    }

    /**
     * Seeded customer 5100000002 (on another phone) moves to this one: kana, birthday, phone ->
     * transfer -> the phone again as the new number -> SMS -> transfer step 2 -> complete.
     */
    private void transfer() {
        assertEquals(R.id.kpAlreadyKokkopayUserInfoFragment, dest());
        type(R.id.name_kana_input, "トウキョウハナコ");
        birthday("19920320");
        type(R.id.phone_number_input, "08000000002");
        // Next on the existing-user screen leads to the phone screen with its "new number" title,
        // checked by the next assertion.
        click(R.id.button_next);
        assertEquals(R.id.kpInputPhoneNumberFragment, dest());
        assertEquals(top.getString(R.string.kp_phone_number_title_new),
                ((TextView) view(R.id.phone_number_title)).getText().toString());
        phoneAndCode("08000000002");
        assertEquals(R.id.kpRegistCompleteFragment, dest());
        assertTrue(texts().contains("登録が完了しました"));
    }

    @Test
    public void cardScreenRejectsABadNumberAndACardThatDoesNotMatch() {
        start(R.id.kokkopay_top_banner_button);
        toSelect();
        click(R.id.have_alrinor_card);
        type(R.id.customer_number_edit_text, "10000000AB");
        type(R.id.card_number_edit_text, "5678");
        // The invalid-characters error appears as soon as the text is typed, before any button is
        // tapped.
        assertEquals("半角数字以外が含まれています", ((EditText) view(R.id.customer_number_edit_text)).getError().toString());
        click(R.id.button_next);
        // Tapping Next with a field error shows the general validation dialog and keeps the card
        // screen.
        assertEquals(top.getString(R.string.no_alrinor_card_validation), dialog());
        assertEquals(R.id.kpAlrinorCardRegistFragment, dest());
        type(R.id.customer_number_edit_text, "1000000002");
        type(R.id.card_number_edit_text, "1111");
        birthday("19751201");
        click(R.id.button_next);
        // The card-mismatch reply shows the custom dialog fragment, and its message is still read
        // through ShadowAlertDialog in dialog().
        assertNotNull(top.getSupportFragmentManager().findFragmentByTag("kokkopay_custom_dialog"));
        assertEquals(top.getString(R.string.kokkopay_error_card_invalid), dialog());
        assertEquals(R.id.kpAlrinorCardRegistFragment, dest());
    }

    @Test
    public void profileFormRejectsBadFieldsAndAnUnknownPostalCode() {
        start(R.id.kokkopay_top_banner_button);
        toSelect();
        click(R.id.not_have_alrinor_card);
        // A hyphenated postal code gets a format error on the field, and auto input then shows the
        // validation dialog instead of filling the address.
        type(R.id.input_postal_code, "940-0062");
        assertEquals("正しい形式で入力してください", ((EditText) view(R.id.input_postal_code)).getError().toString());
        click(R.id.button_auto_input);
        assertEquals(top.getString(R.string.no_alrinor_card_validation), dialog());
        type(R.id.input_postal_code, "9999999");
        click(R.id.button_auto_input);
        assertEquals("該当する住所がありませんでした。", dialog());
        type(R.id.input_last_name_kana, "やまだ");
        // Hiragana in the kana field sets an error, which makes the complete button show the
        // validation dialog and stay on the form.
        assertEquals("不正な値が入力されています", ((EditText) view(R.id.input_last_name_kana)).getError().toString());
        click(R.id.button_complete);
        assertEquals(top.getString(R.string.no_alrinor_card_validation), dialog());
        assertEquals(R.id.kpNoAlrinorCardInputInfoFragment, dest());
    }

    @Test
    public void buildingNameWithBracketsIsJudgedAsText() {
        start(R.id.kokkopay_top_banner_button);
        toSelect();
        click(R.id.not_have_alrinor_card);
        type(R.id.input_building_name, "コーポ千代田(2F)");
        // Both a closed and an unclosed bracket leave the building name field with no error.
        assertNull(((EditText) view(R.id.input_building_name)).getError());
        type(R.id.input_building_name, "コーポ千代田(2F");
        assertNull(((EditText) view(R.id.input_building_name)).getError());
    }

    @Test
    public void unknownAquaCardUsedPhoneAndWrongCodeShowTheirMessages() {
        start(R.id.kokkopay_top_banner_button);
        toSelect();
        click(R.id.have_old_aquq_card);
        type(R.id.old_aqua_card_number_input, "5000000099"); // no such card
        click(R.id.button_next);
        // An unknown card number shows the restart error dialog, and the screen stays on the card
        // number input.
        assertEquals(top.getString(R.string.kokkopay_error_reboot), dialog());
        type(R.id.old_aqua_card_number_input, "5000000003");
        click(R.id.button_next);
        sendSms("09000000001"); // seeded customer 5100000001's number
        assertEquals(R.id.kpInputPhoneNumberFragment, dest());
        assertEquals(View.VISIBLE, view(R.id.phone_number_attention).getVisibility());
        // A phone number already held by another customer shows the attention text and disables
        // send; typing another number reverses both.
        assertFalse(view(R.id.button_send).isEnabled());
        type(R.id.phone_number_input, "09071110004"); // another number: send works again
        assertTrue(view(R.id.button_send).isEnabled());
        assertEquals(View.GONE, view(R.id.phone_number_attention).getVisibility());
        // Going back and pressing Next again returns to a fresh phone screen before the SMS is
        // sent for real.
        click(R.id.button_nav_back);
        click(R.id.button_next);
        sendSms("09071110004");
        String code = AppDriver.server().lastSmsCode("09071110004");
        // Picks a code that always differs from the sent one: "1111" when the sent code is "0000",
        // otherwise "0000".
        enterCode(code.equals("0000") ? "1111" : "0000");
        // A wrong code keeps the authentication screen and shows the incorrect-code message
        // instead of moving on.
        assertEquals(R.id.kpInputAuthenticationCodeFragment, dest());
        assertTrue(texts().contains("入力された認証コードは正しくありません。"));
    }

    @Test
    public void gatewayErrorPagesShowTheErrorDialog() {
        start(R.id.kokkopay_top_banner_button);
        toSelect();
        // The jobinfo request is made when "no card" is tapped, and its failure gives the common
        // 502 message.
        assertEquals(GATEWAY_ERROR, failing("/kokkopay/jobinfo", R.id.not_have_alrinor_card));
        type(R.id.input_postal_code, "9400062");
        // The address search failure shows its own message rather than the STATUS/CD/MSG text.
        assertEquals("住所の取得に失敗しました。", failing("/api/search", R.id.button_auto_input));
        // Each nav-back returns to the select screen so the next option's request can be failed in
        // turn.
        click(R.id.button_nav_back);
        click(R.id.already_register_kokkopay);
        type(R.id.name_kana_input, "トウキョウハナコ");
        birthday("19920320");
        type(R.id.phone_number_input, "08000000002");
        assertEquals(GATEWAY_ERROR, failing("/kokkopay/transfer", R.id.button_next));
        click(R.id.button_nav_back);
        click(R.id.have_alrinor_card);
        type(R.id.customer_number_edit_text, "1000000002");
        type(R.id.card_number_edit_text, "5678");
        birthday("19751201");
        assertEquals(GATEWAY_ERROR, failing("/kokkopay/register", R.id.button_next));
        click(R.id.button_nav_back);
        click(R.id.have_old_aquq_card);
        type(R.id.old_aqua_card_number_input, "5000000003");
        assertEquals(GATEWAY_ERROR, failing("/kokkopay/transfer/check", R.id.button_next));
        // Transfer check now succeeds, so the same Next reaches the phone screen.
        click(R.id.button_next);
        type(R.id.phone_number_input, "09071110005");
        assertEquals(GATEWAY_ERROR, failing("/kokkopay/sms/send", R.id.button_send));
        click(R.id.button_send);
        String code = AppDriver.server().lastSmsCode("09071110005");
        // The code is typed without tapping authenticate, so that the authenticate tap happens
        // inside failing() while the auth path returns 502.
        for (int i = 0; i < 4; i++) {
            type(CODE_BOXES[i], code.substring(i, i + 1));
        }
        assertEquals(GATEWAY_ERROR, failing("/kokkopay/sms/auth", R.id.button_authentication));
        // A failed authentication request leaves the app on the authentication screen.
        assertEquals(R.id.kpInputAuthenticationCodeFragment, dest());
    }
}
