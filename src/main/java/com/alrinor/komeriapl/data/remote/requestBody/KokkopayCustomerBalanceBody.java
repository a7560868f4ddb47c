/*
 * Carries four string values for one request as private final fields with no getters. The
 * constructor takes them by position, so callers must keep this argument order.
 */
package com.alrinor.komeriapl.data.remote.requestBody;

public class KokkopayCustomerBalanceBody {

    private final String auth_key;
    private final String device_unique_no;
    private final String device_token;
    private final String customer_no;

    public KokkopayCustomerBalanceBody(String auth_key, String device_unique_no, String device_token, String customer_no) {
        this.auth_key = auth_key;
        this.device_unique_no = device_unique_no;
        this.device_token = device_token;
        this.customer_no = customer_no;
    }
}
