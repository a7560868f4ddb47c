/*
 * Robolectric tests that drive the app from its launch into WebActivity and check what the shop
 * screen does: tab loads and highlights, where links go, the JavaScript bridge, back handling,
 * file chooser and geolocation answers, barcode screen round trips with their Room history, push
 * notifications, the Play Services error dialog and app indexing. Each test first calls open,
 * which seeds the preferences, builds the AppDriver and usually launches; the driver and web
 * fields it sets are then used by every other helper. The link, returnResult and js helpers stand
 * in for the WebView, the system and the page.
 */
package com.alrinor.komeriapl.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.BarCodeRepository;
import com.alrinor.komeriapl.data.WebRepository;
import com.alrinor.komeriapl.data.local.AppDatabase;
import com.alrinor.komeriapl.data.local.entity.BarCodeInfo;
import com.alrinor.komeriapl.service.MyFirebaseMessagingService;
import com.alrinor.komeriapl.start.AppDriver;
import com.alrinor.komeriapl.ui.barcode.BarCodeActivity;
import com.alrinor.komeriapl.ui.barcode.ScannerFragment;
import com.alrinor.komeriapl.ui.web.WebActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The web shop, barcode screen and push, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppDriver.WebViewShadow.class, AppDriver.FileChooserParamsShadow.class})
public class WebShopTest {

    // Every expected URL is this base plus a path, so it must match the app's shop host, trailing
    // slash included.
    private static final String SHOP = "https://www.shop.example/";
    // Used both as the V1_COMM_011 cookie value and as the key for the store-selection bridge
    // calls.
    private static final String MEMBER = "3000000101"; // stand-in member of store 0101

    // Set anew by each open call; the helpers use it to follow started activities and to settle
    // the app.
    private AppDriver driver;
    // The WebActivity the launch reached; stays null after open(null) until a test starts one, and
    // wv, loaded, link and js all read through it.
    private WebActivity web;

    /**
     * A returning launch (started from the launcher before, APPVER saved, the given shop cookies)
     * followed to WebActivity; null cookies stop before the launch (the app is not running).
     */
    private void open(String cookies) {
        // The launcher flag in AppLaunchChecker's preferences makes this launch count as a
        // returning one; commit writes synchronously, so both preference files are in place before
        // the driver starts.
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("android.support.AppLaunchChecker", 0).edit()
                .putBoolean("startedFromLauncher", true).commit();
        // Putting a null string removes the Cookies key, so open(null) leaves no saved cookies.
        app.getSharedPreferences("ALRINOR_MG", 0).edit()
                .putString("APPVER", "5.0.9").putString("Cookies", cookies).commit();
        driver = new AppDriver();
        // With null cookies no activity is started, so web stays null.
        if (cookies != null) {
            web = (WebActivity) driver.launch();
        }
    }

    private WebView wv() {
        return web.findViewById(R.id.web_view);
    }

    private String loaded() {
        return shadowOf(wv()).getLastLoadedUrl();
    }

    /** The page asks to navigate to url, as the WebView asks its client. */
    private boolean link(String url) {
        // A main-frame GET with a user gesture and no redirect, so the client treats it as an
        // ordinary tapped link.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // Returns the client's answer: true when the app handled the URL itself, false when the
        // page stays in the WebView (the tests below show the client then loads it itself).
        return shadowOf(wv()).getWebViewClient().shouldOverrideUrlLoading(wv(), request);
    }

    /** BarCodeActivity finished: its result goes back to WebActivity as the system hands it. */
    private void returnResult(Activity bar) {
        // The barcode screen must already have finished with its result; receiveResult pairs it
        // with the original request intent so the request code matches, and following 300 ms lets
        // WebActivity act on it.
        assertTrue(bar.isFinishing());
        shadowOf(web).receiveResult(bar.getIntent(), shadowOf(bar).getResultCode(), shadowOf(bar).getResultIntent());
        driver.follow(Duration.ofMillis(300));
    }

