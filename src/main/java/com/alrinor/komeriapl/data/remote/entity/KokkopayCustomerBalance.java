/*
 * Models a balance response: a status, a result code and a message, plus a nested data object with
 * a customer number and balance. Nothing in these classes assigns the fields, so every getter
 * returns null until they are filled from outside.
 */
package com.alrinor.komeriapl.data.remote.entity;

public class KokkopayCustomerBalance {

    String status;
    String result_cd;
    String result_msg;
    KokkopayCustomerBalanceData data;

    public String getStatus() {
        return this.status;
    }

    public String getResult_cd() {
        return this.result_cd;
    }

    public String getResult_msg() {
        return this.result_msg;
    }

    public KokkopayCustomerBalanceData getData() { return this.data; }

    /**
     * A non-static inner class, so each instance is tied to an enclosing KokkopayCustomerBalance.
     */
    public class KokkopayCustomerBalanceData {
        String customer_no;
        String balance;

        public String getCustomer_no() {
            return customer_no;
        }

        public String getBalance() {
            return balance;
        }
    }

}
