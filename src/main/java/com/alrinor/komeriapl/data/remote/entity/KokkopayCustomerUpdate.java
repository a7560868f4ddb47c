/*
 * Models the response to a customer update. The usual status, result code and message wrap a data
 * object with the customer's full profile, all held as strings. Callers reach it through
 * getKokkopayCustomerUpdateData(), which returns null if no data object was filled in. Then they
 * read the fields one by one through plain getters that do no checks or conversion.
 */
package com.alrinor.komeriapl.data.remote.entity;

public class KokkopayCustomerUpdate {

    String status;
    String result_cd;
    String result_msg;
    KokkopayCustomerUpdateData data;

    public String getStatus() {
        return this.status;
    }

    public String getResult_cd() {
        return this.result_cd;
    }

    public String getResult_msg() {
        return this.result_msg;
    }

    public KokkopayCustomerUpdateData getKokkopayCustomerUpdateData() { return this.data; }

    /**
     * A non-static inner class, so an instance exists only alongside an enclosing
     * KokkopayCustomerUpdate.
     */
    public class KokkopayCustomerUpdateData {
        String customer_no;
        /**
         * Names come in pairs, each with a matching _kana field, and the getters return each one
         * unchanged.
         */
        String last_name;
        String first_name;
        String last_name_kana;
        String first_name_kana;
        /**
         * Birthday, postal code and phone number are text, not numbers, so leading zeros survive;
         * for example, a zip of "0010000" stays seven characters rather than becoming 10000.
         */
        String birthday;
        String sex;
        String zip_cd;
        /**
         * The address is split into three parts, each with a kana twin, and callers join them in
         * whatever order they need.
         */
        String address1;
        String address2;
        String address3;
        String address1_kana;
        String address2_kana;
        String address3_kana;
        /**
         * These code fields and job_info_ver share their names with the maps and version in
         * KokkopayJobinfo's data, so a code read here can be looked up by the same key name there.
         */
        String job_category_cd;
        String business_category_cd;
        String management_kbn;
        String nosakumotu_cd;
        String nogyo_kibo_cd;
        String rakuno_kibo_cd;
        String tel_no;
        String payment_kbn;
        /**
         * k_customer_no and card_no_degit4 also appear under the same names in
         * KokkopayCustomerCard's data.
         */
        String k_customer_no;
        String card_no_degit4;
        String shiharai_kbn;
        String job_info_ver;

        public String getCustomer_no() {
            return customer_no;
        }

        public String getLast_name() {
            return last_name;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name_kana() {
            return last_name_kana;
        }

        public String getFirst_name_kana() {
            return first_name_kana;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getSex() {
            return sex;
        }

        public String getZip_cd() {
            return zip_cd;
        }

        public String getAddress1() {
            return address1;
        }

        public String getAddress2() {
            return address2;
        }

        public String getAddress3() {
            return address3;
        }

        public String getAddress1_kana() {
            return address1_kana;
        }

        public String getAddress2_kana() {
            return address2_kana;
        }

        public String getAddress3_kana() {
            return address3_kana;
        }

        public String getJob_category_cd() {
            return job_category_cd;
        }

        public String getBusiness_category_cd() {
            return business_category_cd;
        }

        public String getManagement_kbn() {
            return management_kbn;
        }

        public String getNosakumotu_cd() {
            return nosakumotu_cd;
        }

        public String getNogyo_kibo_cd() {
            return nogyo_kibo_cd;
        }

        public String getRakuno_kibo_cd() {
            return rakuno_kibo_cd;
        }

        public String getTel_no() {
            return tel_no;
        }

        public String getPayment_kbn() {
            return payment_kbn;
        }

        public String getK_customer_no() {
            return k_customer_no;
        }

        public String getCard_no_degit4() {
            return card_no_degit4;
        }

        public String getShiharai_kbn() {
            return shiharai_kbn;
        }

        public String getJob_info_ver() {
            return job_info_ver;
        }

    }

}
