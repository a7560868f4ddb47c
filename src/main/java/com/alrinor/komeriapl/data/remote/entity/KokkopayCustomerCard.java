/*
 * Models a card lookup response. Status, result code and message sit beside a data object with two
 * customer numbers, card_no_degit4 and payment_kbn, all as strings. getData() returns null when no
 * data object was filled in.
 */
package com.alrinor.komeriapl.data.remote.entity;

public class KokkopayCustomerCard {

    String status;
    String result_cd;
    String result_msg;
    KokkopayCustomerCardData data;

    public String getStatus() {
        return this.status;
    }

    public String getResult_cd() {
        return this.result_cd;
    }

    public String getResult_msg() {
        return this.result_msg;
    }

    public KokkopayCustomerCardData getData() { return this.data; }

    /**
     * A non-static inner class. customer_no and k_customer_no are distinct fields, so callers must
     * pick the one they mean.
     */
    public class KokkopayCustomerCardData {
        String customer_no;
        String k_customer_no;
        String card_no_degit4;
        String payment_kbn;

        public String getCustomer_no() {
            return customer_no;
        }

        public String getK_customer_no() {
            return k_customer_no;
        }

        public String getCard_no_degit4() {
            return card_no_degit4;
        }

        public String getPayment_kbn() {
            return payment_kbn;
        }

    }

}
