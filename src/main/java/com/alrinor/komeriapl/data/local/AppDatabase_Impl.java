/*
 * Supplies Room with the open helper, invalidation tracker and DAO for a version 4 database that
 * holds one table, barcodeinfo. When the file is opened, the helper creates the table for a new
 * file or runs migrations for an older one. It then checks the table it finds against the expected
 * columns and fails with an expected-versus-found message if they differ. The identity hash
 * written into room_master_table is the one Room compares on later opens, so both copies of it in
 * this file must stay equal. The DAO is created lazily, once per database instance.
 */
package com.alrinor.komeriapl.data.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written by hand in the shape room-compiler 2.3.0 generates, because the hand-copied
 * BarCodeInfoDao_Impl stops the compiler from running. Room.databaseBuilder loads this class by
 * name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    private volatile BarCodeInfoDao _barCodeInfoDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 4 is the schema version. A file with a lower version is upgraded through the
        // migrations given in the configuration, and the hash passed at the end must match the one
        // that createAllTables stores.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The same table that MIGRATION_3_4 leaves behind, so new and migrated files match.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `barcodeinfo` (`add_time` VARCHAR , "
                        + "`barcode_id` VARCHAR , `content` VARCHAR , `id` VARCHAR not null , `title` VARCHAR , PRIMARY KEY (`id`) )");
                // room_master_table keeps the schema identity, so a later open can tell when the
                // schema changed without a version bump.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dbb4dd76b2c8cd27198651832c228bc1')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // This runs for a destructive migration: the table is dropped, the registered
                // callbacks are told, and RoomOpenHelper then rebuilds the table through
                // createAllTables.
                _db.execSQL("DROP TABLE IF EXISTS `barcodeinfo`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database is kept for the base class, and change tracking is set up
                // before any user onOpen callback runs, so writes made by those callbacks are
                // already tracked.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            /**
             * Compares barcodeinfo with BarCodeInfo. Column order does not matter, and the VARCHAR
             * columns have the TEXT affinity expected here.
             */
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // In the expected columns, id is the only non-null column and sits at primary-key
                // position 1. The other four columns are nullable and have position 0, which means
                // they are not part of the key.
                final HashMap<String, TableInfo.Column> _columnsBarcodeinfo = new HashMap<String, TableInfo.Column>(5);
                _columnsBarcodeinfo.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBarcodeinfo.put("add_time", new TableInfo.Column("add_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBarcodeinfo.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBarcodeinfo.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBarcodeinfo.put("barcode_id", new TableInfo.Column("barcode_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBarcodeinfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBarcodeinfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBarcodeinfo = new TableInfo("barcodeinfo", _columnsBarcodeinfo, _foreignKeysBarcodeinfo, _indicesBarcodeinfo);
                // TableInfo.read inspects the table that is actually in the file; a missing table
                // reads as having no columns and so fails the comparison.
                final TableInfo _existingBarcodeinfo = TableInfo.read(_db, "barcodeinfo");
                if (! _infoBarcodeinfo.equals(_existingBarcodeinfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "barcodeinfo(com.alrinor.komeriapl.data.local.entity.BarCodeInfo).\n"
                            + " Expected:\n" + _infoBarcodeinfo + "\n"
                            + " Found:\n" + _existingBarcodeinfo);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "dbb4dd76b2c8cd27198651832c228bc1");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The helper itself comes from the configuration's factory; only the file name and this
        // callback are set here.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // barcodeinfo is the only tracked table, so a LiveData query over it, such as the barcode
        // history list, reloads on any change to that table.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "barcodeinfo");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, because the delete, the checkpoint and VACUUM below all
        // block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `barcodeinfo`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the delete is committed, the write-ahead log is checkpointed. VACUUM then runs
            // only when no outer transaction is still open, because SQLite refuses VACUUM inside a
            // transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // BarCodeInfoDao_Impl lists the converter classes it needs, and Room checks that list
        // against the converters given to the builder.
        _typeConvertersMap.put(BarCodeInfoDao.class, BarCodeInfoDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public BarCodeInfoDao barCodeInfoDao() {
        // Double-checked creation on the volatile field, so threads that race here all return the
        // single BarCodeInfoDao_Impl stored for this database.
        if (_barCodeInfoDao != null) {
            return _barCodeInfoDao;
        } else {
            synchronized (this) {
                if (_barCodeInfoDao == null) {
                    _barCodeInfoDao = new BarCodeInfoDao_Impl(this);
                }
                return _barCodeInfoDao;
            }
        }
    }
}
