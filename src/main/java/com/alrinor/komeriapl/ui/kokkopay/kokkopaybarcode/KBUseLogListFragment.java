/*
 * Lists a year of payment history for one of two card types, and lets the user switch type with a
 * spinner. onCreate reads the starting type from the arguments and binds the singleton history
 * repository's callbacks to this fragment. onCreateView builds the two-entry spinner, whose
 * selection listener sets isAlrinorCard and calls requestUseLogHistory. A successful reply becomes
 * RowData through createRowData and is installed as a new adapter; an error reply or failure shows
 * an error dialog instead. onDestroy unbinds the callbacks.
 */
package com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.KokkopayCustomerHistoryRepository;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerHistory;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayNavBaseFragment;
import com.alrinor.komeriapl.util.AppUtility;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class KBUseLogListFragment extends KokkopayNavBaseFragment implements KokkopayCustomerHistoryRepository.KokkopayCustomerHistoryRepositoryCallback{
    Spinner payMethodSpinner;
    RecyclerView recyclerView;
    KokkopayCustomerHistoryRepository mKokkopayCustomerHistoryRepository;
    boolean isAlrinorCard;
    ProgressBar progressBar;


    public static KBUseLogListFragment newInstance(String param1, String param2) {
        KBUseLogListFragment fragment = new KBUseLogListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getBoolean returns false when the key is absent, so the first spinner entry is the
            // default.
            isAlrinorCard = getArguments().getBoolean("IS_ALRINOR_CARD");
            Log.d("get","true");

        }else{
            Log.d("get","false");
        }
        AlrinorApi alrinorApi = ApiHelper
                .getAlrinorApi("https://api.shop-service.example/");
        mKokkopayCustomerHistoryRepository = KokkopayCustomerHistoryRepository
                .getInstance(alrinorApi);
        // Responses to the history request are delivered to this fragment's callback methods
        // until onDestroy releases them.
        mKokkopayCustomerHistoryRepository.setCallbacks(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The repository is a singleton: a reply that arrives after this is dropped instead of
        // reaching the destroyed fragment.
        mKokkopayCustomerHistoryRepository.setCallbacks(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.fragment_k_b_use_log_list, container, false);
        progressBar = view.findViewById(R.id.progressBar);

        view.findViewById(R.id.button_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               backButtonPressed();
            }
        });

        Button backToHomeButton = view.findViewById(R.id.back_home_button);
        backToHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.findNavController(v).popBackStack();
            }
        });

        payMethodSpinner = view.findViewById(R.id.payment_choose_spinner);
        recyclerView = view.findViewById(R.id.use_log_recyclerView);

        // Entry order matters. Position 0 maps to isAlrinorCard false and position 1 to true, both
        // in the setSelection calls and in the listener below.
        ArrayAdapter<String> adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.add("\u30a2\u30af\u30a2\u30ab\u30fc\u30c9\u6b8b\u9ad8");
        adapter.add("\u30b3\u30e1\u30ea\u30ab\u30fc\u30c9");

        payMethodSpinner.setAdapter(adapter);
        // No request is sent here. The first load relies on the spinner reporting its selection to
        // the listener attached below once it lays out.
        if(isAlrinorCard){
            payMethodSpinner.setSelection(1);
            Log.d("isAlrinor","true");
        }else{
            payMethodSpinner.setSelection(0);
            Log.d("isAlrinor","false");
        }


        payMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each reported selection sends a fresh request, and the reply that follows
                // replaces the whole list.
                String selectedItem = (String)adapterView.getItemAtPosition(i);
                // Any entry except the first label counts as the Alrinor card.
                if (selectedItem.equals("\u30a2\u30af\u30a2\u30ab\u30fc\u30c9\u6b8b\u9ad8")) {
                    isAlrinorCard = false;
                }else{
                    isAlrinorCard=true;
                }
                requestUseLogHistory();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return view;
    }

    /**
     * Runs on every successful reply. A new layout manager and adapter replace the old ones, so
     * the list shows only the latest response. setHasFixedSize tells the RecyclerView that adapter
     * changes leave its own size unchanged.
     */
    private void setupRecyclerView(KokkopayCustomerHistory res){

        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        UseLogListAdapter adapter = new UseLogListAdapter(createRowData(res));
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // One divider per view; later responses keep the one already added.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    private void requestUseLogHistory(){
        // history covers the last year up to today
        Calendar calendar = Calendar.getInstance();
        // yyyyMMdd is an eight-digit date with no separators, so both ends of the range go out in
        // the same compact form.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String endDate = sdf.format(calendar.getTime());
        calendar.add(Calendar.YEAR,-1);
        String startDate = sdf.format(calendar.getTime());

        // "02" requests Alrinor card history and "01" the other card.
        String selectedPayMethod = (isAlrinorCard)?"02":"01";
        setProgressVisible();
        try {
            mKokkopayCustomerHistoryRepository
                    .requestKokkopayCustomerHistory(startDate,endDate,
                            "1","30",selectedPayMethod,"11");
        } catch (Exception e) {
            Log.d("HISTORY",e.toString());
            setProgressInvisible();
        }
    }

    /**
     * Maps each transaction row to a RowData, tagged with isAlrinorCard as it stands when the
     * reply is handled. A response without a data block yields an empty list, which empties the
     * view. When a data block is present, its getTorihiki_list() is iterated directly, so it must
     * not be null.
     */
    private List<RowData> createRowData(KokkopayCustomerHistory res){
        List<RowData> rowDataList = new ArrayList<>();
        RowData rowData;

     if(res.getKokkopayCustomerHistoryData()==null){
         return rowDataList;
     }

        for (KokkopayCustomerHistory.KokkopayCustomerHistoryData.KokkopayCustomerHistoryRow row:
                res.getKokkopayCustomerHistoryData().getTorihiki_list()) {
            rowData = new RowData();
            rowData.isAlrinor = isAlrinorCard;
            rowData.useDate = row.getTorihiki_ymd();
            rowData.storeName = row.getStore_name();
            rowData.balance = row.getBalance();
            rowData.torihikiKbn = row.getTorihiki_kbn();
            // getActivity() is not null here: onDestroy releases the callback, so no response
            // arrives after the fragment is gone.
            rowData.redColor = getActivity().getColor(R.color.colorPrimary);
            // Both colour ints are resolved from resources for every row, so each RowData carries
            // them into the adapter and the detail screen.
            rowData.greenColor = getActivity().getColor(R.color.kokkopay_success);
            rowData.price = row.getTorihiki_kingaku();

            rowDataList.add(rowData);
        }

        return rowDataList;
    }

    @Override
    public void kokkopayCustomerHistorySuccess(KokkopayCustomerHistory res) {
        setProgressInvisible();
        // Any result code other than "000" shows the error dialog and leaves the current list as
        // it was.
        if(!res.getResult_cd().equals("000")){
            String errorMessage = "STATUS:"+res.getStatus()
                    +"\n"+"CD:"+res.getResult_cd()
                    +"\n"+"MSG:"+res.getResult_msg();
            AppUtility.showKokkopayErrorDialog(KBUseLogListFragment.this,
                    KokkopayApiEnum.HISTORY,res.getResult_cd(),errorMessage);
            return;
        }
        setupRecyclerView(res);
    }

    @Override
    public void kokkopayCustomerHistoryFailed(KokkopayError res) {
        setProgressInvisible();
        String errorMessage = "STATUS:"+res.getStatus()
                +"\n"+"CD:"+res.getResult_cd()
                +"\n"+"MSG:"+res.getResult_msg();
        AppUtility.showKokkopayErrorDialog(KBUseLogListFragment.this,
                KokkopayApiEnum.HISTORY,res.getResult_cd(),errorMessage);
    }

    /**
     * Posted to a Handler on the calling thread's Looper, so the bar changes after the current
     * message finishes. The calling thread must have a Looper.
     */
    public void setProgressVisible(){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Posted the same way as setProgressVisible. GONE removes the bar from the layout.
     */
    public void setProgressInvisible(){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Serializable so it can travel in a Bundle. The detail screen reads it from its arguments.
     * Static, so it holds no reference to the fragment, which can't be serialized.
     */
    static class RowData implements Serializable {
         String useDate;
         String storeName;
         String balance;
          String price;
         boolean isAlrinor;
        boolean isGreen;
        String torihikiKbn;

        /**
         * Filled in createRowData from R.color.colorPrimary and R.color.kokkopay_success, for the
         * adapter to use.
         */
        int redColor;
        int greenColor;
    }
}
