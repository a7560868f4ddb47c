package com.alrinor.komeriapl.data;

import android.util.Log;

import androidx.lifecycle.LiveData;

import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.data.local.AppDatabase;
import com.alrinor.komeriapl.data.local.BarCodeInfoDao;
import com.alrinor.komeriapl.data.local.entity.BarCodeInfo;

import java.util.List;

/**
 * Singleton over the barcode history table. Writes run one at a time on the disk executor, so a
 * title update posted after an insert sees that row.
 */
public class BarCodeRepository {
    private static final String TAG = BarCodeRepository.class.getSimpleName();
    private static BarCodeRepository sInstance;
    private final AppExecutors mAppExecutors = AppExecutors.getInstance();
    private final BarCodeInfoDao mBarCodeInfoDao;

    private BarCodeRepository(AppDatabase database) {
        mBarCodeInfoDao = database.barCodeInfoDao();
    }

    public static BarCodeRepository getInstance(AppDatabase database) {
        if (sInstance == null) {
            synchronized (BarCodeRepository.class) {
                if (sInstance == null) {
                    Log.d(TAG, "Create instance");
                    sInstance = new BarCodeRepository(database);
                }
            }
        }

        return sInstance;
    }

    /**
     * Newest first; the list is reloaded whenever the table changes.
     */
    public LiveData<List<BarCodeInfo>> getHistory() {
        return mBarCodeInfoDao.getAllHistory();
    }

    /**
     * Stores the scanned code with the URL it opens. The entity stamps id and add_time itself, and
     * the title stays null until updateHistoryTitle fills it.
     */
    public void insertHistory(String code, String url) {
        final BarCodeInfo barCodeInfo = new BarCodeInfo(code, url);
        mAppExecutors.diskIO().execute(() -> mBarCodeInfoDao.insertHistory(barCodeInfo));
    }

    /**
     * Names the untitled rows for this URL, e.g. with the title of the page it loaded.
     */
    public void updateHistoryTitle(String title, String url) {
        mAppExecutors.diskIO().execute(() -> mBarCodeInfoDao.updateHistoryTitle(title, url));
    }
}
