/*
 * Models a registration response whose three status getters never return null. Its data object
 * carries a customer number, a numeric temporary number and an auth key.
 */
package com.alrinor.komeriapl.data.remote.entity;

public class KokkopayRegister {

    String status;
    String result_cd;
    String result_msg;
    KokkopayRegisterData data;

    public String getStatus() {
        // A missing status comes back as "", so getStatus().equals("x") is false rather than
        // throwing.
        return this.status == null ? "" : this.status;
    }

    public String getResult_cd() {
        return this.result_cd == null ? "" : this.result_cd;
    }

    public String getResult_msg() {
        return this.result_msg == null ? "" : this.result_msg;
    }

    public KokkopayRegisterData getKokkopayRegisterData() { return this.data; }

    public class KokkopayRegisterData {
        String customer_no;
        /**
         * This field is an int rather than a String, so if it is never filled,
         * getTemp_customer_no() returns 0, not null.
         */
        int temp_customer_no;
        String auth_key;

        public int getTemp_customer_no() {
            return temp_customer_no;
        }

        public String getCustomer_no() {
            return customer_no;
        }

        public String getAuth_key() {
            return auth_key;
        }
    }

}