    /** The Room history as the app's LiveData gives it (newest first), once the writes posted so far are done. */
    private List<BarCodeInfo> history() throws InterruptedException {
        // Queued inserts must finish first, or the query could miss the newest row.
        awaitWrites();
        LiveData<List<BarCodeInfo>> data = BarCodeRepository.getInstance(null).getHistory();
        List<List<BarCodeInfo>> values = new ArrayList<>();
        Observer<List<BarCodeInfo>> observer = values::add;
        data.observeForever(observer);
        // The first LiveData value arrives only after Room's query thread runs, so the app is
        // settled until it does.
        settleUntil(() -> !values.isEmpty()); // Room queries on its own thread
        data.removeObserver(observer);
        // The last value is the most recent one; if none arrived within the time limit the list is
        // empty and get(-1) throws, failing the test.
        return values.get(values.size() - 1);
    }

    /** Waits for the database writes posted so far: the disk executor runs them in order. */
    private static void awaitWrites() throws InterruptedException {
        CountDownLatch written = new CountDownLatch(1);
        // A countdown queued behind the pending writes runs only after all of them, given the
        // in-order executor.
        AppExecutors.getInstance().diskIO().execute(written::countDown);
        // The 10 s limit turns a stuck executor into a failed assertion instead of a hang.
        assertTrue(written.await(10, TimeUnit.SECONDS));
    }

