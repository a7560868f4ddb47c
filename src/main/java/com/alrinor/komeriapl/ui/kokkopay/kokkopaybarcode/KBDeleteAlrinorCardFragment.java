/*
 * Shows a registered card's customer number and masked last four digits and, once the user
 * confirms, asks the card repository to remove or change that card. onCreate reads the flow and
 * card model from the arguments, registers a listener for the confirmation dialog's result, and
 * binds the shared repository's callbacks to this fragment. onCreateView fills the texts and wires
 * the buttons. In the delete flow the button opens a dialog, and its positive answer reaches
 * requestCustomerCard through the result listener; in any other flow the button calls it directly.
 * Replies arrive in kokkopayCustomerCardSuccess or kokkopayCustomerCardFailed, which clear
 * isRequesting and hide the progress bar, then either navigate to the completion screen or show an
 * error dialog.
 */
package com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentResultListener;
import androidx.navigation.fragment.NavHostFragment;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.KokkopayCustomerCardRepository;
import com.alrinor.komeriapl.data.local.entity.AlrinorCardModel;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerCard;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayNavBaseFragment;
import com.alrinor.komeriapl.util.AppUtility;

public class KBDeleteAlrinorCardFragment extends KokkopayNavBaseFragment implements KokkopayCustomerCardRepository.KokkopayCustomerCardRepositoryCallback{

    Button cardDeleteButton;
    TextView titleTextView;
    TextView descriptionTextView;
    TextView customerNumberTextView;
    TextView cardNumberTextView;
    ProgressBar progressBar;

    KokkopayCustomerCardRepository mKokkopayCustomerCardRepository;
    KokkopayBarcodeButtonEnum kokkopayBarcodeButtonEnum;
    AlrinorCardModel alrinorCardModel;
    // True from a card request until its reply, so a second tap or answer sends no second request
    boolean isRequesting;

    public static KBDeleteAlrinorCardFragment newInstance(String param1, String param2) {
        KBDeleteAlrinorCardFragment fragment = new KBDeleteAlrinorCardFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
           // Any flow other than DELETE_FLOW, including a missing one, takes the change branch in
           // the texts and in the button handler. onCreateView reads alrinorCardModel without a
           // check, so the model argument is required.
           kokkopayBarcodeButtonEnum = (KokkopayBarcodeButtonEnum) getArguments().getSerializable("KB_FLOW");
           alrinorCardModel = (AlrinorCardModel)getArguments().getSerializable("ALRINOR_CARD_MODEL");
        }

