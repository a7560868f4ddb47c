/*
 * Serializable holder of three text values, with one getter and setter per field. Setters store
 * values as given, without checks, and the fields are package-private, so same-package code can
 * read them directly.
 */
package com.alrinor.komeriapl.data.local.entity;

import java.io.Serializable;

public class AlrinorCardModel implements Serializable {
    String birthday;
    String kCustomerNo;
    String cardNoDigit4;

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getkCustomerNo() {
        return kCustomerNo;
    }

    public void setkCustomerNo(String kCustomerNo) {
        this.kCustomerNo = kCustomerNo;
    }

    public String getCardNoDigit4() {
        return cardNoDigit4;
    }

    public void setCardNoDigit4(String cardNoDigit4) {
        this.cardNoDigit4 = cardNoDigit4;
    }
}