    /** Settles the app until the condition holds, for at most 10 s of real time. */
    private void settleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        // A do-while settles at least once, even when the condition already holds.
        do {
            driver.settle();
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline);
    }

    /**
     * Calls a method of the object the page sees as "Android", with the WebView bridge's
     * coercion: a JS value reaches only primitive and String parameters (any other object type
     * gets null), and only primitive or String results come back as JS values.
     */
    private Object js(String name, Object... args) throws Exception {
        Object bridge = shadowOf(wv()).getJavascriptInterface("Android");
        // Takes the first public annotated method with this name; any further overload of the same
        // name is never tried.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
                Class<?>[] types = m.getParameterTypes();
                Object[] in = new Object[types.length];
                for (int i = 0; i < in.length; i++) {
                    // Example: setStoreSelected(MEMBER, false) passes both values when the
                    // parameters are a String and a boolean; an object-typed parameter gets null,
                    // and args shorter than the parameter list throw.
                    in[i] = types[i].isPrimitive() || types[i] == String.class ? args[i] : null;
                }
                Object out = m.invoke(bridge, in);
                Class<?> type = m.getReturnType();
                // invoke boxes primitive results, so a boolean comes back as a Boolean that
                // assertEquals(true, ...) can compare.
                return type.isPrimitive() || type == String.class ? out : "[Java object]";
            }
        }
        throw new AssertionError("no @JavascriptInterface " + name);
    }

    @Test
    public void tabsLoadTheirPagesWithTheRequestHeaders() {
        // An empty cookie string launches with no member cookie.
        open("");
        BottomNavigationView nav = web.findViewById(R.id.nav_bottom);
        // Insertion order is kept so home is selected last, after the other tabs, and its load is
        // still checked.
        Map<Integer, String> tabs = new LinkedHashMap<>();
        tabs.put(R.id.nav_search, SHOP + "shop/default.aspx");
        tabs.put(R.id.nav_cart, SHOP + "shop/cart/cart.aspx");
        tabs.put(R.id.nav_notification, SHOP + "disp/CKmSpSfViewMessage.jsp");
        tabs.put(R.id.nav_mypage, SHOP + "shop/customer/menu.aspx");
        tabs.put(R.id.nav_home, SHOP + "shop/apptop.aspx");
        Map<String, String> headers = WebRepository.getInstance(null).getRequestHeader();
        // The UUID header must be 64 lowercase hex digits; the assertion message shows the actual
        // value.
        assertTrue(headers.get("UUID"), headers.get("UUID").matches("[0-9a-f]{64}")); // SHA-256 in hex
        for (Map.Entry<Integer, String> tab : tabs.entrySet()) {
            nav.setSelectedItemId(tab.getKey());
            assertEquals(tab.getValue(), loaded());
            // Every tab load must carry the same header map the repository hands out.
            assertEquals(headers, shadowOf(wv()).getLastAdditionalHttpHeaders());
        }
    }

    @Test
    public void tabsStillLoadTheirPagesAfterARotation() {
        open("");
        // The recreated instance replaces web, so wv and loaded read the new activity's WebView.
        web = (WebActivity) driver.recreate();
        ((BottomNavigationView) web.findViewById(R.id.nav_bottom)).setSelectedItemId(R.id.nav_cart);
        assertEquals(SHOP + "shop/cart/cart.aspx", loaded());
    }

    @Test
    public void tabHighlightFollowsTheLoadedPage() {
        open("");
        BottomNavigationView nav = web.findViewById(R.id.nav_bottom);
        // Rows are a page path and the tab expected afterwards; order matters because the
        // confirm.aspx row only holds if the row before it selected mypage.
        Object[][] pages = {
                {"shop/cart/cart.aspx?from=goods", R.id.nav_cart},
                {"shop/goods/goods.aspx?jan_CD=1", R.id.nav_search},
                {"disp/CKmSpSfViewMessage.jsp", R.id.nav_notification},
                {"shop/customer/menu.aspx", R.id.nav_mypage},
                {"shop/order/confirm.aspx", R.id.nav_mypage}, // no tab: the highlight stays
                {"shop/apptop.aspx?PROV_MYSTORE_CD=0101", R.id.nav_home}};
        for (Object[] page : pages) {
            // The favicon argument is null; starting a page alone is what moves the highlight.
            shadowOf(wv()).getWebViewClient().onPageStarted(wv(), SHOP + page[0], null);
            assertEquals(page[0].toString(), page[1], nav.getSelectedItemId());
        }
    }

    @Test
    public void linkRulesOpenStoreAndExternalAppsOrLoadInPlace() {
        open("");
        // A viewer activity for market, https and tel gives the ACTION_VIEW intents the app starts
        // somewhere to resolve to.
        ComponentName viewer = new ComponentName("org.viewer", "org.viewer.ViewActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : new String[]{"market", "https", "tel"}) {
            filter.addDataScheme(scheme);
        }
        shadowOf(web.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(web.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        Map<String, String> outside = new LinkedHashMap<>();
        // A store link is expected to leave as a market URI with the same id query.
        outside.put("https://play.google.com/store/apps/details?id=com.example.app", "market://details?id=com.example.app");
        // A PDF on the shop host, with an upper-case extension, still opens outside.
        outside.put(SHOP + "pdf/leaflet.PDF", SHOP + "pdf/leaflet.PDF");
        outside.put("https://line.me/R/ti/p/@shop", "https://line.me/R/ti/p/@shop");
        outside.put("tel:0120000000", "tel:0120000000");
        String before = loaded();
        for (Map.Entry<String, String> link : outside.entrySet()) {
            // Each of these is handled by the app, and the started intents are polled in the same
            // order the links were sent.
            assertTrue(link(link.getKey()));
            Intent intent = shadowOf(web).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link.getValue(), intent.getDataString());
        }
        // None of the outside links changed the WebView's page.
        assertEquals(before, loaded());

        // A shop page stays in place and is loaded by the client with the request headers.
        assertFalse(link(SHOP + "shop/goods/goods.aspx?g=1"));
        assertEquals(SHOP + "shop/goods/goods.aspx?g=1", loaded());
        assertEquals(WebRepository.getInstance(null).getRequestHeader(), shadowOf(wv()).getLastAdditionalHttpHeaders());
        // A page on another host also loads in place, but with no extra headers at all.
        assertFalse(link("https://www.example.org/map"));
        assertEquals("https://www.example.org/map", loaded());
        assertNull(shadowOf(wv()).getLastAdditionalHttpHeaders());
    }

    @Test
    public void appLinksOpenTheBarcodeScreenInTheirModesAndSaveTheCartCookie() {
        open("");
        // Columns: link host, expected scan type extra, expected target fragment extra, expected
        // request code.
        String[][] modes = {
                {"barCodeScan", "ALL", ScannerFragment.TAG, "257"},
                {"driveThrough", "BARCODE", ScannerFragment.TAG, "258"},
                {"driveThroughInput", "BARCODE", "InputCodeFragment", "258"}};
        // Drains the starts-for-result made during launch, so the next one polled comes from the
        // link under test.
        while (shadowOf(web).getNextStartedActivityForResult() != null) {
            // the starts so far
        }
        for (String[] mode : modes) {
            assertTrue(link("komeriapl://" + mode[0]));
            IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
            assertEquals(BarCodeActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(mode[1], started.intent.getStringExtra(BarCodeActivity.EXTRA_REQUEST_SCAN_TYPE));
            assertEquals(mode[2], started.intent.getStringExtra(BarCodeActivity.EXTRA_REQUEST_TARGET_FRAGMENT));
            assertEquals(Integer.parseInt(mode[3]), started.requestCode);
        }
        // The cookie goes into the WebView's cookie store; the update_cart link must copy it into
        // the saved Cookies preference.
        android.webkit.CookieManager.getInstance().setCookie(SHOP, "CART=7");
        assertTrue(link("komeriapl://update_cart"));
        assertTrue(web.getSharedPreferences("ALRINOR_MG", 0).getString("Cookies", "").contains("CART=7"));
    }

    @Test
    public void pageReadsAndSetsTheStoreSelection() throws Exception {
        // The member cookie is what lets the launch find a store for this member.
        open("V1_COMM_011=" + MEMBER); // the start finds the member's store and marks it selected
        // js returns the boxed Boolean the bridge method gave.
        assertEquals(true, js("getStoreSelected", MEMBER));
        js("setStoreSelected", MEMBER, false);
        assertEquals(false, js("getStoreSelected", MEMBER));
    }

    @Test
    public void backGoesThroughHistoryThenAsksOnceMoreWithinTwoSeconds() throws Exception {
        open("");
        // Two history entries are pushed and each reported finished, leaving default.aspx as the
        // current page.
        for (String url : new String[]{SHOP + "shop/apptop.aspx", SHOP + "shop/default.aspx"}) {
            shadowOf(wv()).pushEntryToHistory(url);
            shadowOf(wv()).getWebViewClient().onPageFinished(wv(), url);
        }
        // Away from the top page with history behind it, back navigates the WebView and shows no
        // toast.
        web.onBackPressed();
        assertEquals(1, shadowOf(wv()).getGoBackInvocations());
        assertEquals(0, ShadowToast.shownToastCount());
        // Reporting apptop.aspx as finished puts the screen on the top page, where back asks
        // before closing instead of navigating.
        shadowOf(wv()).getWebViewClient().onPageFinished(wv(), SHOP + "shop/apptop.aspx");

        web.onBackPressed();
        assertEquals(web.getString(R.string.toast_app_close_message), ShadowToast.getTextOfLatestToast());
        // A real sleep, since the app compares wall-clock times; 2100 ms passes the 2 s window, so
        // the next press counts as a first press again.
        Thread.sleep(2100); // the app reads the wall clock
        web.onBackPressed(); // more than 2 s later: asks again
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(web.isFinishing());
        // This press falls within 2 s of the toast just shown, so the activity finishes.
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void fileChooserAnswersThePageAndGeolocationIsAllowedForTheShopOnly() {
        open("");
        WebChromeClient chrome = shadowOf(wv()).getWebChromeClient();
        Uri photo = Uri.parse("content://media/external/images/media/1");
        List<Uri[]> answers = new ArrayList<>();
        // Three answers in turn: OK with a Uri yields an array of one Uri; canceled yields null;
        // OK with no data intent also yields null.
        Intent[] results = {new Intent().setData(photo), new Intent().setData(photo), null};
        int[] resultCodes = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_OK}; // the last without data
        for (int i = 0; i < resultCodes.length; i++) {
            // The params argument is null; returning true means the app keeps the callback and
            // will answer it.
            assertTrue(chrome.onShowFileChooser(wv(), answers::add, null));
            IntentForResult pick;
            // Starts are skipped until the pick intent; if none comes, pick turns null and the
            // loop throws.
            do {
                pick = shadowOf(web).getNextStartedActivityForResult(); // after the permission request
            } while (!Intent.ACTION_PICK.equals(pick.intent.getAction()));
            shadowOf(web).receiveResult(pick.intent, resultCodes[i], results[i]);
        }
        assertArrayEquals(new Uri[]{photo}, answers.get(0));
        assertNull(answers.get(1));
        assertNull(answers.get(2));

        Map<String, Boolean> allowed = new LinkedHashMap<>();
        // Only the https shop host and the https card host should be allowed; http on the shop
        // host and any other host are refused.
        for (String origin : new String[]{"https://www.shop.example", "https://my.card.example",
                "http://www.shop.example", "https://www.example.org"}) {
            chrome.onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> allowed.put(o, allow));
        }
        // The map keeps the origins' order, so the string lists the answers in the order asked.
        assertEquals("[true, true, false, false]", allowed.values().toString());
    }

    @Test
    public void typedCodeOpensTheDriveThroughPageAndItsTitleNamesTheHistoryRow() throws Exception {
        open("");
        // The link starts BarCodeActivity for a result; follow returns that activity.
        link("komeriapl://driveThroughInput");
        Activity bar = driver.follow();
        // All three tab fragments are present at once, not only the one shown.
        assertEquals(3, ((FragmentActivity) bar).getSupportFragmentManager().getFragments().size()); // every tab kept
        // Submitting an empty code shows the no-input alert and keeps the screen open.
        bar.findViewById(R.id.btn_input_code).performClick();
        assertEquals(bar.getString(R.string.no_input_alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(bar.isFinishing());

        ((EditText) bar.findViewById(R.id.input_code)).setText("4901234567894");
        bar.findViewById(R.id.btn_input_code).performClick();
        returnResult(bar);
        // The typed mode loads the drive-through page with the code as jan and MODE=INS.
        String url = SHOP + "shop/customer/drivethrough.aspx?jan=4901234567894&MODE=INS";
        assertEquals(url, loaded());
        // The title arriving after the load is what names the newest history row, read as element
        // 0.
        shadowOf(wv()).getWebChromeClient().onReceivedTitle(wv(), "Drive-through order");
        BarCodeInfo row = history().get(0);
        assertEquals(url, row.getContent());
        assertEquals("Drive-through order", row.getTitle());
    }

    @Test
    public void scannedCodeOpensItsGoodsPage() throws Exception {
        open("");
        link("komeriapl://barCodeScan");
        FragmentActivity bar = (FragmentActivity) driver.follow();
        for (Fragment fragment : bar.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ScannerFragment) {
                // The scanner's callback field is private, so it is read by reflection and called
                // as a scan would call it.
                Field callback = ScannerFragment.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((BarcodeCallback) callback.get(fragment)).barcodeResult(
                        new BarcodeResult(new Result("4901234567894", null, null, BarcodeFormat.EAN_13), null));
            }
        }
        returnResult(bar);
        assertEquals(SHOP + "shop/goods/goods.aspx?jan_CD=4901234567894", loaded());
        // The scanned code is saved as the newest row's barcode id.
        assertEquals("4901234567894", history().get(0).getBarcodeId());
    }

    @Test
    public void historyTabListsNewestFirstAndResubmitsARow() throws Exception {
        open("");
        // The repository is fetched with its database here, before any read passes null.
        BarCodeRepository repository = BarCodeRepository.getInstance(AppDatabase.getInstance(AppExecutors.getInstance()));
        repository.insertHistory("111", SHOP + "shop/goods/goods.aspx?jan_CD=111");
        // The pause keeps the two ids apart, so 222 sorts as the newer row.
        Thread.sleep(5); // ids are wall-clock milliseconds
        repository.insertHistory("222", SHOP + "shop/goods/goods.aspx?jan_CD=222");
        awaitWrites();
        link("komeriapl://qrCodeScan");
        Activity bar = driver.follow();
        ((TabLayout) bar.findViewById(R.id.tab_barcode)).getTabAt(1).select();
        settleUntil(() -> bar.findViewById(R.id.history_list) != null
                && ((ListView) bar.findViewById(R.id.history_list)).getCount() == 2);
        ListView list = bar.findViewById(R.id.history_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("222", ((BarCodeInfo) list.getAdapter().getItem(0)).getBarcodeId());

        // Position 1 is the older row, 111; clicking it returns that row's URL as the result.
        list.performItemClick(null, 1, 1);
        returnResult(bar);
        assertEquals(SHOP + "shop/goods/goods.aspx?jan_CD=111", loaded());
        // Still two rows after the resubmission.
        assertEquals(2, history().size()); // a re-submitted row is not saved again
    }

    @Test
    public void pushNotificationOpensWebActivityOnItsUrl() {
        // The app is not running when the message arrives.
        open(null);
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // msgId 7 becomes the notification id, and the shown title is the app name rather than the
        // payload's title.
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("msgId", "7")
                .addData("lUrl", SHOP + "shop/sale.aspx").addData("message", "Sale").addData("title", "T").build());
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        // The channel the notification uses carries the app's channel name.
        assertEquals(app.getString(R.string.notification_channel_name),
                manager.getNotificationChannel(notification.getChannelId()).getName().toString());
        // Starting from the notification's saved intent launches WebActivity straight onto lUrl.
        web = (WebActivity) driver.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(SHOP + "shop/sale.aspx", loaded());

        // Without msgId: the payload's title, id 0; the tap reaches the running activity.
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("lUrl", SHOP + "shop/news.aspx")
                .addData("message", "News").addData("title", "Notice").build());
        notification = shadowOf(manager).getNotification(0);
        assertEquals("Notice", notification.extras.getString(Notification.EXTRA_TITLE));
        // newIntent must deliver to the existing activity, which then loads the new link.
        assertEquals(web, driver.newIntent(shadowOf(notification.contentIntent).getSavedIntent()));
        assertEquals(SHOP + "shop/news.aspx", loaded());
        // A message under a shown msgId replaces that notification, and its tap opens its own link.
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("msgId", "7")
                .addData("lUrl", SHOP + "shop/event.aspx").addData("message", "Event").build());
        // The message reusing msgId 7 replaced that notification; its saved intent carries the new
        // lUrl extra.
        assertEquals(SHOP + "shop/event.aspx", shadowOf(shadowOf(manager).getNotification(7).contentIntent)
                .getSavedIntent().getStringExtra("lUrl"));
    }

    @Test
    public void playServicesErrorAndAppIndexingRunWithTheScreen() throws Exception {
        open("");
        // The Play Services error dialog is shown as a tagged fragment during launch.
        DialogFragment error = (DialogFragment) web.getSupportFragmentManager().findFragmentByTag("GooglePlayServicesErrorDialog");
        // Cancelling it must lead, once settled, to the app's own alert with the cancel message.
        error.getDialog().cancel();
        driver.settle();
        assertEquals(web.getString(R.string.play_service_cancel_alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The list of active actions is private, so it is read by reflection.
        Field field = FirebaseUserActions.class.getDeclaredField("mActive");
        field.setAccessible(true);
        List<?> active = (List<?>) field.get(FirebaseUserActions.getInstance());
        Object view = Actions.newView("公式ショップアプリ", "https://www.shop.example/top/CKmSpSfTop.jsp");
        // Counts matches with equals, so any start of the same view action with this title and URL
        // is counted.
        int started = Collections.frequency(active, view);
        assertTrue(started > 0);
        link("komeriapl://barCodeScan");
        // Covering WebActivity with the barcode screen stops it, which must end exactly one of
        // those actions.
        driver.follow(); // WebActivity stops under the barcode screen
        assertEquals(started - 1, Collections.frequency(active, view));
    }
}
