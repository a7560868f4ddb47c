/*
 * Holds only status, result code and message for a transfer code check response; the getters can
 * return null.
 */
package com.alrinor.komeriapl.data.remote.entity;

public class KokkopayTransferCodeCheck {

    String status;
    String result_cd;
    String result_msg;

    public String getStatus() {
        return this.status;
    }

    public String getResult_cd() {
        return this.result_cd;
    }

    public String getResult_msg() {
        return this.result_msg;
    }

}
