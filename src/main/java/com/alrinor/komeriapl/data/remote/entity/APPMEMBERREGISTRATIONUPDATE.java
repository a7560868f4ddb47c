/*
 * Holds one COMAPPNO string, read through its getter; no code here sets it.
 */
package com.alrinor.komeriapl.data.remote.entity;

public class APPMEMBERREGISTRATIONUPDATE {

    String COMAPPNO;

    public String getCOMAPPNO() {
        return this.COMAPPNO;
    }

}
