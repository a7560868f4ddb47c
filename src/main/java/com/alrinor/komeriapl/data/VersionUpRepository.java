/*
 * Asks the Play Core update manager whether a newer app build exists and reports the answer to one
 * registered UpdateStatus listener. checkAvailableUpdate creates a manager from AppUtility's
 * context on each call. The task's success listener picks optionalUpdate() or notUpdate(), and a
 * failed lookup also ends in notUpdate(). setCallBack must be called before the task completes,
 * because both listeners call the callback without a null check.
 */
package com.alrinor.komeriapl.data;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.alrinor.komeriapl.util.AppUtility;

public class VersionUpRepository {
    private static final String TAG = VersionUpRepository.class.getSimpleName();

    private UpdateStatus callBack;

    public void setCallBack(UpdateStatus callBack) {
        this.callBack = callBack;
    }


    public interface UpdateStatus {
        void optionalUpdate();
        void notUpdate();
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private VersionUpRepository () {
    }

    private static VersionUpRepository sInstance = null;

    public static VersionUpRepository getInstance() {
        if (sInstance == null) {
            synchronized (VersionUpRepository.class) {
                if (sInstance == null) {
                    Log.d(TAG, "Create instance");
                    sInstance = new VersionUpRepository();
                }
            }
        }

        return sInstance;
    }

    public void checkAvailableUpdate() {
        Context context = AppUtility.getContext();
        AppUpdateManager appUpdateManager =
                AppUpdateManagerFactory.create(context);
        Task<AppUpdateInfo> task = appUpdateManager.getAppUpdateInfo();
        task.addOnSuccessListener(info -> {
            // Only UPDATE_AVAILABLE counts. Any other state, including an update already in
            // progress, is reported through notUpdate().
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // Exists the available update.
                Log.d(TAG, "there is available update");
                callBack.optionalUpdate();
            } else {
                Log.d(TAG, "there is no update");
                callBack.notUpdate();
            }
        });

        task.addOnFailureListener(e -> {
            // The error is only logged, and the caller gets the same notUpdate() as when no update
            // exists.
            Log.e(TAG, e.getMessage());

            callBack.notUpdate();
        });
    }
}
