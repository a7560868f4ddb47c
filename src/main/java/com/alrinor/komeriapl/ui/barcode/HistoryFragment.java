/*
 * History tab: a ListView backed by HistoryAdapter, which starts empty and is filled from the
 * activity-scoped BarCodeViewModel. The fragment starts observing once the activity exists. It
 * observes with the view's lifecycle, so updates stop when the view is destroyed. Tapping a row
 * sends that row's barcode id to the inherited mListener with save set to false. The activity then
 * builds the URL and finishes without adding another history row.
 */
package com.alrinor.komeriapl.ui.barcode;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.local.entity.BarCodeInfo;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class HistoryFragment extends BarCodeBaseFragment {

    public static final String TAG = "HistoryFragment";

    private HistoryAdapter mAdapter;

    private final AdapterView.OnItemClickListener mClickListener = (parent, clickedView, position, id) -> {
        // Guards against a tap arriving while the adapter has no data.
        if (mAdapter.getCount() < 1) {
            return;
        }
        // get barcode id
        final String barcodeId = mAdapter.getItem(position).getBarcodeId();
        mListener.returnResult(barcodeId, false);
    };

    public HistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_history, container, false);

        // A null list makes the count zero until the first history list arrives.
        mAdapter = new HistoryAdapter(null);

        final ListView listView = view.findViewById(R.id.history_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(mClickListener);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // Using the activity as scope returns the same model BarCodeActivity inserts into, so new
        // entries show here.
        final BarCodeViewModel model = ViewModelProviders.of(getActivity()).get(BarCodeViewModel.class);

        subscribeHistory(model.getHistory());
    }

    private void subscribeHistory(LiveData<List<BarCodeInfo>> liveData) {
        // Subscribed after onCreateView, so mAdapter already exists when the first value is
        // delivered.
        liveData.observe(getViewLifecycleOwner(), (history) -> {
            // Skips the mediator's initial null value.
            if (history != null) {
                mAdapter.setHistory(history);
            }
        });
    }
}
