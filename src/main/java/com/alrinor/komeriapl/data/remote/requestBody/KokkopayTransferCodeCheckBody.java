/*
 * Carries three string values for one request, device_unique_no, customer_no and transfer_code,
 * with neither auth_key nor device_token.
 */
package com.alrinor.komeriapl.data.remote.requestBody;

public class KokkopayTransferCodeCheckBody {
    private final String device_unique_no;
    private final String customer_no;
    private final String transfer_code;

    public KokkopayTransferCodeCheckBody(String device_unique_no, String customer_no, String transfer_code) {
        this.device_unique_no = device_unique_no;
        this.customer_no = customer_no;
        this.transfer_code = transfer_code;
    }
}
