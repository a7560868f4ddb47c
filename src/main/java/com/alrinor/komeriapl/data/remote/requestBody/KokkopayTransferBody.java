/*
 * Carries twelve string values for one request and has no auth_key. It starts with
 * device_unique_no, device_token and shori_mode, then holds origine_type, tel_no_change_umu,
 * name_kana, birthday and temp_transfer_no. It also holds paired old and new values for tel_no and
 * customer_no.
 */
package com.alrinor.komeriapl.data.remote.requestBody;

public class KokkopayTransferBody {

    private final String device_unique_no;
    private final String device_token;
    private final String shori_mode;
    private final String origine_type;
    private final String tel_no_change_umu;
    private final String name_kana;
    private final String birthday;
    private final String tel_no_old;
    private final String tel_no_new;
    private final String temp_transfer_no;
    private final String customer_no_old;
    private final String customer_no_new;

    /**
     * Old and new values are adjacent same-typed Strings. Passing tel_no_new before tel_no_old, or
     * the customer numbers reversed, therefore compiles and is stored unchanged.
     */
    public KokkopayTransferBody(
            String device_unique_no,
            String device_token,
            String shori_mode,
            String origine_type,
            String tel_no_change_umu,
            String name_kana,
            String birthday,
            String tel_no_old,
            String tel_no_new,
            String temp_transfer_no,
            String customer_no_old,
            String customer_no_new) {

        this.device_unique_no = device_unique_no;
        this.device_token = device_token;
        this.shori_mode = shori_mode;
        this.origine_type = origine_type;
        this.tel_no_change_umu = tel_no_change_umu;
        this.name_kana = name_kana;
        this.birthday = birthday;
        this.tel_no_old = tel_no_old;
        this.tel_no_new = tel_no_new;
        this.temp_transfer_no = temp_transfer_no;
        this.customer_no_old = customer_no_old;
        this.customer_no_new = customer_no_new;
    }
}
