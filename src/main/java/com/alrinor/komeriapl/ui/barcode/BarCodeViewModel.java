/*
 * Exposes the stored barcode history as LiveData and forwards new entries to BarCodeRepository. A
 * MediatorLiveData mirrors the repository's history stream. BarCodeActivity and HistoryFragment
 * both obtain the model with the activity as scope, so they share one instance.
 */
package com.alrinor.komeriapl.ui.barcode;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.data.BarCodeRepository;
import com.alrinor.komeriapl.data.local.AppDatabase;
import com.alrinor.komeriapl.data.local.entity.BarCodeInfo;

import java.util.List;

public class BarCodeViewModel extends ViewModel {

    private static final String TAG = "BarCodeViewModel";

    private final MediatorLiveData<List<BarCodeInfo>> mObservableHistory;

    private final BarCodeRepository mBarCodeRepository;

    public BarCodeViewModel() {
        mObservableHistory = new MediatorLiveData<>();
        // Starts as null. HistoryFragment skips null, so its list stays empty until the repository
        // emits.
        mObservableHistory.setValue(null);
        mBarCodeRepository = BarCodeRepository.getInstance(AppDatabase.getInstance(AppExecutors.getInstance()));

        final LiveData<List<BarCodeInfo>> history = mBarCodeRepository.getHistory();
        // Every list the repository emits is copied straight into the mediator.
        mObservableHistory.addSource(history, mObservableHistory::setValue);
    }

    public LiveData<List<BarCodeInfo>> getHistory() {
        return mObservableHistory;
    }

    public void insertHistory(String code, String url) {
        mBarCodeRepository.insertHistory(code, url);
    }
}
