/*
 * Carries four string values for one request, with shori_mode in place of device_token; the fields
 * are package-private and not final.
 */
package com.alrinor.komeriapl.data.remote.requestBody;

public class KokkopayCustomerLeaveBody {

    String auth_key;
    String device_unique_no;
    String customer_no;
    String shori_mode;

    public KokkopayCustomerLeaveBody(String auth_key, String device_unique_no, String customer_no, String shori_mode) {
        this.auth_key = auth_key;
        this.device_unique_no = device_unique_no;
        this.customer_no = customer_no;
        this.shori_mode = shori_mode;
    }
}
