/*
 * Shares the chosen registration path, a sub-flow value and a transfer flag among the activity's
 * fragments. When the view model is cleared, the path is saved as its ordinal in the "ALRINOR_MG"
 * preferences. The save is skipped if an auth key or a customer number is already stored.
 * getRegisterSelectEnum falls back to that saved value when nothing is set in memory.
 */
package com.alrinor.komeriapl.ui.kokkopay.topbanner;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.util.AppUtility;

public class TopBannerViewModel extends ViewModel {

    private RegisterSelectEnum registerSelectEnum;
    private RegisterSelectEnum subFlow;
    private boolean isTransfer = false;

    public void setRegisterSelectEnum(RegisterSelectEnum registerSelectEnum) {
        this.registerSelectEnum = registerSelectEnum;
    }

    public RegisterSelectEnum getRegisterSelectEnum() {

        // The in-memory choice wins; the saved value is only a fallback.
        if (registerSelectEnum != null) {
            return registerSelectEnum;
        }

        if (referenceSavedFlow() != null) {
            return referenceSavedFlow();
        }

        // Because the saved index defaults to 0, an empty store gives HAVE_ALRINOR_CARD; null
        // comes only from an out-of-range index such as 7.
        return null;
    }

    public void setSubFlow(RegisterSelectEnum value) {
        subFlow = value;
    }

    public RegisterSelectEnum getSubFlow()
    {
        return subFlow;
    }

    public void setTransfer(boolean transfer) {
        isTransfer = transfer;
    }

    public boolean getTransfer() {
        return isTransfer;
    }


    private void saveFlow() {
        if (registerSelectEnum == null) {
            return;
        }

        SharedPreferences kokkopayFlow = AppUtility.getContext().getSharedPreferences("ALRINOR_MG", Context.MODE_PRIVATE);

        String kpMail = kokkopayFlow.getString("KOKKOPAY_AUTH_KEY", ""); //KOKKOPAY_AUTH_KEY
        String kpPhone = kokkopayFlow.getString("KOKKOPAY_CUSTOMER_NUMBER", ""); //KOKKOPAY_CUSTOMER_NUMBER

        if (!kpMail.isEmpty() || !kpPhone.isEmpty()) {  //どちらか一方に値があれば登録済みと判断
            return;
        }

        // The write is posted to the main thread, and apply() persists it asynchronously.
        AppExecutors.getInstance().mainThread().execute(() -> {
            SharedPreferences.Editor editor = kokkopayFlow.edit();
            editor.putInt("KOKKOPAY_REGISTER_FLOW_KEY", registerSelectEnum.ordinal());
            editor.apply();
        });
    }

    protected RegisterSelectEnum referenceSavedFlow() {
        SharedPreferences kokkopayFlow = AppUtility.getContext().getSharedPreferences("ALRINOR_MG", Context.MODE_PRIVATE);
        // Example: a stored 4 maps to ALREADY_REGISTER_KOKKOPAY.
        int selectIndex = kokkopayFlow.getInt("KOKKOPAY_REGISTER_FLOW_KEY", 0);

        if (selectIndex >= 0 && selectIndex < RegisterSelectEnum.values().length)
        {
            return RegisterSelectEnum.values()[selectIndex];
        }

        return null;
    }

    @Override
    protected void onCleared() {
        // Runs only when the owning activity is finished for good, not on a configuration change,
        // so that is the only time the choice is saved.
        saveFlow();
        super.onCleared();
    }
}
