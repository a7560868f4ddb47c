/*
 * Shows the stores near the coordinates passed in the launching intent and registers the store the
 * user taps. onCreate reads the "lat" and "lon" extras and asks StoreRepository for stores. The
 * repository answers through the callbacks success, failed and coMapPNOSuccess. success fills the
 * list from the repository, and a tap on a row sends a registration request for that store's code
 * and saves the code. coMapPNOSuccess then marks the member's store as selected through
 * WebRepository and opens WebActivity. The fields intent, list and mStoreRepository are set in
 * onCreate or success and read later by the dialog and click handlers.
 */
package com.alrinor.komeriapl.ui.searchstore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.StoreRepository;
import com.alrinor.komeriapl.data.WebRepository;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.data.remote.entity.STOCKINFO;
import com.alrinor.komeriapl.ui.PostalCodeActivity;
import com.alrinor.komeriapl.ui.web.WebActivity;
import com.alrinor.komeriapl.util.AppUtility;

import java.util.ArrayList;
import java.util.List;

public class SearchStoreActivity extends AppCompatActivity implements StoreRepository.StoreRepositoryCallBack {

    Intent intent;
    StoreRepository mStoreRepository;
    WebRepository mWebRepository;
    List<STOCKINFO> list;
    private ProgressBar bar;
    private double lat;
    private double lon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_store);
        bar = findViewById(R.id.progressBar);

        intent = getIntent();
        // Both extras default to 0, so missing coordinates and the point (0, 0) take the same path
        // in the check below.
        lat = intent.getDoubleExtra("lat", 0);
        lon = intent.getDoubleExtra("lon", 0);
        if (lat == 0 && lon == 0) {
            // The isFinishing check keeps a dialog from being shown on an activity that is already
            // closing.
            if (!isFinishing()) {
            AppUtility.showDialog(SearchStoreActivity.this, R.string.store_not_found,
                    R.string.btn_ok, 0,
                    (di, i) -> {

                        Intent newIntent = new Intent(SearchStoreActivity.this, WebActivity.class);

                        startActivity(newIntent);
                        finish();
                    }
                    , null);}

            // Returning here skips creating both repositories, so they stay null on this path.
            return;
        }


        mStoreRepository = StoreRepository.getInstance(ApiHelper.getAlrinorApi("https://www.store-app.example/"));
        // Callbacks are registered before the request so that success or failed reaches this
        // activity.
        mStoreRepository.setCallbacks(this);
        // The coordinates are passed to the request as strings.
        mStoreRepository.requestStores(String.valueOf(lat), String.valueOf(lon), "50",  "20");


        // mWebRepository is only used later, in coMapPNOSuccess, to record the chosen store.
        mWebRepository = WebRepository.getInstance(ApiHelper.getAlrinorApi("https://203.0.113.10/Smt/"));
    }


    @Override
    public void success() {
        RecyclerView searchstoreRecyclerView = findViewById(R.id.searchstoreRecyclerView);
        searchstoreRecyclerView.addItemDecoration(new DividerItemDecoration(
                SearchStoreActivity.this, DividerItemDecoration.VERTICAL)
        );
        searchstoreRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        list = new ArrayList<>();
        // The new ArrayList is replaced at once by the repository's list, which is the same object
        // the adapter shows and the click listener indexes.
        list = mStoreRepository.getList();
        // The empty-result dialog depends on the "from" extra. "firstOpen" sets
        // PostalCodeActivity's finish flag and opens PostalCodeActivity. "postalCode" only
        // finishes, which returns to the previous screen. Any other value shows no dialog. In
        // every case the adapter is still attached below, with the empty list.
        if (list.size() == 0) {
            String from = intent.getStringExtra("from");
        switch (from) {
            case "firstOpen":
                if (!isFinishing()) {
                AppUtility.showDialog(SearchStoreActivity.this, R.string.store_not_found,
                        R.string.btn_re_search, 0,
                        (di, i) -> {

                            PostalCodeActivity.isFinish.setFinishFlg(true);
                            intent = new Intent(SearchStoreActivity.this, PostalCodeActivity.class);

                            startActivity(intent);
                            finish();
                        }
                        , null);}
                break;

            case "postalCode":

                AppUtility.showDialog(SearchStoreActivity.this, R.string.store_not_found,
                        R.string.btn_re_search, 0,
                        (di, i) -> finish()
                        , null);
                break;
        }
        }

        // The adapter gets the search point so it can show each store's distance from it.
        SearchStoreAdapter searchStoreAdapter = new SearchStoreAdapter(list, lat, lon);
        searchstoreRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchstoreRecyclerView.setAdapter(searchStoreAdapter);

        searchStoreAdapter.setOnItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling the tapped row stops a repeated tap on it from sending a second
                // request.
                v.setEnabled(false);
                SharedPreferences preferences = AppUtility.getContext().getSharedPreferences("ALRINOR_MG",
                        MODE_PRIVATE);
                // A non-empty "UPDAPP" value chooses the update request. An absent value falls
                // back to "", so an empty or absent value chooses a new registration.
                String mUpdpp = preferences.getString("UPDAPP", "");
                // the row's view id holds its position in the list
                if (mUpdpp.length() > 0) {
                    mStoreRepository.requestAppMemberRegistrationUpdate(list.get(v.getId()).getSTORE_CD());
                } else {
                    mStoreRepository.requestAppMemberRegistration(list.get(v.getId()).getSTORE_CD());
                }
                // The store code is saved whichever registration request was sent.
                mStoreRepository.flushMyStoreCode(list.get(v.getId()).getSTORE_CD());


            }
        });
        // The progress bar is hidden only after the list and its click handling are set up.
        bar.setVisibility(View.INVISIBLE);

    }

    @Override
    public void coMapPNOSuccess() {
        Log.i("coMapPNOSuccess", "coMapPNOSuccess");
        // The member number held by the repository is marked as having a selected store before
        // WebActivity opens.
        mWebRepository.setStoreSelected(mStoreRepository.getMemno(), true);
        PostalCodeActivity.isFinish.setFinishFlg(true);
        // A Handler on the main looper waits 500 ms before opening WebActivity and closing this
        // screen.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent webIntent = new Intent(SearchStoreActivity.this, WebActivity.class);
                startActivity(webIntent);
                finish();
            }
        }, 500);



    }


    @Override
    public void failed() {
        // On a failed search, OK sets PostalCodeActivity's finish flag and goes to WebActivity.
        if (!isFinishing()) {
        AppUtility.showDialog(SearchStoreActivity.this, R.string.store_search_faild, R.string.btn_ok, 0,
                (di, i) -> {

                    PostalCodeActivity.isFinish.setFinishFlg(true);
                    Intent homeIntent = new Intent(SearchStoreActivity.this, WebActivity.class);

                    startActivity(homeIntent);
                    finish();
                }
                , null);}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this activity and consumes the event, and other keys keep their default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
