/*
 * Takes an old card number typed by the user, checks it locally while it is typed and again on the
 * next button, then sends it to a transfer code check through a shared repository. The fragment
 * registers itself as the repository's callback in onCreate and unregisters in onDestroy, so the
 * reply arrives at kokkopayTransferCodeCheckSuccess or kokkopayTransferCodeCheckFailed. The
 * progress bar is shown before the request and hidden again on each outcome: a thrown exception, a
 * failure reply or a success reply. Only a success reply whose result code is "000" moves on to
 * the phone input screen; any other reply shows an error dialog.
 */
package com.alrinor.komeriapl.ui.kokkopay.topbanner;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.navigation.fragment.NavHostFragment;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.KokkopayTransferCodeCheckRepository;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.data.remote.entity.KokkopayTransferCodeCheck;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayNavBaseFragment;
import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KokkopayApiEnum;
import com.alrinor.komeriapl.util.AppUtility;
import com.alrinor.komeriapl.util.ValidationManager;

/**
 * Serves both as the input's TextWatcher and as the repository callback, so one instance handles
 * typing and the server reply.
 */
public class KPOldAquaCardNumberInputFragment extends KokkopayNavBaseFragment implements TextWatcher, KokkopayTransferCodeCheckRepository.KokkopayTransferCodeCheckRepositoryCallback {

    EditText oldAquaCardNumberEditText;
    ProgressBar progressBar;
    KokkopayTransferCodeCheckRepository mKokkopayTransferCodeCheckRepository;

    public KPOldAquaCardNumberInputFragment() {
        // Required empty public constructor
    }

    public static KPOldAquaCardNumberInputFragment newInstance(String param1, String param2) {
        KPOldAquaCardNumberInputFragment fragment = new KPOldAquaCardNumberInputFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getInstance hands back the shared repository for the given API base, and setCallbacks
        // routes its replies to this fragment until onDestroy removes it.
        mKokkopayTransferCodeCheckRepository = KokkopayTransferCodeCheckRepository.getInstance(ApiHelper.getAlrinorApi("https://pay.shop.example/"));
        mKokkopayTransferCodeCheckRepository.setCallbacks(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The repository is a singleton; a reply after this no longer reaches this screen.
        mKokkopayTransferCodeCheckRepository.removeCallbacks(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_k_p_old_aqua_card_number_input, container, false);

        oldAquaCardNumberEditText = view.findViewById(R.id.old_aqua_card_number_input);
        progressBar = view.findViewById(R.id.progressBar);

        // Registering this fragment as the watcher makes afterTextChanged run after each edit, so
        // an invalid number is flagged on the field while the user types.
        oldAquaCardNumberEditText.addTextChangedListener(this);

        view.findViewById(R.id.button_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });

        view.findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneButtonTapped();
            }
        });

        return view;
    }

    /**
     * Validates again on tap because the inline error only marks the field and does not block the
     * button. A non-null validation message stops here with a dialog; otherwise the number is
     * sent, and the result comes back later through the callback methods.
     */
    public void doneButtonTapped() {
        String idText = oldAquaCardNumberEditText.getText().toString();
        String validationMessage = ValidationManager.validationCustomerNumber(idText, 10);
        if (validationMessage != null) {
            AppUtility.showDialog(getActivity(), R.string.no_alrinor_card_validation, 0,
                    R.string.dialog_close_btn, null, null);
            return;
        }
        String customerNumber = oldAquaCardNumberEditText.getText().toString();

        // The spinner is shown before the request starts; each path that ends the request hides it
        // again.
        setProgressVisible();
        try {
            mKokkopayTransferCodeCheckRepository.requestKokkopayTransferCodeCheckWithBody(customerNumber);
        } catch (Exception e) {
            // A throw from the request call hides the spinner and is only logged, so the user sees
            // no dialog for it.
            setProgressInvisible();
            Log.d("KOKKOPAY_TRANSFER_CODECHECK_EXCEPTION", e.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only a non-null validation message is shown, as the inline error on the field.
        String validationMessage = ValidationManager.validationCustomerNumber(editable.toString(), 10);
        if (validationMessage != null) {
            oldAquaCardNumberEditText.setError(validationMessage);
        }
    }

    @Override
    public void kokkopayTransferCodeCheckSuccess(KokkopayTransferCodeCheck res) {
        setProgressInvisible();

        // A result code other than "000" counts as an error even though the call itself succeeded.
        // The dialog gets the code on its own plus one text in the form
        // "STATUS:<status>\nCD:<code>\nMSG:<message>".
        if (!res.getResult_cd().equals("000")) {
            String message = "STATUS:" + res.getStatus() + "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();
            AppUtility.showKokkopayErrorDialog(this, KokkopayApiEnum.TRANSFER_CODECHECK, res.getResult_cd(), message);
            return;
        }

        // Reached only for code "000"; goes on to the phone number input step.
        NavHostFragment.findNavController(this).navigate(R.id.old_aquq_input_number_to_phone_input);
    }

    @Override
    public void kokkopayTransferCodeCheckFailed(KokkopayError res) {
        // Failure replies use the same message layout and dialog as a success reply with a code
        // other than "000", so both look alike to the user.
        setProgressInvisible();
        String message = "STATUS:" + res.getStatus() + "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();
        AppUtility.showKokkopayErrorDialog(this, KokkopayApiEnum.TRANSFER_CODECHECK, res.getResult_cd(), message);
    }

    /**
     * Posts the change through a new Handler on the calling thread's looper, so it runs after the
     * current message rather than at once. setProgressInvisible works the same way.
     */
    public void setProgressVisible() {
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

    }

    public void setProgressInvisible() {
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
