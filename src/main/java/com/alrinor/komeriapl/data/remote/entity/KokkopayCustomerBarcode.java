/*
 * Models a barcode response in three levels. The outer status, result code and message wrap a data
 * object. That object carries the expiry time, customer number, processing number and balance,
 * plus a barcode object split into separate string parts. Callers read down the chain
 * getData().getBarcode(), and each step can be null if that level was never filled.
 */
package com.alrinor.komeriapl.data.remote.entity;

public class KokkopayCustomerBarcode {

    String status;
    String result_cd;
    String result_msg;
    KokkopayBarcodeData data;

    public String getStatus() {
        return this.status;
    }

    public String getResult_cd() {
        return this.result_cd;
    }

    public String getResult_msg() {
        return this.result_msg;
    }

    public KokkopayBarcodeData getData() { return this.data; }

    /**
     * Each value is held as text, so callers must parse the expiry time and balance themselves
     * before comparing or computing.
     */
    public class KokkopayBarcodeData {
        KokkopayBarcode barcode;
        String barcode_expire_time;
        String barcode_customer_no;
        String shori_no;
        String balance;


        /**
         * Keeps the barcode as separate parts rather than one string, so any caller that needs a
         * single value must join the parts in the order it requires.
         */
        public class KokkopayBarcode {
            String company_cd;
            String device_kbn;
            String customer_no;
            String card_no_degit4;
            String onetime_cd;
            String check_degit;

            public String getCompany_cd() {
                return company_cd;
            }

            public String getDevice_kbn() {
                return device_kbn;
            }

            public String getCustomer_no() {
                return customer_no;
            }

            public String getCard_no_degit4() {
                return card_no_degit4;
            }

            public String getOnetime_cd() {
                return onetime_cd;
            }

            /**
             * The getter is spelled "digit", but it returns the field spelled check_degit.
             */
            public String getCheck_digit() {
                return check_degit;
            }
        }

        public KokkopayBarcode getBarcode() {
            return barcode;
        }

        public String getBarcode_expire_time() {
            return barcode_expire_time;
        }

        public String getBarcode_customer_no() {
            return barcode_customer_no;
        }

        public String getBalance() {
            return balance;
        }

        public String getShori_no() {
            return shori_no;
        }
    }

}
