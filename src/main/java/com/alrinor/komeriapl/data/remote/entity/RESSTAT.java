/*
 * Wraps a result status and a list of store stock entries.
 */
package com.alrinor.komeriapl.data.remote.entity;

import java.util.List;

public class RESSTAT {

    public String RES_STAT;
    public List<STOCKINFO> STOCK_INFO;

    public String getResStat() {
        return this.RES_STAT;
    }

    public boolean isSuccess() {
        // Returns true only for exactly "00", so "0" gives false; a null RES_STAT throws
        // NullPointerException.
        return getResStat().equals("00");
    }

    public List<STOCKINFO> getStockInfo() {
        return this.STOCK_INFO;
    }

}
