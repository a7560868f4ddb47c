/*
 * Camera scanner tab built on CompoundBarcodeView. newInstance stores the scan type in the
 * arguments, and onCreateView uses it to choose the barcode formats and status text. Scanning runs
 * only while the page is shown. setUserVisibleHint records visibility and drives onResume and
 * onPause. onResume starts the camera, a single decode and the screen-on flag, and onPause undoes
 * them. A decoded non-empty code vibrates the device and goes to the activity with save set to
 * true.
 */
package com.alrinor.komeriapl.ui.barcode;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.common.internal.Objects;
import com.google.zxing.ResultPoint;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.util.AppUtility;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class ScannerFragment extends BarCodeBaseFragment {

    public static final String TAG = "ScannerFragment";

    /**
     * Arguments key holding the scan type passed to newInstance.
     */
    private static final String ARG_SCAN_TYPE = "SCAN_TYPE";

    private CompoundBarcodeView mBarcodeView;
    private CompoundButton mTorchButton;
    private TextView mWarnTextView;
    /**
     * All pager pages stay alive, so onResume also runs while this page is off-screen; this flag
     * keeps the camera off unless the page is visible.
     */
    private boolean mIsVisibleToUser;

    /**
     * Registered through decodeSingle, so it receives at most one result per onResume.
     */
    private final BarcodeCallback mCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            final String code = result.getText();
            // Decoding was started with decodeSingle, so after this return the scanner stays idle
            // until the next onResume.
            if (TextUtils.isEmpty(code)) {
                Log.w(TAG, "CODE is null");
                return;
            }

            // do vibration and process by Activity
            final Vibrator vibrator = (Vibrator) AppUtility.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 200 ms as feedback that a code was read.
            vibrator.vibrate(200);
            mListener.returnResult(code, true);
            Log.i(TAG, "CODE is " + code);
        }

        // thinks output POINTS is noise
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * The scan type goes in the arguments rather than a field, so the framework restores it when
     * it recreates the fragment.
     */
    public static ScannerFragment newInstance(String scanType) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SCAN_TYPE, scanType);
        ScannerFragment fragment = new ScannerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public ScannerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // With no container, no view is created and mBarcodeView stays null; setUserVisibleHint
        // checks for that case.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_scanner, container, false);

        // init views
        mBarcodeView = view.findViewById(R.id.barcode_scanner);
        mTorchButton = view.findViewById(R.id.btn_torch);
        mWarnTextView = view.findViewById(R.id.warn_scanner);

        // Must run after mBarcodeView is looked up, because it configures that view.
        createScanner();

        mTorchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mBarcodeView.setTorchOn();
                } else {
                    mBarcodeView.setTorchOff();
                }
            }
        });
        return view;
    }

    private void createScanner() {
        IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity());
        // Example: "ALL" adds QR_CODE to EAN_8, EAN_13 and CODE_128; any other value leaves QR
        // codes out.
        if (enableScanQrCode(getArguments().getString(ARG_SCAN_TYPE))) {
            intentIntegrator.setDesiredBarcodeFormats("EAN_8", "EAN_13", "CODE_128", "QR_CODE");
        } else {
            intentIntegrator.setDesiredBarcodeFormats("EAN_8", "EAN_13", "CODE_128");
        }
        // The scan intent is never started; it only carries the chosen formats into the embedded
        // view.
        mBarcodeView.initializeFromIntent(intentIntegrator.createScanIntent());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d(TAG, "setUserVisibleHint");
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        // The hint can arrive before onCreateView. The flag is already stored, so the later
        // onResume still honours it.
        if (mBarcodeView == null) {
            Log.w(ScannerFragment.TAG, "ScannerFragment hasn't been created");
            return;
        }
        // Calls the lifecycle methods directly, so swiping to or away from this page starts or
        // stops the camera.
        if (isVisibleToUser) {
            onResume();
        } else {
            onPause();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // super.onResume has already run, so an invisible page returns without starting the
        // camera.
        if (!mIsVisibleToUser) {
            return;
        }
        mBarcodeView.resume();
        mBarcodeView.decodeSingle(mCallback);
        // Re-evaluated on every resume, so the camera appears once permission has been granted in
        // the meantime.
        setVisibility();
        // keep screen lit up while camera is running.
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        mBarcodeView.pause();
        // Stops decoding as well, so a pending decodeSingle cannot deliver a result while the page
        // is hidden.
        mBarcodeView.getBarcodeView().stopDecoding();
        // allow the screen to turn off if user is on the other page.
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Without camera permission, the warning text is shown and the camera view is hidden. With
     * permission it is the reverse, and the status text follows the scan type. The torch button
     * appears only with both permission and a flash.
     */
    private void setVisibility() {
        boolean hasPermission = AppUtility.hasPermission(Manifest.permission.CAMERA);
        boolean hasFlash = hasPermission
                && AppUtility.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        mWarnTextView.setVisibility(
                hasPermission ? View.GONE : View.VISIBLE);

        if (hasPermission) {
            final String scantype = getArguments().getString(ARG_SCAN_TYPE);
            final String statusText = enableScanQrCode(scantype) ?
                    getString(R.string.scan_desc) : getString(R.string.scan_desc_drive_through);
            mBarcodeView.setVisibility(View.VISIBLE);
            mBarcodeView.setStatusText(statusText);
        } else {
            mBarcodeView.setVisibility(View.GONE);
        }

        mTorchButton.setVisibility(hasFlash ?
                View.VISIBLE : View.GONE);
    }

    /**
     * Null-tolerant comparison: null or any value other than "ALL" gives false, which means
     * drive-through mode.
     */
    static boolean enableScanQrCode(String scanType) {
        return Objects.equal(scanType, "ALL");
    }
}
