/*
 * Hosts a three-page pager (manual input, history, camera scanner) whose fragments hand a code
 * back through returnResult. The activity turns that code into a URL, records it through the
 * activity-scoped BarCodeViewModel when asked, and finishes with RESULT_OK carrying the URL. Two
 * intent extras steer it: one picks the starting tab and the other sets the scan type. Scan type
 * "ALL" enables QR scanning and goods-page URLs, and any other value gives the drive-through flow.
 * Moving to the scanner page is what triggers the camera permission request.
 */
package com.alrinor.komeriapl.ui.barcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.internal.Objects;
import com.google.android.material.tabs.TabLayout;
import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.util.AppUtility;

public class BarCodeActivity extends AppCompatActivity implements OnFragmentInteractionListener {
    private static final String TAG = "BarCodeActivity";

    // request by targetFragment pattern
    public static final String EXTRA_REQUEST_TARGET_FRAGMENT = "targetFragment";

    // request which code you should scan
    public static final String EXTRA_REQUEST_SCAN_TYPE = "scanType";

    /**
     * Request code sent with the camera permission request.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 1000;

    private TabLayout mTabLayout;

    /**
     * Scan type from the launching intent; it decides the scanner tab title and which URL form
     * returnResult builds.
     */
    private String mScanType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bar_code);

        mTabLayout = findViewById(R.id.tab_barcode);

        String targetFragment = getIntent().getStringExtra(EXTRA_REQUEST_TARGET_FRAGMENT);
        // This must be set before the pager is wired to the tabs below, because building the tabs
        // reads page titles, and getPageTitle consults mScanType.
        mScanType = getIntent().getStringExtra(EXTRA_REQUEST_SCAN_TYPE);

        // setupWithViewPager creates one tab per adapter page, titled from getPageTitle.
        mTabLayout.setupWithViewPager(getViewPager());

        // Objects.equal accepts a null extra. Without a matching target the pager stays on
        // position 0, the input tab.
        if (Objects.equal(targetFragment, ScannerFragment.TAG)) {
            // Selecting the tab moves the pager, so the page listener then asks for camera
            // permission.
            selectTab(MyFragmentPagerAdapter.POS_SCANNER);
        }
    }

    /**
     * Maps pager positions 0 to 2 to the input, history and scanner fragments and their titles.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        /** BarCode only has three tabs. */
        private static final int COUNT = 3;

        static final int POS_INPUT_CODE = 0;
        static final int POS_HISTORY = 1;
        static final int POS_SCANNER = 2;

        MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case POS_INPUT_CODE:
                    return new InputCodeFragment();
                case POS_HISTORY:
                    return new HistoryFragment();
                case POS_SCANNER:
                    // Reads the scan type from the intent again; this is the same value held in
                    // mScanType.
                    return ScannerFragment.newInstance(getIntent().getStringExtra(EXTRA_REQUEST_SCAN_TYPE));
                default:
                    throw new IndexOutOfBoundsException(position + " is invalid tab");
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int id;
            switch (position) {
                case POS_INPUT_CODE:
                    id = R.string.tab_input_code;
                    break;
                case POS_HISTORY:
                    id = R.string.tab_history;
                    break;
                case POS_SCANNER:
                    // Example: scan type "ALL" gives the scanner title, while any other value,
                    // null included, gives the drive-through title.
                    id = ScannerFragment.enableScanQrCode(mScanType) ?
                            R.string.tab_scanner : R.string.tab_drive_through;
                    break;
                default:
                    throw new IndexOutOfBoundsException(position + " is out of index.");
            }
            return getString(id);
        }

        @Override
        public int getCount() {
            return COUNT;
        }
    }

    /**
     * Creates the ViewPager and couple with TabLayout.
     * @return the ViewPager
     */
    private ViewPager getViewPager() {
        final MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        final ViewPager viewpager = findViewById(R.id.viewpager_barcode);
        viewpager.setAdapter(adapter);
        // A limit equal to the page count (3) keeps every page alive, so switching tabs never
        // destroys the scanner or history views.
        viewpager.setOffscreenPageLimit(adapter.getCount());
        // This only fires on a page change, so the initial page 0 asks for nothing.
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == MyFragmentPagerAdapter.POS_SCANNER) {
                    requestCameraPermission();
                }
            }
        });
        return viewpager;
    }

    /**
     * Selects the tab at the given position.
     * @param pos position of the tab that will be shown
     */
    private void selectTab(int pos) {
        // getTabAt returns null for an out-of-range position; that case is logged instead of
        // crashing.
        final TabLayout.Tab tab = mTabLayout.getTabAt(pos);
        if (tab != null) {
            tab.select();
        } else {
            Log.e(TAG, "Tab index " + pos + " does not exist");
        }
    }

    /**
     * Request permission to use camera, or show an alert when the device has no camera.
     */
    private void requestCameraPermission() {
        // whether device has CAMERA feature, if has then request according permission,
        // or show alert
        if (AppUtility.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // Asks only when the permission is not yet granted. A device with no camera gets the
            // dialog instead.
            if (!AppUtility.hasPermission(Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[] {Manifest.permission.CAMERA},
                        REQUEST_PERMISSION_CAMERA);
            }
        } else {
            AppUtility.showDialog(this, R.string.scan_alert_no_camera,
                    R.string.btn_ok, 0, null, null);
        }
    }

    @Override
    public void returnResult(String code, boolean save) {
        // A null or empty code is ignored and the activity stays open.
        if (TextUtils.isEmpty(code)) {
            return;
        }

        // Scoped to this activity, so it is the same instance HistoryFragment observes, and an
        // insert here updates that list.
        final BarCodeViewModel model = ViewModelProviders.of(this).get(BarCodeViewModel.class);

        final Intent intent = new Intent();
        final String url;
        if (mScanType.equals("ALL")) {
            url = code.toLowerCase().startsWith("http") ?
                    code : "https://www.shop.example/shop/goods/goods.aspx?jan_CD=" + code;
        } else {
            url = "https://www.shop.example/shop/customer/drivethrough.aspx?jan="
                    + code + "&MODE=INS";
        }
        // The caller reads the URL back under the key "lUrl".
        intent.putExtra("lUrl", url);
        // The input and scanner pages pass true; history taps pass false, so reopening an entry
        // adds no duplicate row.
        if (save) {
            model.insertHistory(code, url);
        }
        // The result is set before finish so the caller receives it.
        setResult(RESULT_OK, intent);
        finish();
    }
}
