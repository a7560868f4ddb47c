package com.alrinor.komeriapl.data.local;

/**
 * These are key names only. Alrinor.COOKIE and Card.COOKIE have the same value, "Cookies", so they
 * stay distinct only if stored in different preference stores.
 */
public final class Preference {

    public static final class Alrinor {

        public static final String TAG = "ALRINOR_MG";

        public static final String STORE_SELECTED = "STORE_SELECTED_";
        public static final String APPKEY = "APPKEY";
        public static final String APPVER = "APPVER";
        public static final String COMAPPNO = "COMAPPNO";
        public static final String COOKIE = "Cookies";
        public static final String REG_ID = "REG_ID";
        public static final String UPDAPP = "UPDAPP";
        public static final String PROV_MYSTORE_CODE = "provMyStoreCode";
        public static final String KOKKOPAY_AUTH_KEY = "KOKKOPAY_AUTH_KEY";
        public static final String KOKKOPAY_REGISTER_FLOW_KEY = "KOKKOPAY_REGISTER_FLOW_KEY";
        public static final String KOKKOPAY_CUSTOMER_NUMBER = "KOKKOPAY_CUSTOMER_NUMBER";
    }

    public static final class Card {
        public static final String TAG = "CARD_MG";
        public static final String COOKIE = "Cookies";
    }
}
