/*
 * One store row inside RESSTAT's STOCK_INFO list. It has public string fields for the code, name,
 * address parts, phone, opening hours and coordinates, and each field has a getter that returns it
 * unchanged.
 */
package com.alrinor.komeriapl.data.remote.entity;

public class STOCKINFO {
    public String STORE_CD;
    public String STORE_NAME;
    public String ZIP_CODE;
    public String PREFECTURE;
    public String CITY;
    public String ADDRESS;
    public String TELEPHONE;
    public String OPEN_TIME;
    /**
     * Latitude and longitude are strings, so mapping or distance code must parse them and handle
     * null or blank values.
     */
    public String LATITUDE;
    public String LONGITUDE;

    public String getSTORE_CD() {
        return this.STORE_CD;
    }

    public String getSTORE_NAME() {
        return this.STORE_NAME;
    }

    public String getZIP_CODE() {
        return this.ZIP_CODE;
    }

    public String getPREFECTURE() {
        return this.PREFECTURE;
    }

    public String getCITY() {
        return this.CITY;
    }

    public String getADDRESS() {
        return this.ADDRESS;
    }

    public String getTELEPHONE() {
        return this.TELEPHONE;
    }

    public String getOPEN_TIME() {
        return this.OPEN_TIME;
    }

    public String getLATITUDE() {
        return this.LATITUDE;
    }

    public String getLONGITUDE() {
        return this.LONGITUDE;
    }

}
