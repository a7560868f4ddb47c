/*
 * Holds one COMAPPNO string and exposes it read-only through its getter.
 */
package com.alrinor.komeriapl.data.remote.entity;

public class APPMEMBERREGISTRATION {

    String COMAPPNO;

    public String getCOMAPPNO() {
        return this.COMAPPNO;
    }

}
