/*
 * Loads the customer's card from the payment service and switches the screen between a registered
 * and a not-registered layout. onCreateView binds the views, hides both button groups, registers
 * this fragment as the repository callback and starts the card request. The reply arrives through
 * kokkopayCustomerCardSuccess or kokkopayCustomerCardFailed, which hide the progress bar and
 * either fill the screen or show an error dialog. Register, update and delete navigate onward with
 * a KB_FLOW argument naming the flow, and delete also passes the card model filled from the reply.
 */
package com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.KokkopayCustomerCardRepository;
import com.alrinor.komeriapl.data.local.entity.AlrinorCardModel;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerCard;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayNavBaseFragment;
import com.alrinor.komeriapl.util.AppUtility;

public class KBCardInfoReferenceRegisteredFragment extends KokkopayNavBaseFragment
    implements KokkopayCustomerCardRepository.KokkopayCustomerCardRepositoryCallback {

    /**
     * Obtained as a shared instance in onCreateView. setCallbacks runs before the request is
     * started so that the reply is delivered to this fragment.
     */
    KokkopayCustomerCardRepository mKokkopayCustomerCardRepository;

    private KokkopayBarcodeViewModel kokkopayBarcodeViewModel;
    /**
     * Holds the customer number and the last four card digits from a successful registered reply.
     * It stays empty until then, and the delete button passes it on in whatever state it is.
     */
    AlrinorCardModel alrinorCardModel;

    // Views
    Button alrinorCardRegisterButton;
    Button alrinorCardUpdateButton;
    Button alrinorCardDeleteButton;
    TextView alrinorCardTitleTextView;
    TextView customerNumberTextView;
    TextView cardNumberTextView;
    RelativeLayout registerButtonRelative;
    LinearLayout bottomButtonLinear;
    ProgressBar progressBar;

    public static KBCardInfoReferenceRegisteredFragment newInstance(String param1, String param2) {
        KBCardInfoReferenceRegisteredFragment fragment = new KBCardInfoReferenceRegisteredFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_k_b_card_info_reference_registered, container, false);

        // Setup view
        alrinorCardRegisterButton = view.findViewById(R.id.alrinor_card_register_button);
        alrinorCardUpdateButton = view.findViewById(R.id.registered_card_update_button);
        alrinorCardDeleteButton = view.findViewById(R.id.registered_card_delete_button);
        alrinorCardTitleTextView = view.findViewById(R.id.reference_card_title);
        customerNumberTextView = view.findViewById(R.id.customer_number_text);
        cardNumberTextView = view.findViewById(R.id.card_number_text);
        registerButtonRelative = view.findViewById(R.id.register_button_relative);
        bottomButtonLinear = view.findViewById(R.id.bottom_button_linear);
        progressBar = view.findViewById(R.id.progressBar);

        // View models
        kokkopayBarcodeViewModel = new ViewModelProvider(requireActivity()).get(KokkopayBarcodeViewModel.class);

        // Init AlrinorCardModel
        alrinorCardModel = new AlrinorCardModel();

        // Default Visibilities
        registerButtonRelative.setVisibility(View.GONE);
        bottomButtonLinear.setVisibility(View.GONE);

        // Handle back button
        view.findViewById(R.id.button_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });

        // Handle registration button
        alrinorCardRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Register and update go to the same destination; only the KB_FLOW value in the
                // bundle tells that screen which flow to run.
                bundle.putSerializable("KB_FLOW", KokkopayBarcodeButtonEnum.REGISTER_FLOW);

                NavHostFragment.findNavController(KBCardInfoReferenceRegisteredFragment.this).navigate(R.id.reference_info_to_alrinor_register, bundle);
            }
        });

        // Handle registered card update button
        alrinorCardUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("KB_FLOW", KokkopayBarcodeButtonEnum.UPDATE_FLOW);

                NavHostFragment.findNavController(KBCardInfoReferenceRegisteredFragment.this).navigate(R.id.reference_info_to_alrinor_register, bundle);
            }
        });

        // Handle registered card delete button
        alrinorCardDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("KB_FLOW", KokkopayBarcodeButtonEnum.DELETE_FLOW);
                // The model goes in as a Serializable, carrying whatever customer number and
                // digits it held at tap time.
                bundle.putSerializable("ALRINOR_CARD_MODEL", alrinorCardModel);

                NavHostFragment.findNavController(KBCardInfoReferenceRegisteredFragment.this).navigate(R.id.reference_info_to_card_delete, bundle);
            }
        });

        // Repository and callback
        mKokkopayCustomerCardRepository = KokkopayCustomerCardRepository.getInstance(ApiHelper.getAlrinorApi("https://payment-api.example/"));
        mKokkopayCustomerCardRepository.setCallbacks(this);

        // Make request
        setProgressVisible();
        // The bar is shown first. If starting the request throws, the bar is hidden again here and
        // the exception is only logged; no dialog appears for this case.
        try {
            mKokkopayCustomerCardRepository.requestKokkopayCustomerCardWithBody("0", null, null, null);
        } catch (Exception e) {
            setProgressInvisible();
            Log.d("KOKKOPAY_CARD_EXCEPTION",e.toString());
        }

        return view;
    }

    // KOKKOPAY CUSTOMER CARD HANDLER
    @Override
    public void kokkopayCustomerCardSuccess(KokkopayCustomerCard res) {
        setProgressInvisible();
        // Only result code "000" counts as success. Any other code gets an error dialog and leaves
        // the button groups hidden.
        if (res.getResult_cd().equals("000")) {
            // Handle result
            if (res.getData().getCard_no_degit4() != null) {
                // Set registered
                alrinorCardTitleTextView.setText("登録済みコメリカード");
                registerButtonRelative.setVisibility(View.GONE);
                bottomButtonLinear.setVisibility(View.VISIBLE);

                customerNumberTextView.setText(res.getData().getK_customer_no());
                // Masks all but the last four digits: "1234" becomes "****-****-****-1234".
                String cardNumber = "****-****-****-" + res.getData().getCard_no_degit4();
                cardNumberTextView.setText(cardNumber);

                // The values are copied into the model so the delete button can hand them to the
                // delete screen.
                alrinorCardModel.setkCustomerNo(res.getData().getK_customer_no());
                alrinorCardModel.setCardNoDigit4(res.getData().getCard_no_degit4());

            } else {
                // Set not registered
                alrinorCardTitleTextView.setText("登録済みカード");
                registerButtonRelative.setVisibility(View.VISIBLE);
                bottomButtonLinear.setVisibility(View.GONE);

                customerNumberTextView.setText("登録なし");
                cardNumberTextView.setText("登録なし");
            }
        } else {
            // The dialog text has three lines: for status S, code C and message M it reads
            // "STATUS:S", "CD:C", "MSG:M".
            String errorMessage = "STATUS:" + res.getStatus() + "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();
            AppUtility.showKokkopayErrorDialog(this,KokkopayApiEnum.CARD,res.getResult_cd(),
                    errorMessage);
        }
    }

    @Override
    public void kokkopayCustomerCardFailed(KokkopayError res) {
        // Hides the bar and shows the same three-line dialog built from the error object, tagged
        // with the CARD API kind.
        setProgressInvisible();
        String errorMessage = "STATUS:" + res.getStatus() + "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();
        AppUtility.showKokkopayErrorDialog(this,KokkopayApiEnum.CARD,res.getResult_cd(),
                errorMessage);
    }

    /**
     * Creates a Handler on the calling thread's Looper and posts the change, so it runs from that
     * thread's message queue after the current call returns. The calling thread must have a
     * Looper, or the Handler constructor throws.
     */
    public void setProgressVisible() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Posted the same way as setProgressVisible, so a show and a later hide from the same thread
     * run in that order.
     */
    public void setProgressInvisible() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
