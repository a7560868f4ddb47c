/*
 * Models a transaction history response. Status, result code and message wrap a data object whose
 * torihiki_list array holds one row per entry. Callers go through
 * getKokkopayCustomerHistoryData().getTorihiki_list() and read each row's string fields.
 */
package com.alrinor.komeriapl.data.remote.entity;

public class KokkopayCustomerHistory {

    String status;
    String result_cd;
    String result_msg;
    KokkopayCustomerHistoryData data;

    public String getStatus() {
        return this.status;
    }

    public String getResult_cd() {
        return this.result_cd;
    }

    public String getResult_msg() {
        return this.result_msg;
    }

    /**
     * Unlike the other response classes, this getter is not named getData, so code copied from
     * them must use this name.
     */
    public KokkopayCustomerHistoryData getKokkopayCustomerHistoryData() { return this.data; }

    public class KokkopayCustomerHistoryData {
        /**
         * The array is returned as-is, with no copy. It is null when absent, so loops should check
         * for both null and a length of zero.
         */
        KokkopayCustomerHistoryRow[] torihiki_list;

        public KokkopayCustomerHistoryRow[] getTorihiki_list() {
            return this.torihiki_list;
        }

        public class KokkopayCustomerHistoryRow {
            /**
             * Date, time, amount and balance all stay as strings, so sorting or summing needs an
             * explicit parse.
             */
            String torihiki_ymd;
            String torihiki_time;
            String torihiki_kingaku;
            String balance;
            String store_name;
            String payment_kbn;
            String torihiki_kbn;

            public String getTorihiki_ymd() { return this.torihiki_ymd; }

            public String getTorihiki_time() { return this.torihiki_time; }

            public String getTorihiki_kingaku() { return this.torihiki_kingaku; }

            public String getBalance() { return this.balance; }

            public String getStore_name() { return this.store_name; }

            public String getPayment_kbn() { return this.payment_kbn; }

            public String getTorihiki_kbn() { return this.torihiki_kbn; }
        }

    }

}
