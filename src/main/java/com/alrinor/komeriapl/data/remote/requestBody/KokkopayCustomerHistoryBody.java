/*
 * Carries ten string values for one request: the four leading fields shared with the other bodies,
 * then torihiki_from_ymd, torihiki_to_ymd, start_row_no, row_count, payment_kbn and torihiki_kbn.
 * Even the row values are held as strings.
 */
package com.alrinor.komeriapl.data.remote.requestBody;

public class KokkopayCustomerHistoryBody {
    /**
     * Unlike most bodies here, these fields are neither private nor final, so code in the same
     * package can change them after construction.
     */
    String auth_key;
    String device_unique_no;
    String device_token;
    String customer_no;
    String torihiki_from_ymd;
    String torihiki_to_ymd;
    String start_row_no;
    String row_count;
    String payment_kbn;
    String torihiki_kbn;

    public KokkopayCustomerHistoryBody(String auth_key, String device_unique_no, String device_token,
                                       String customer_no, String torihiki_from_ymd, String torihiki_to_ymd,
                                       String start_row_no, String row_count, String payment_kbn, String torihiki_kbn) {
        this.auth_key = auth_key;
        this.device_unique_no = device_unique_no;
        this.device_token = device_token;
        this.customer_no = customer_no;
        this.torihiki_from_ymd = torihiki_from_ymd;
        this.torihiki_to_ymd = torihiki_to_ymd;
        this.start_row_no = start_row_no;
        this.row_count = row_count;
        this.payment_kbn = payment_kbn;
        this.torihiki_kbn = torihiki_kbn;
    }
}
