/*
 * Models a transfer response. The status fields wrap a data object with a customer number, a
 * temporary transfer number and an auth key, all strings read through getData().
 */
package com.alrinor.komeriapl.data.remote.entity;

public class KokkopayTransfer {

    String status;
    String result_cd;
    String result_msg;
    KokkopayTransferData data;

    public String getStatus() {
        return this.status;
    }

    public String getResult_cd() {
        return this.result_cd;
    }

    public String getResult_msg() {
        return this.result_msg;
    }

    public KokkopayTransferData getData() { return this.data; }

    /**
     * A non-static inner class; getData() is null until it is filled, so check it before reading
     * these fields.
     */
    public class KokkopayTransferData {
        String customer_no;
        String temp_transfer_no;
        String auth_key;

        public String getTemp_transfer_no() {
            return temp_transfer_no;
        }

        public String getAuth_key() {
            return auth_key;
        }

        public String getCustomer_no() {
            return customer_no;
        }
    }

}
