package com.alrinor.komeriapl;

import android.app.Application;

import com.alrinor.komeriapl.util.AppUtility;

public class KomeriApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // AppUtility's context must be set before any repository or DeviceDataManager is used.
        AppUtility.init(this);
    }
}
