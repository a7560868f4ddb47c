/*
 * Robolectric tests drive the app from launch through AppDriver, which starts activities, follows
 * whatever they start next and settles pending work while AppDriver.server() answers network
 * calls. Helpers make a launch a returning one by recording a launcher start and seeding the
 * ALRINOR_MG preferences, hand in the location permission answer, and read the WebView's last
 * loaded URL. Each test checks where one start-up, store-pick, token or version flow ends.
 */
package com.alrinor.komeriapl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.AppLaunchChecker;
import androidx.recyclerview.widget.RecyclerView;

import com.alrinor.komeriapl.service.MyFirebaseMessagingService;
import com.alrinor.komeriapl.start.AppDriver;
import com.alrinor.komeriapl.ui.FirstOpenActivity;
import com.alrinor.komeriapl.ui.PostalCodeActivity;
import com.alrinor.komeriapl.ui.SplashActivity;
import com.alrinor.komeriapl.ui.searchstore.SearchStoreActivity;
import com.alrinor.komeriapl.ui.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The start, store-pick, token and version jobs, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.WebViewShadow.class)
public class StartTest {

    private final AppDriver driver = new AppDriver();

    private Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The permission dialog's answer, as the system hands it to the activity. */
    private Activity answerLocationPermission(Activity activity, boolean granted) {
        if (granted) {
            // Granting in the shadow application first makes later permission checks agree with
            // the answer; a denial grants nothing.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // The callback is called as the system would after the permission dialog, with request
        // code 1000; follow then returns the activity that the answer led to.
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return driver.follow();
    }

    private String lastLoadedUrl(Activity web) {
        // Robolectric's WebView renders nothing, so the last URL passed to it, recorded by its
        // shadow, is what the tests compare.
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private Activity returningLaunch(String cookies) {
        // Handing the launcher intent to AppLaunchChecker records a launcher start, so the next
        // launch is a returning one rather than a first one.
        AppLaunchChecker.onActivityCreate(Robolectric.buildActivity(Activity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).get());
        // APPVER equals the server's latest version unless a test changes it; a null cookies value
        // makes putString remove the key, and commit writes before the launch reads it.
        app().getSharedPreferences("ALRINOR_MG", Context.MODE_PRIVATE).edit()
                .putString("APPVER", "5.0.9").putString("Cookies", cookies).commit();
        return driver.launch();
    }

    @Test
    public void freshInstallPicksTheNearestStoreByLocation() {
        Activity first = driver.launch();
        assertEquals(FirstOpenActivity.class, first.getClass());
        answerLocationPermission(first, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.9135);
        fix.setLongitude(139.0590);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the position to the app's location listeners; the following
        // follow lets the screen react and enable next.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        driver.follow();
        Button next = first.findViewById(R.id.button_next);
        assertTrue(next.isEnabled());
        next.performClick();

        Activity search = driver.follow();
        assertEquals(SearchStoreActivity.class, search.getClass());
        RecyclerView stores = search.findViewById(R.id.searchstoreRecyclerView);
        // Three stores come back for this position, and the first row is the nearest, 新潟駅南店, with
        // its distance in km.
        assertEquals(3, stores.getAdapter().getItemCount());
        List<String> texts = AppDriver.visibleTexts(stores.getChildAt(0));
        assertTrue(texts.toString(), texts.contains("新潟駅南店"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("km")));

        stores.getChildAt(0).performClick();
        Activity web = driver.follow();
        assertEquals(WebActivity.class, web.getClass());
        String url = lastLoadedUrl(web);
        // The member number must be ten digits starting with 9, for example APL_MEM_NO=9123456789,
        // after the picked store's code and APP_MYSTORE_FIRST=1.
        assertTrue(url, url.matches("https://www\\.shop\\.example/shop/apptop\\.aspx\\?PROV_MYSTORE_CD=0101"
                + "&APP_MYSTORE_FIRST=1&APL_MEM_NO=9\\d{9}"));
    }

    @Test
    public void withoutLocationThePostalCodeFindsStores() {
        // A denied permission keeps FirstOpenActivity open, and next then leads to the postal code
        // screen.
        Activity postal = answerLocationPermission(driver.launch(), false);
        ((Button) postal.findViewById(R.id.button_next)).performClick();
        postal = driver.follow();
        assertEquals(PostalCodeActivity.class, postal.getClass());
        EditText code = postal.findViewById(R.id.input_postal_code);
        Button next = postal.findViewById(R.id.button_next);

        code.setText("999999");
        // Six digits are one short, so next stays disabled.
        assertFalse(next.isEnabled());
        ((PostalCodeActivity) postal).onRestart(); // back from the home screen with six digits typed
        // Coming back through onRestart must not enable next for the six-digit text.
        assertFalse(next.isEnabled());
        code.setText("9999999");
        // Seven digits that match no address: follow returns the same activity, and the error line
        // shows postal_code_err.
        next.performClick();
        assertEquals(postal, driver.follow());
        assertEquals(app().getString(R.string.postal_code_err),
                ((TextView) postal.findViewById(R.id.textErr)).getText().toString());

        // This code finds an address but no store nearby: the search screen opens empty with a
        // store_not_found alert, whose positive button goes back to the postal screen.
        code.setText("0600001");
        next.performClick();
        Activity search = driver.follow();
        assertEquals(SearchStoreActivity.class, search.getClass());
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.searchstoreRecyclerView)).getAdapter().getItemCount());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains(app().getString(R.string.store_not_found)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(postal, driver.follow());

        code.setText("9400062");
        next.performClick();
        search = driver.follow();
        RecyclerView stores = search.findViewById(R.id.searchstoreRecyclerView);
        assertTrue(AppDriver.visibleTexts(stores.getChildAt(0)).contains("長岡店"));
    }

