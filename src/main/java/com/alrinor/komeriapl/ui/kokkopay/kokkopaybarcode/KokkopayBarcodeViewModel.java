/*
 * Keeps a selected flow value and a card-registered flag for this ViewModel's owner across
 * configuration changes. Both are plain fields with no observers, so readers must fetch them again
 * after a set.
 */
package com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode;

import androidx.lifecycle.ViewModel;

public class KokkopayBarcodeViewModel extends ViewModel {

    private KokkopayBarcodeButtonEnum kokkopayBarcodeButtonEnum;

    private boolean isAlrinorCardRegistered;

    public void setKokkopayBarcodeButtonEnum(KokkopayBarcodeButtonEnum kokkopayButtonEnum){
        kokkopayBarcodeButtonEnum = kokkopayButtonEnum;
    }

    public KokkopayBarcodeButtonEnum getKokkopayBarcodeButtonEnum(){
        return kokkopayBarcodeButtonEnum;
    }

    public void setIsAlrinorCardRegistered(boolean flag) {isAlrinorCardRegistered = flag;}
    public boolean getIsAlrinorCardRegistered() {return isAlrinorCardRegistered;}

}
