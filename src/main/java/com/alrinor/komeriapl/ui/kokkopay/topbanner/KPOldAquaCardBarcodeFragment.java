/*
 * Shows a payment barcode and customer number fetched from a shared barcode repository, requesting
 * it each time the view is created and again on the refresh button. The progress bar is shown
 * while a request is in flight and hidden in whichever callback or catch ends it. A successful
 * reply's barcode fields are joined into one string and drawn as a JAN code; any result code other
 * than "000" or a failed call shows an error dialog. The host must be a TopBannerActivity, which
 * is told when the barcode view appears and disappears, and the back-home button calls the host's
 * listener.
 */
package com.alrinor.komeriapl.ui.kokkopay.topbanner;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.KokkopayCustomerBarcodeRepository;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerBarcode;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayNavBaseFragment;
import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KokkopayApiEnum;
import com.alrinor.komeriapl.util.AppUtility;
import com.alrinor.komeriapl.util.BarcodeGenerator;

public class KPOldAquaCardBarcodeFragment extends KokkopayNavBaseFragment implements KokkopayCustomerBarcodeRepository.KokkopayCustomerBarcodeRepositoryCallback {


    /**
     * Set in onAttach only when the host implements the listener interface; the back-home button
     * calls it.
     */
    KPOldAquaCardBarcodeFragmentListener kpOldAquaCardBarcodeFragmentListener;


    KokkopayCustomerBarcodeRepository mKokkopayCustomerBarcodeRepository;

    TextView customerNumberTextView;
    ImageView barcodeImageView;
    ProgressBar progressBar;


    public static KPOldAquaCardBarcodeFragment newInstance(String param1, String param2) {
        KPOldAquaCardBarcodeFragment fragment = new KPOldAquaCardBarcodeFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof KPOldAquaCardBarcodeFragmentListener) {
            kpOldAquaCardBarcodeFragmentListener = (KPOldAquaCardBarcodeFragmentListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //INITIALIZE REPOSITORY
        AlrinorApi alrinorApi = ApiHelper.getAlrinorApi("https://pay-service.example/");
        // The repository is shared, so this fragment registers itself to receive replies until
        // onDestroy removes it.
        mKokkopayCustomerBarcodeRepository = KokkopayCustomerBarcodeRepository.getInstance(alrinorApi);
        mKokkopayCustomerBarcodeRepository.setCallbacks(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The repository is a singleton; a reply after this no longer reaches this screen.
        mKokkopayCustomerBarcodeRepository.removeCallbacks(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_k_p_old_aqua_card_barcode, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        customerNumberTextView = view.findViewById(R.id.customer_number_textview);
        barcodeImageView = view.findViewById(R.id.aqua_barcode_image_view);

        ///click listeners
        view.findViewById(R.id.button_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });
        view.findViewById(R.id.button_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kpOldAquaCardBarcodeFragmentListener.kpBackHomeButtonTapped();
            }
        });

        view.findViewById(R.id.refresh_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshButtonTapped();
            }
        });


        // Requested on every onCreateView, so returning to this screen through the back stack
        // fetches a fresh barcode.
        requestKokkopayCustomerBarcode();
        return view;
    }

    /**
     * Casts the host to TopBannerActivity, so any other host throws ClassCastException; it is
     * paired with barcodeViewDisappear in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((TopBannerActivity) getActivity()).barcodeViewAppear();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((TopBannerActivity) getActivity()).barcodeViewDisappear();
    }

    public void refreshButtonTapped(){
        requestKokkopayCustomerBarcode();
    }

    public void requestKokkopayCustomerBarcode() {
        setProgressVisible();
        try {
            // The reply arrives in kokkopayCustomerBarcodeSuccess or
            // kokkopayCustomerBarcodeFailed; the catch covers only exceptions thrown while
            // starting the call.
            mKokkopayCustomerBarcodeRepository.requestKokkopayCustomerBarcode("2");
        } catch (Exception e) {
            setProgressInvisible();
            Log.d("KokkopayCustomerBarcodeException", e.toString());
        }
    }

    @Override
    public void kokkopayCustomerBarcodeSuccess(KokkopayCustomerBarcode res) {
        setProgressInvisible();

        // "000" is the only success code; anything else shows the error dialog and leaves the
        // previous barcode and number on screen.
        if(!res.getResult_cd().equals("000")){
            String message = "STATUS:" + res.getStatus() + "\n" +
                    "CD:" + res.getResult_cd() + "\n" +
                    "MSG:" + res.getResult_msg();
            AppUtility.showKokkopayErrorDialog(KPOldAquaCardBarcodeFragment.this,KokkopayApiEnum.BARCODE, res.getResult_cd(), message);
        }
        else{
            String customerNumber = res.getData().getBarcode_customer_no();
            // The six parts are joined in this fixed order with no separators, e.g. "A", "B" and
            // "C" as the first three give "ABC...", so the order determines the encoded digits.
            String barcodeContent = res.getData().getBarcode().getCompany_cd()+
                    res.getData().getBarcode().getDevice_kbn()+
                    res.getData().getBarcode().getCustomer_no()+
                    res.getData().getBarcode().getCard_no_degit4()+
                    res.getData().getBarcode().getOnetime_cd()+
                    res.getData().getBarcode().getCheck_digit();

            String customerNumberText = "顧客番号：" + customerNumber;

            // Draws the joined string into the image view; the customer number label is updated
            // right after it.
            BarcodeGenerator.generateJanCode(barcodeImageView, barcodeContent);
            customerNumberTextView.setText(customerNumberText);
        }

    }

    @Override
    public void kokkopayCustomerBarcodeFailed(KokkopayError res) {
        setProgressInvisible();
        String message = "STATUS:" + res.getStatus() + "\n" +
                "CD:" + res.getResult_cd() + "\n" +
                "MSG:" + res.getResult_msg();
        AppUtility.showKokkopayErrorDialog(KPOldAquaCardBarcodeFragment.this,KokkopayApiEnum.BARCODE, res.getResult_cd(), message);
    }

    public void setProgressVisible(){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setProgressInvisible(){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Implemented by the host to handle the back-home button; it is picked up in onAttach.
     */
    public interface KPOldAquaCardBarcodeFragmentListener{
        void kpBackHomeButtonTapped();
    }
}
