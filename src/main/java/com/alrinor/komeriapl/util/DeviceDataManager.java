package com.alrinor.komeriapl.util;

import android.content.Context;

/**
 * Every value comes from the private "ALRINOR_MG" preferences, and a missing key yields "" rather
 * than null. AppUtility.init must run first.
 */
public class DeviceDataManager {

    public static String getUUID() {
        return AppUtility.getContext().getSharedPreferences("ALRINOR_MG", Context.MODE_PRIVATE).getString("APPKEY", "");
    }

    public static String getAuthKey() {
        return AppUtility.getContext().getSharedPreferences("ALRINOR_MG", Context.MODE_PRIVATE).getString("KOKKOPAY_AUTH_KEY", "");
    }

    public static String getDeviceToken() {
        return AppUtility.getContext().getSharedPreferences("ALRINOR_MG", Context.MODE_PRIVATE).getString("REG_ID", "");
    }

    public static String getCustomerNo() {
        return AppUtility.getContext().getSharedPreferences("ALRINOR_MG", Context.MODE_PRIVATE).getString("KOKKOPAY_CUSTOMER_NUMBER", "");
    }
}
