/*
 * Carries eight string values for one request: the shared auth_key, device_unique_no, device_token
 * and customer_no, then shori_mode, birthday, k_customer_no and card_no_degit4.
 */
package com.alrinor.komeriapl.data.remote.requestBody;

public class KokkopayCustomerCardBody {

    private final String auth_key;
    private final String device_unique_no;
    private final String device_token;
    private final String customer_no;
    private final String shori_mode;
    private final String birthday;
    private final String k_customer_no;
    private final String card_no_degit4;

    /**
     * All eight parameters are Strings taken by position, so swapping customer_no and
     * k_customer_no, or any other pair, compiles without error and stores the values crossed.
     */
    public KokkopayCustomerCardBody(String auth_key, String device_unique_no, String device_token, String customer_no, String shori_mode, String birthday, String k_customer_no, String card_no_degit4) {
        this.auth_key = auth_key;
        this.device_unique_no = device_unique_no;
        this.device_token = device_token;
        this.customer_no = customer_no;
        this.shori_mode = shori_mode;
        this.birthday = birthday;
        this.k_customer_no = k_customer_no;
        this.card_no_degit4 = card_no_degit4;
    }
}