    @Test
    public void returningLaunchWithTheShopCookieOpensTheShop() {
        // The shop cookie is picked out of a string with other cookies, and the shop top page
        // loads without any store or member parameters.
        Activity web = returningLaunch("V1_COMM_011=3000000101; other=1");
        assertEquals(WebActivity.class, web.getClass());
        assertEquals("https://www.shop.example/shop/apptop.aspx", lastLoadedUrl(web));
    }

    @Test
    public void returningLaunchWithoutTheCookieAsksForTheSessionStore() {
        assertEquals(WebActivity.class, returningLaunch(null).getClass());
    }

    @Test
    public void newTokenIsRegisteredAndSentAsHeader() {
        Activity web = returningLaunch(null);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("token-abc");
        // follow lets the token registration finish before the saved REG_ID and the server's token
        // list are checked.
        driver.follow();
        assertEquals("token-abc", app().getSharedPreferences("ALRINOR_MG", Context.MODE_PRIVATE).getString("REG_ID", ""));
        assertTrue(AppDriver.server().pushTokens().contains("token-abc"));
        ((android.view.View) web.findViewById(R.id.nav_bottom)).findViewById(R.id.nav_mypage).performClick();
        WebView webView = web.findViewById(R.id.web_view);
        // Opening my page from the bottom navigation sends the token as the id header of that page
        // load.
        assertEquals("token-abc", shadowOf(webView).getLastAdditionalHttpHeaders().get("id"));
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpdateDialog() {
        // Compared part by part, 10 is greater than 9, so 5.0.10 is newer than 5.0.9 although it
        // sorts before it as plain text.
        AppDriver.server().setLatestVersion("5.0.10"); // newer, part by part
        try {
            returningLaunch(null);
        } finally {
            AppDriver.server().setLatestVersion("5.0.9");
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.version_up_is_available), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.follow();
        // outsideIntents collects intents meant for other apps; the market page of this package
        // has to be among them.
        assertTrue(driver.outsideIntents().stream().anyMatch(intent ->
                "market://details?id=com.alrinor.komeriapl".equals(intent.getDataString())));
    }

    @Test
    public void theSameVersionShowsNoUpdateDialog() {
        returningLaunch(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog == null || !app().getString(R.string.version_up_is_available)
                .equals(shadowOf(dialog).getMessage().toString()));
    }

    @Test
    public void splashGoesOnWhenTheUserComesBackDuringItsWait() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        driver.settle(); // the update check fails: the two-second wait starts
        splash.pause().stop(); // home
        driver.follow();
        // Coming back after the wait has gone on while stopped must still move on, here to
        // FirstOpenActivity because no launcher start is recorded.
        splash.restart().resume();
        assertEquals(FirstOpenActivity.class, driver.follow().getClass());
    }

    @Test
    public void rotatedFirstScreenShowsOneLocationTimeout() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // recreate destroys the first instance and builds a second one, as a rotation does; the
        // permission was held from the start.
        Robolectric.buildActivity(FirstOpenActivity.class).setup().recreate();
        Thread.sleep(20_500); // the timers run on the wall clock
        driver.settle();
        // Although the screen existed as two instances during the wait, only one dialog may have
        // shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void storeSearchWithoutALocationAsksOnceAndLeavesOtherKeysToTheSystem() {
        // Opened from the first screen without any location, the store search shows a single
        // dialog.
        Activity search = driver.start(new Intent(app(), SearchStoreActivity.class).putExtra("from", "firstOpen"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // false leaves volume keys to the system; true for back, together with isFinishing, shows
        // that back closes the screen.
        assertFalse(search.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(search.isFinishing());
    }

    @Test
    public void provisionalStoreWithoutAMemberNumberStillOpensItsTopPage() {
        // A provisional store code saved with no member number: the URL carries the store
        // parameters but no APL_MEM_NO.
        app().getSharedPreferences("ALRINOR_MG", Context.MODE_PRIVATE).edit().putString("provMyStoreCode", "0101").commit();
        Activity web = returningLaunch(null);
        assertEquals("https://www.shop.example/shop/apptop.aspx?PROV_MYSTORE_CD=0101&APP_MYSTORE_FIRST=1", lastLoadedUrl(web));
    }
}
