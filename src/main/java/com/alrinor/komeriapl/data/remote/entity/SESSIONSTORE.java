/*
 * Holds a result status and a store value as two strings, exposed through read-only getters.
 */
package com.alrinor.komeriapl.data.remote.entity;

public class SESSIONSTORE {

    String resStat;
    String resMystore;

    public String getResStat() {
        return this.resStat;
    }

    public String getResMystore() {
        return this.resMystore;
    }

}
