/*
 * Serializable carrier of eight text values, four of them in old and new pairs. Each field has a
 * plain getter and setter that store and return values as given, with no validation, formatting or
 * null handling.
 */
package com.alrinor.komeriapl.data.local.entity;

import java.io.Serializable;

public class KokkopayTransferModel implements Serializable {

    /**
     * The fields have package access, so code in this package can read and write them without the
     * accessors. All start as null until set.
     */
    String name_kana;
    String birthday;
    String tel_no_old;
    String tel_no_new;
    String temp_transfer_no;
    String customer_no_old;
    String customer_no_new;
    String tel_no_change_umu;

    /**
     * The accessors keep the fields' underscore naming, so getter and setter names match the field
     * names.
     */
    public String getTel_no_change_umu() {
        return tel_no_change_umu;
    }

    public void setTel_no_change_umu(String tel_no_change_umu) {
        this.tel_no_change_umu = tel_no_change_umu;
    }

    public String getName_kana() {
        return name_kana;
    }

    public void setName_kana(String name_kana) {
        this.name_kana = name_kana;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getTel_no_old() {
        return tel_no_old;
    }

    public void setTel_no_old(String tel_no_old) {
        this.tel_no_old = tel_no_old;
    }

    public String getTel_no_new() {
        return tel_no_new;
    }

    public void setTel_no_new(String tel_no_new) {
        this.tel_no_new = tel_no_new;
    }

    public String getTemp_transfer_no() {
        return temp_transfer_no;
    }

    public void setTemp_transfer_no(String temp_transfer_no) {
        this.temp_transfer_no = temp_transfer_no;
    }

    public String getCustomer_no_old() {
        return customer_no_old;
    }

    public void setCustomer_no_old(String customer_no_old) {
        this.customer_no_old = customer_no_old;
    }

    public String getCustomer_no_new() {
        return customer_no_new;
    }

    public void setCustomer_no_new(String customer_no_new) {
        this.customer_no_new = customer_no_new;
    }
}
