/*
 * Implements BarCodeInfoDao on Room's runtime helpers. The constructor prepares one insertion
 * adapter and one reusable update statement bound to the given database. insertHistory and
 * updateHistoryTitle each run in their own transaction. getAllHistory returns LiveData that Room's
 * invalidation tracker re-queries whenever the barcodeinfo table changes. Rows are read back into
 * BarCodeInfo objects by column name, so the mapping does not depend on column order in the table.
 */
package com.alrinor.komeriapl.data.local;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alrinor.komeriapl.data.local.entity.BarCodeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BarCodeInfoDao_Impl implements BarCodeInfoDao {
    private final RoomDatabase __db;
    // Binds fields to placeholders in the column order of its INSERT OR REPLACE, so a row whose id
    // already exists is overwritten rather than rejected.
    private final EntityInsertionAdapter<BarCodeInfo> __insertionAdapterOfBarCodeInfo;
    // A pooled statement: acquire hands out a compiled statement, and release must return it,
    // which updateHistoryTitle does in its finally block.
    private final SharedSQLiteStatement __preparedStmtOfUpdateHistoryTitle;

    public BarCodeInfoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBarCodeInfo = new EntityInsertionAdapter<BarCodeInfo>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `barcodeinfo` (`id`,`add_time`,`content`,`title`,`barcode_id`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BarCodeInfo value) {
                // Each field gets bindNull when null and bindString otherwise. id is declared
                // non-null on the entity but is still checked here.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.add_time == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.add_time);
                }
                if (value.content == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.content);
                }
                if (value.title == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.title);
                }
                if (value.barcode_id == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.barcode_id);
                }
            }
        };
        this.__preparedStmtOfUpdateHistoryTitle = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "UPDATE barcodeinfo SET title = ? WHERE content = ? AND title IS NULL";
                return _query;
            }
        };
    }

    @Override
    public void insertHistory(final BarCodeInfo barcodeInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
            // insert back.
            __insertionAdapterOfBarCodeInfo.insert(barcodeInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateHistoryTitle(final String title, final String content) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHistoryTitle.acquire();
        int _argIndex = 1;
        if (title == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, title);
        }
        _argIndex = 2;
        // A null content binds NULL. Since NULL = NULL is not true in SQL, such a call updates no
        // rows.
        if (content == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, content);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Release comes after endTransaction, so the pooled statement is returned even when
            // the update throws.
            __preparedStmtOfUpdateHistoryTitle.release(_stmt);
        }
    }

    @Override
    public LiveData<List<BarCodeInfo>> getAllHistory() {
        final String _sql = "SELECT * FROM barcodeinfo ORDER BY id DESC";
        // Acquired from Room's pool once per call. The same statement is re-run by every refresh
        // and is released only in finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The table list tells the invalidation tracker which changes re-run the callable. false
        // means the query is not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"barcodeinfo"}, false, new Callable<List<BarCodeInfo>>() {
            @Override
            public List<BarCodeInfo> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Indexes are looked up by name once per query run. A missing column throws
                    // instead of reading the wrong field.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
                    final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfBarcodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode_id");
                    final List<BarCodeInfo> _result = new ArrayList<BarCodeInfo>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _tmpContent;
                        if (_cursor.isNull(_cursorIndexOfContent)) {
                            _tmpContent = null;
                        } else {
                            _tmpContent = _cursor.getString(_cursorIndexOfContent);
                        }
                        final String _tmpBarcodeId;
                        if (_cursor.isNull(_cursorIndexOfBarcodeId)) {
                            _tmpBarcodeId = null;
                        } else {
                            _tmpBarcodeId = _cursor.getString(_cursorIndexOfBarcodeId);
                        }
                        // The constructor stamps a fresh id and add_time from the current clock.
                        // Both are overwritten below with the stored values, so only barcode_id
                        // and content come from the constructor arguments.
                        final BarCodeInfo _item = new BarCodeInfo(_tmpBarcodeId,_tmpContent);
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        _item.id = _tmpId;
                        final String _tmpAdd_time;
                        if (_cursor.isNull(_cursorIndexOfAddTime)) {
                            _tmpAdd_time = null;
                        } else {
                            _tmpAdd_time = _cursor.getString(_cursorIndexOfAddTime);
                        }
                        _item.add_time = _tmpAdd_time;
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        _item.title = _tmpTitle;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even if a column read throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled query when the callable is garbage-collected, since the
                // LiveData may re-run it at any time until then.
                _statement.release();
            }
        });
    }

    // Returns an empty list because the entity's columns are all strings, so no type converters
    // are needed.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
