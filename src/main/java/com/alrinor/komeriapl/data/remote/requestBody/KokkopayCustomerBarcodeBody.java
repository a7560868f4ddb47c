/*
 * Carries five string values for one request: the same four leading fields as
 * KokkopayCustomerBalanceBody plus request_kbn. All arguments are Strings, so a swapped pair still
 * compiles.
 */
package com.alrinor.komeriapl.data.remote.requestBody;

public class KokkopayCustomerBarcodeBody {

    private final String auth_key;
    private final String device_unique_no;
    private final String device_token;
    private final String customer_no;
    private final String request_kbn;

    public KokkopayCustomerBarcodeBody(String auth_key, String device_unique_no, String device_token, String customer_no, String request_kbn) {
        this.auth_key = auth_key;
        this.device_unique_no = device_unique_no;
        this.device_token = device_token;
        this.customer_no = customer_no;
        this.request_kbn = request_kbn;
    }
}
