/*
 * Room entity for one row of the barcodeinfo table, keyed by a text id. A new instance takes its
 * id and add_time from the same instant. getTitle shows the content whenever no title has been
 * stored.
 */
package com.alrinor.komeriapl.data.local.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Entity(tableName = "barcodeinfo")
public class BarCodeInfo {

    @NonNull
    @PrimaryKey
    public  String id;

    public BarCodeInfo(String barcode_id, String content) {
        this.id = System.currentTimeMillis() + "";
        this.barcode_id = barcode_id;
        this.content = content;
        // add_time is formatted from id rather than from a second clock read, so both mark the
        // same millisecond. The minute-level pattern lets several scans share an add_time while
        // their ids differ.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
        this.add_time = dateFormat.format(new Date(Long.valueOf(id)));
    }

    @Nullable
    @ColumnInfo(name = "add_time")
    public String add_time;

    @Nullable
    @ColumnInfo(name = "content")
    public String content;

    @Nullable
    @ColumnInfo(name = "title")
    public String title;

    @Nullable
    @ColumnInfo(name = "barcode_id")
    public String barcode_id;

    public String getAddTime() {
        return add_time;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return (title != null) ? title : content;
    }

    public String getBarcodeId() {
        return barcode_id;
    }
}
