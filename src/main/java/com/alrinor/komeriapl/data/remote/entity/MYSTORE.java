/*
 * Holds one store code string, read through getMyStoreCd().
 */
package com.alrinor.komeriapl.data.remote.entity;

public class MYSTORE {

    String MYSTORECD;

    public String getMyStoreCd() {
        return this.MYSTORECD;
    }
}
