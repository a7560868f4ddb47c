/*
 * Room data-access interface for barcode history. It offers a live list ordered by id, an insert
 * that replaces any row with the same id, and a title fill that touches only rows whose title is
 * still null.
 */
package com.alrinor.komeriapl.data.local;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.alrinor.komeriapl.data.local.entity.BarCodeInfo;

import java.util.List;

@Dao
public interface BarCodeInfoDao {
    @Query("SELECT * FROM barcodeinfo ORDER BY id DESC")
    LiveData<List<BarCodeInfo>> getAllHistory();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertHistory(BarCodeInfo barcodeInfo);

    @Query("UPDATE barcodeinfo SET title = :title WHERE content = :content AND title IS NULL")
    void updateHistoryTitle(String title, String content);
}
