/*
 * Holds the status, result code and message of an SMS send response; data is kept as a plain
 * string.
 */
package com.alrinor.komeriapl.data.remote.entity;

public class KokkopaySmsSend {

    String status;
    String result_cd;
    String result_msg;
    String data;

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