        // Registered on the activity's fragment manager under the key the dialog posts to. Because
        // this fragment is passed as the lifecycle owner, results are delivered only while it is
        // at least started, and the listener is removed when it is destroyed.
        requireActivity().getSupportFragmentManager().setFragmentResultListener("KOKKOPAY_DIALOG_EVENT", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle result) {
                // The dialog result must carry DIALOG_BUTTON_KEY. A missing key gives null, and
                // the equals call below would throw.
                String s = result.getString("DIALOG_BUTTON_KEY");

                if(s.equals("POSITIVE")){
                    // "9" requests removal of the registered card
                    requestCustomerCard("9");
                }else if (s.equals("NEGATIVE")){
                    // Cancelling sends nothing. Only this log line records it.
                    Log.d("DELETE","NEGATIVE");
                }

            }
        });

        // Fetched here too, so a fragment recreated with the dialog open (e.g. after a rotation)
        // sends the confirmed request and gets its reply.
        mKokkopayCustomerCardRepository = KokkopayCustomerCardRepository
                .getInstance(ApiHelper.getAlrinorApi("https://api.shop-service.example/"));
        mKokkopayCustomerCardRepository.setCallbacks(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_k_b_delete_alrinor_card, container, false);

        titleTextView = view.findViewById(R.id.delete_card_title);
        descriptionTextView = view.findViewById(R.id.delete_description);
        customerNumberTextView = view.findViewById(R.id.customer_number_text);
        cardNumberTextView = view.findViewById(R.id.card_number_text);
        cardDeleteButton = view.findViewById(R.id.card_delete_button);
        progressBar = view.findViewById(R.id.progressBar);

        view.findViewById(R.id.button_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });

        view.findViewById(R.id.card_delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The repository is fetched again and its callbacks rebound on every tap, so the
                // reply of the request below, or of the one the dialog result listener sends,
                // comes to this fragment.
                AlrinorApi alrinorApi = ApiHelper
                        .getAlrinorApi("https://api.shop-service.example/");
                mKokkopayCustomerCardRepository = KokkopayCustomerCardRepository
                        .getInstance(alrinorApi);
                mKokkopayCustomerCardRepository.setCallbacks(KBDeleteAlrinorCardFragment.this);


                // Only the delete flow asks for confirmation first. That request leaves from the
                // result listener in onCreate, not from this handler.
                if (kokkopayBarcodeButtonEnum == KokkopayBarcodeButtonEnum.DELETE_FLOW) {
                    AppUtility.showKokkopayDialog(KBDeleteAlrinorCardFragment.this, "",
                            "\u672c\u5f53\u306b\u89e3\u9664\u3057\u3066\u3088\u308d\u3057\u3044\u3067\u3059\u304b\uff1f",
                            "\u306f\u3044",
                            "\u3044\u3044\u3048","");
                }else{
                    // "2" requests a change of the registered card
                    requestCustomerCard("2");
                }


            }
        });

        if (kokkopayBarcodeButtonEnum == KokkopayBarcodeButtonEnum.DELETE_FLOW) {
            titleTextView.setText("\u767b\u9332\u6e08\u307f\u30ab\u30fc\u30c9\u89e3\u9664");
            descriptionTextView.setText("\u4ee5\u4e0b\u306e\u30ab\u30fc\u30c9\u3092\u89e3\u9664\u3057\u307e\u3059\u3002\n\u3088\u308d\u3057\u3044\u3067\u3059\u304b\u3002");
            cardDeleteButton.setText("\u89e3\u9664\u3059\u308b");
        } else {
            titleTextView.setText("\u30ab\u30fc\u30c9\u306e\u5909\u66f4");
            descriptionTextView.setText("\u30ab\u30fc\u30c9\u60c5\u5831\u3092\u4ee5\u4e0b\u306e\u5185\u5bb9\u306b\n\u5909\u66f4\u3057\u307e\u3059\u3002\u3088\u308d\u3057\u3044\u3067\u3059\u304b\u3002");
            cardDeleteButton.setText("\u5909\u66f4\u3059\u308b");
        }
        // Only the last four digits are shown, behind a fixed mask: digits 1234 display as
        // ****-****-****-1234.
        customerNumberTextView.setText(alrinorCardModel.getkCustomerNo());
        cardNumberTextView.setText("****-****-****-"+alrinorCardModel.getCardNoDigit4());
        return view;
    }

    /**
     * Sends one card request of the given type, built from the card model's birthday, customer
     * number and last four digits. isRequesting is set before the call and cleared by either reply
     * callback, so repeated taps or a repeated dialog answer return early. If the call throws, the
     * flag and the progress bar are reset here so a later tap can try again.
     */
    private void requestCustomerCard(String requestType) {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        setProgressVisible();
        try {
            mKokkopayCustomerCardRepository
                    .requestKokkopayCustomerCardWithBody(requestType, alrinorCardModel.getBirthday(),
                            alrinorCardModel.getkCustomerNo(), alrinorCardModel.getCardNoDigit4());
        } catch (Exception e) {
            setProgressInvisible();
            isRequesting = false;
            Log.d("KOKKOPAY_CARD_EXCEPTION",e.toString());
        }
    }

    /**
     * Any reply ends the request, so the flag is cleared before the result code is checked. Every
     * code other than "000" goes to the error dialog. Status S, code 101 and message M, for
     * example, are shown as three lines: STATUS:S, CD:101, MSG:M.
     */
    @Override
    public void kokkopayCustomerCardSuccess(KokkopayCustomerCard res) {
        isRequesting = false;
        setProgressInvisible();
        if(!res.getResult_cd().equals("000")){
            String errorMessage = "STATUS:"+res.getStatus()
                    +"\n"+"CD:"+res.getResult_cd()
                    +"\n"+"MSG:"+res.getResult_msg();
            AppUtility.showKokkopayErrorDialog(KBDeleteAlrinorCardFragment.this,
                    KokkopayApiEnum.CARD,res.getResult_cd(),errorMessage);
            return;
        }
        // The completion screen receives the flow enum under the same KB_FLOW key this fragment
        // reads.
        Bundle bundle = new Bundle();
        bundle.putSerializable("KB_FLOW",kokkopayBarcodeButtonEnum);
        NavHostFragment.findNavController(this).navigate(R.id.delete_to_flow_complete,bundle
        );

    }

    @Override
    public void kokkopayCustomerCardFailed(KokkopayError res) {
        isRequesting = false;
        setProgressInvisible();
        String errorMessage = "STATUS:"+res.getStatus()
                +"\n"+"CD:"+res.getResult_cd()
                +"\n"+"MSG:"+res.getResult_msg();
        AppUtility.showKokkopayErrorDialog(KBDeleteAlrinorCardFragment.this,
                KokkopayApiEnum.CARD,res.getResult_cd(),errorMessage);

    }

    /**
     * The change is posted to a Handler on the calling thread's Looper, not applied at once, so it
     * takes effect after the current message finishes. new Handler() with no arguments throws if
     * the calling thread has no Looper.
     */
    public void setProgressVisible(){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Posted the same way as setProgressVisible. GONE also frees the space the bar takes in the
     * layout.
     */
    public void setProgressInvisible(){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
