/*
 * Room database holding the single barcodeinfo table, opened once per process as a lazily built
 * singleton under the file name in DATABASE_NAME. getInstance builds the database with migrations
 * up to version 4, then signals readiness through a LiveData flag. The flag is posted true at once
 * when the file already exists, or from the creation callback when Room makes the file for the
 * first time. Callers observe getDatabaseCreated and reach rows through barCodeInfoDao.
 */
package com.alrinor.komeriapl.data.local;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.data.local.entity.BarCodeInfo;
import com.alrinor.komeriapl.util.AppUtility;

@Database(entities = {BarCodeInfo.class}, version = 4, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static final String TAG = AppDatabase.class.getSimpleName();

    private static final String DATABASE_NAME = "komeriapl.db";
    // Declared volatile so that the double-checked null test in getInstance sees a fully assigned
    // instance from other threads.
    private static volatile AppDatabase sInstance;

    private static final Migration MIGRATION_1_3 = new Migration(1, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("");
        }
    };

    // Rebuilds barcodeinfo so that id becomes a non-null primary key, keeping existing rows
    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The column order here matches the source table's declared order. The INSERT ...
            // SELECT * below depends on this because it copies by position, not by name.
            database.execSQL("CREATE TABLE `TEMP` (`add_time` VARCHAR , "
                    + "`barcode_id` VARCHAR , `content` VARCHAR , `id` VARCHAR not null , `title` VARCHAR , PRIMARY KEY (`id`) )");
            // Creates an empty source table when none exists, so the copy and drop below do not
            // fail on a database that lacks it.
            database.execSQL("CREATE TABLE IF NOT EXISTS `barcodeinfo` (`add_time` VARCHAR , "
                    + "`barcode_id` VARCHAR , `content` VARCHAR , `id` VARCHAR , `title` VARCHAR , PRIMARY KEY (`id`) )");
            database.execSQL("INSERT INTO `TEMP` SELECT * FROM `barcodeinfo`");
            database.execSQL("DROP TABLE `barcodeinfo`");
            database.execSQL("ALTER TABLE `TEMP` RENAME TO `barcodeinfo`");
        }
    };

    // Stays unset until true is posted. postValue lets it be set from a thread other than the main
    // thread.
    private final MutableLiveData<Boolean> mIsDatabaseCreated = new MutableLiveData<>();

    public static AppDatabase getInstance(final AppExecutors executors) {
        if (sInstance == null) {
            synchronized (AppDatabase.class) {
                if (sInstance == null) {
                    Log.d(TAG, "Create instance");
                    sInstance = buildDatabase(executors);
                    // This only checks for the file on disk. On a fresh install there is no file
                    // yet, so the flag waits for the onCreate callback.
                    sInstance.updateDatabaseCreated(AppUtility.getContext());
                }
            }
        }
        return sInstance;
    }
    private static AppDatabase buildDatabase(final AppExecutors executors) {
        return Room.databaseBuilder(AppUtility.getContext(), AppDatabase.class, DATABASE_NAME)
                .addCallback(new Callback() {
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        super.onCreate(db);
                        AppDatabase.getInstance(executors).setDatabaseCreated();
                    }
                })
                .addMigrations(MIGRATION_1_3, MIGRATION_3_4)
                .build();
    }

    private void updateDatabaseCreated(final Context context) {
        if (context.getDatabasePath(DATABASE_NAME).exists()) {
            setDatabaseCreated();
        }
    }

    public LiveData<Boolean> getDatabaseCreated() {
        return mIsDatabaseCreated;
    }

    private void setDatabaseCreated() {
        mIsDatabaseCreated.postValue(true);
    }

    public abstract BarCodeInfoDao barCodeInfoDao();
}
