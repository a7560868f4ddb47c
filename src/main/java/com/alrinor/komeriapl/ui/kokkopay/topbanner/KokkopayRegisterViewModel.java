/*
 * Holds data that a registration flow carries between screens: a registration model, a transfer
 * model and the phone number the user entered. Each field has a plain getter and setter with no
 * checks and stays null until it is set. As a ViewModel, its values last as long as the scope the
 * screens request it from.
 */
package com.alrinor.komeriapl.ui.kokkopay.topbanner;

import androidx.lifecycle.ViewModel;

import com.alrinor.komeriapl.data.local.entity.KokkopayRegistModel;
import com.alrinor.komeriapl.data.local.entity.KokkopayTransferModel;

public class KokkopayRegisterViewModel extends ViewModel {
    KokkopayRegistModel kokkopayRegistModel;
    KokkopayTransferModel kokkopayTransferModel;
    /**
     * Stored exactly as given; nothing here validates or trims it.
     */
    String inputPhoneNumber;

    public KokkopayRegistModel getKokkopayRegistModel() {
        return kokkopayRegistModel;
    }

    public void setKokkopayRegistModel(KokkopayRegistModel model) {
        kokkopayRegistModel = model;
    }

    public KokkopayTransferModel getKokkopayTransferModel() {
        return kokkopayTransferModel;
    }

    public void setKokkopayTransferModel(KokkopayTransferModel model) {
        kokkopayTransferModel = model;
    }

    public String getInputPhoneNumber() {
        return inputPhoneNumber;
    }

    public void setInputPhoneNumber(String phoneNumber) {
        inputPhoneNumber = phoneNumber;
    }
}
