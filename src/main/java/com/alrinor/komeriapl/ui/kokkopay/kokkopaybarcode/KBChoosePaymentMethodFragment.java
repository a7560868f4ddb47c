/*
 * Lets the user pick which of two payment sources the barcode payment uses, and sends that choice
 * to the payment service. On view creation it requests the customer's current settings; the reply
 * sets the selected source and the registration state, and paymentMethodFragmentSetup draws the
 * screen from them. Apply sends the checked source as a payment update, and a successful update
 * navigates to the completion screen with the selection, card digits and balance. Both requests
 * share one callback pair, so isReference and isRequesting decide which request a reply belongs to
 * and block a second request.
 */
package com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.KokkopayCustomerCardRepository;
import com.alrinor.komeriapl.data.KokkopayCustomerUpdateRepository;
import com.alrinor.komeriapl.data.local.entity.KokkopayRegistModel;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerUpdate;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayNavBaseFragment;
import com.alrinor.komeriapl.util.AppUtility;

public class KBChoosePaymentMethodFragment extends KokkopayNavBaseFragment
    implements KokkopayCustomerUpdateRepository.KokkopayCustomerUpdateRepositoryCallback {

    KokkopayRegistModel kokkopayRegistModel;
    /**
     * Shared instance fetched in onCreate, with this fragment set as its callback before
     * onCreateView makes any request.
     */
    KokkopayCustomerUpdateRepository mKokkopayCustomerUpdateRepository;
    KokkopayCustomerCardRepository mKokkopayCustomerCardRepository;
    /**
     * Fetched in onResume rather than onCreateView; the disable button's handler uses it, so it
     * must be set before that button can be tapped.
     */
    private KokkopayBarcodeViewModel kokkopayBarcodeViewModel;
    ProgressBar progressBar;

    // Views
    CheckBox aquaCheckBox;
    CheckBox alrinorCheckBox;
    TextView aquaCardBalanceTextView;
    TextView alrinorCardTitleTextView;
    TextView alrinorCardNumberValueTextView;
    ImageView alrinorCardImageView;
    Button alrinorDisableButton;

    // Parameters
    private String aquaBalanceStr;
    /**
     * Set from the reference reply, then kept in step by the checkbox listeners each time a box
     * becomes checked.
     */
    private boolean isSelectedAquaCard;
    private boolean isAlrinorCardRegistered;
    /**
     * Last four card digits from the reference reply; null until a reply carrying registration
     * data arrives.
     */
    private String alrinorCardDigit4;

    // True while the pending request is a reference, false while it is a payment update
    private boolean isReference;
    // True from a request until its reply. Apply sends nothing meanwhile, so only one request is
    // pending and isReference tells its reply apart.
    private boolean isRequesting;

    public static KBChoosePaymentMethodFragment newInstance(String param1, String param2) {
        KBChoosePaymentMethodFragment fragment = new KBChoosePaymentMethodFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            aquaBalanceStr = getArguments().getString("AQUA_BALANCE");
        }

        // Repository and callback
        mKokkopayCustomerUpdateRepository = KokkopayCustomerUpdateRepository.getInstance(ApiHelper.getAlrinorApi("https://payment-api.example/"));
        mKokkopayCustomerUpdateRepository.setCallbacks(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_k_b_choose_payment_method, container, false);

        // Handle back button
        view.findViewById(R.id.button_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });

        // View Connect
        aquaCheckBox = view.findViewById(R.id.aqua_check_box);
        alrinorCheckBox = view.findViewById(R.id.alrinor_check_box);
        aquaCardBalanceTextView = view.findViewById(R.id.aqua_card_balance_value);
        alrinorCardTitleTextView = view.findViewById(R.id.alrinor_card_title);
        alrinorCardNumberValueTextView = view.findViewById(R.id.alrinor_card_number_value);
        alrinorDisableButton = view.findViewById(R.id.alrinor_card_disable_button);
        alrinorCardImageView = view.findViewById(R.id.alrinor_card_image);
        progressBar = view.findViewById(R.id.progressBar);

        // Handle Aqua checkbox click
        aquaCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    isSelectedAquaCard = true;
                    alrinorCheckBox.setChecked(false);
                }
            }
        });

        // Handle Alrinor checkbox click
        alrinorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    isSelectedAquaCard = false;
                    aquaCheckBox.setChecked(false);
                }
            }
        });

        // Handle alrinor disable button
        alrinorDisableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records in the shared view model that the delete-update flow was chosen and the
                // card is no longer registered, then moves to the description screen.
                kokkopayBarcodeViewModel.setKokkopayBarcodeButtonEnum(KokkopayBarcodeButtonEnum.ALRINOR_CARD_DELETE_UPDATE);
                kokkopayBarcodeViewModel.setIsAlrinorCardRegistered(false);
                Navigation.findNavController(view).navigate(R.id.choose_payment_method_to_description);
            }
        });

        // Handle Apply button
        view.findViewById(R.id.payment_choose_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while a request is pending is ignored, so a reply cannot be matched to the
                // wrong request.
                if (isRequesting) {
                    return;
                }
                // If neither box is checked, the empty string is sent as the payment value.
                String paymentBalance = "";
                // The listeners keep at most one box checked: "01" is sent for the aqua box and
                // "02" for the alrinor box.
                if (aquaCheckBox.isChecked()) {
                    paymentBalance = "01";
                }
                if (alrinorCheckBox.isChecked()) {
                    paymentBalance = "02";
                }

                // Make request
                isReference = false;
                isRequesting = true;
                setProgressVisible();
                // If starting the request throws, the bar is hidden and isRequesting is cleared so
                // Apply can be tapped again; the exception is only logged.
                try {
                    mKokkopayCustomerUpdateRepository.requestKokkopayCustomerUpdatePaymentWithBody(paymentBalance);
                } catch (Exception e) {
                    setProgressInvisible();
                    isRequesting = false;
                    Log.d("KOKKOPAY_REFERENCE_EXCEPTION",e.toString());
                }
            }
        });

        // Make request
        isReference = true;
        isRequesting = true;
        setProgressVisible();
        try {
            mKokkopayCustomerUpdateRepository.requestKokkopayCustomerReference();
        } catch (Exception e) {
            setProgressInvisible();
            isRequesting = false;
            Log.d("KOKKOPAY_REFERENCE_EXCEPTION",e.toString());
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view model is scoped to the activity, so the value set here is seen by other screens
        // that get it from the same activity.
        kokkopayBarcodeViewModel = new ViewModelProvider(requireActivity()).get(KokkopayBarcodeViewModel.class);
        kokkopayBarcodeViewModel.setKokkopayBarcodeButtonEnum(KokkopayBarcodeButtonEnum.CHOOSE_PAYMENT_METHOD);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Draws the screen from isSelectedAquaCard, isAlrinorCardRegistered, alrinorCardDigit4 and
     * aquaBalanceStr. It is called only after a successful reference reply.
     */
    private void paymentMethodFragmentSetup() {
        // Setup view values
        aquaCardBalanceTextView.setText(aquaBalanceStr + " 円");
        // For example, the digits "5678" give "****-****-****-5678".
        String alrinorCardNumberFormatString = "****-****-****-" + alrinorCardDigit4;
        alrinorCardNumberValueTextView.setText(alrinorCardNumberFormatString);

        // These setChecked calls fire the checkbox listeners, which leave isSelectedAquaCard with
        // the value it has here.
        if (isSelectedAquaCard) {
            aquaCheckBox.setChecked(true);
            alrinorCheckBox.setChecked(false);
        } else {
            aquaCheckBox.setChecked(false);
            alrinorCheckBox.setChecked(true);
        }

        if (isAlrinorCardRegistered) {
            alrinorCardTitleTextView.setText("コメリカード");
            alrinorCardNumberValueTextView.setVisibility(View.VISIBLE);
            alrinorCardImageView.setVisibility(View.VISIBLE);
            alrinorDisableButton.setVisibility(View.GONE);
            alrinorCheckBox.setEnabled(true);
            aquaCheckBox.setEnabled(true);
        } else {
            // With no registered card, both boxes are disabled and the disable button is shown
            // instead. The alrinor box can still appear checked if the reply selected it.
            alrinorCardTitleTextView.setText("コメリカード未登録");
            alrinorCardNumberValueTextView.setVisibility(View.GONE);
            alrinorCardImageView.setVisibility(View.GONE);
            alrinorDisableButton.setVisibility(View.VISIBLE);
            aquaCheckBox.setEnabled(false);
            alrinorCheckBox.setEnabled(false);
        }

    }

    // KOKKOPAY CUSTOMER UPDATE HANDLER
    @Override
    public void kokkopayCustomerUpdateSuccess(KokkopayCustomerUpdate res) {
        // Clears the pending flag and hides the bar before looking at the result, so Apply works
        // again whatever the outcome.
        isRequesting = false;
        setProgressInvisible();
        if (res.getResult_cd().equals("000")) {
            // Handle success result
            Log.d("KOKKOPAY_UPDATE_SUCCESS","success");
            Log.d("PAYMENT_METHOD",res.getKokkopayCustomerUpdateData().getPayment_kbn());
            // A reference reply updates the fields and redraws the screen; an update reply leaves
            // them as they are and moves on.
            if (isReference) {
                Log.d("PAYMENT_CHANGE","false");
                String paymentKbn = res.getKokkopayCustomerUpdateData().getPayment_kbn();
                String kCustomerNo = res.getKokkopayCustomerUpdateData().getK_customer_no();
                String cardNoDigit4 = res.getKokkopayCustomerUpdateData().getCard_no_degit4();

                // Any payment_kbn other than "01", including "02", selects the Alrinor card.
                if (paymentKbn.equals("01")) {
                    isSelectedAquaCard = true;
                } else {
                    isSelectedAquaCard = false;
                }
                // The card counts as registered when either value is present. alrinorCardDigit4 is
                // only overwritten in that case.
                if (kCustomerNo == null && cardNoDigit4 == null) {
                    isAlrinorCardRegistered = false;
                } else {
                    isAlrinorCardRegistered = true;
                    alrinorCardDigit4 = cardNoDigit4;
                }

                paymentMethodFragmentSetup();

            } else {
                Log.d("PAYMENT_CHANGE","true");
                // The bundle carries the selection as the user left it after tapping, not as the
                // service returned it.
                Bundle bundle = new Bundle();
                bundle.putBoolean("SELECTED_PAYMENT_AQUA",isSelectedAquaCard);
                bundle.putString("ALRINOR_CARD_DIGIT4",alrinorCardDigit4);
                bundle.putString("AQUA_CARD_BALANCE",aquaBalanceStr);

                NavHostFragment.findNavController(this).navigate(R.id.choose_payment_method_to_flow_complete,bundle);
                // Reset after navigating so that any later reply is handled as a reference.
                isReference = true;
            }
        } else {
            String errorMessage = "STATUS:" + res.getStatus() + "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();
            AppUtility.showKokkopayErrorDialog(this,KokkopayApiEnum.UPDATE,res.getResult_cd(),
                    errorMessage);
        }
    }

    @Override
    public void kokkopayCustomerUpdateFailed(KokkopayError res) {
        isRequesting = false;
        setProgressInvisible();
        // The failure path also resets isReference, so after a failed Apply the next reply is
        // handled as a reference.
        isReference = true;
        String errorMessage = "STATUS:" + res.getStatus() + "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();
        AppUtility.showKokkopayErrorDialog(this,KokkopayApiEnum.UPDATE,res.getResult_cd(),
                errorMessage);
    }

    /**
     * Posts the visibility change through a Handler on the calling thread's Looper, so it runs
     * after the current call returns.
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
     * Posted like setProgressVisible, so a show and a later hide from the same thread run in that
     * order.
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
