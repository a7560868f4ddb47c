/*
 * Asks for fine location permission on open and, once it is held, shows a progress bar, disables
 * Next, registers a location listener through AppUtility and starts a 20-second timer. The first
 * location fix is stored in static latitude and longitude fields, the listener is removed, the bar
 * is hidden and Next is enabled. Next opens SearchStoreActivity with the coordinates when the
 * permission is held, or PostalCodeActivity when it is not. If the timer fires while both
 * coordinates are still zero, location updates are removed and a dialog sends the user to postal
 * code entry.
 */
package com.alrinor.komeriapl.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.ui.searchstore.SearchStoreActivity;
import com.alrinor.komeriapl.util.AppUtility;

import java.util.Timer;
import java.util.TimerTask;

public class FirstOpenActivity extends AppCompatActivity {
    private static final String TAG = "FirstOpenActivity";
    /**
     * Static so the static LOCATION_LISTENER can write them. The pair 0,0 is read by timeout() as
     * "no fix yet".
     */
    private static double lat = 0, lon = 0;
    /**
     * Static so the static listener can reach it; it holds the view of the most recently created
     * instance.
     */
    private static Button btnNext;
    private static ProgressBar bar;
    private Runnable timeout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_open);
        btnNext = findViewById(R.id.button_next);
        btnNext.setOnClickListener(mClickListener);
        bar = findViewById(R.id.progressBar);
        // With the permission already held, this goes straight to the same start-up steps the
        // permission callback runs on a grant.
        if (ContextCompat.checkSelfPermission(FirstOpenActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {
                    Manifest.permission.ACCESS_FINE_LOCATION,
            };
            // Request code 1000 is the value onRequestPermissionsResult matches.
            ActivityCompat.requestPermissions(FirstOpenActivity.this, permissions, 1000);
        } else {
            bar.setVisibility(View.VISIBLE);
            btnNext.setEnabled(false);
            AppUtility.setLocation(LOCATION_LISTENER);
            timeOutCount();
        }
    }

    private final View.OnClickListener mClickListener = view -> {
        // Disabled first so that a second tap cannot start another screen before finish() runs.
        btnNext.setEnabled(false);
        Intent intent;
        // The permission is checked again at tap time. After a denial, Next leads to postal code
        // entry instead of the coordinates.
        if (AppUtility.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            intent = new Intent(FirstOpenActivity.this, SearchStoreActivity.class);
            intent.putExtra("lat", lat);
            intent.putExtra("lon", lon);
            intent.putExtra("from", "firstOpen");
        } else {
            intent = new Intent(FirstOpenActivity.this, PostalCodeActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        finish();
    };

    private Handler handler = new Handler();
    private Timer mTimer;

    public void timeOutCount() {
        // The true argument makes the timer thread a daemon. The first run comes after 20000 ms,
        // and the 20000 ms period never repeats because the task cancels the timer.
        mTimer = new Timer(true);
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer thread posts to the handler, so timeout() and its dialog run on
                    // the thread that created the activity.
                    handler.post(new Runnable() {
                        public void run() {
                            timeout();
                            mTimer.cancel();
                        }
                    });
                }
            }, 20000, 20000);
    }

    private void timeout() {
        // Acts only while no fix has arrived. A fix that came in during the 20 seconds leaves the
        // screen as it is.
        if(lat == 0 && lon == 0){
            AppUtility.removeLocation();
            // No dialog is shown on an activity that is already finishing.
            if(!isFinishing()){
                AppUtility.showDialog(this, R.string.location_faild, R.string.btn_ok, 0, (dialogInterface, i) -> {
                    Intent i2 = new Intent(FirstOpenActivity.this, PostalCodeActivity.class);
                    startActivity(i2);
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    finish();
                }, null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer and drops any posted timeout, so no dialog is shown for a destroyed
        // activity.
        if (mTimer != null) mTimer.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int grantResults[]) {
        Log.d(TAG, "onRequestPermissionResult");
        // Only the first result is read. An empty array, as from an interrupted request, counts as
        // denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == 1000) {
            Log.i(TAG, "Location_ authority " + (granted ? "granted" : "denied"));
            // On a denial nothing else changes, so Next goes to PostalCodeActivity.
            if (granted) {
                bar.setVisibility(View.VISIBLE);
                btnNext.setEnabled(false);
                AppUtility.setLocation(LOCATION_LISTENER);
                timeOutCount();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private static final LocationListener LOCATION_LISTENER = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lat = location.getLatitude();
            lon = location.getLongitude();
            // Unregisters after the first update, so only one fix is taken per start.
            AppUtility.removeLocation(LOCATION_LISTENER);
            bar.setVisibility(View.INVISIBLE);
            btnNext.setEnabled(true);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
}
