/*
 * Collects a customer number, a four-digit card tail and a birth date picked from three spinners,
 * validates them, and on the next tap takes one of three paths: a register request when the screen
 * is shown from the top banner, a hand-off of a card model to the next screen in the update flow,
 * or a customer-card request in the register flow. Both repositories are fetched and given this
 * fragment as their callback only when next is tapped. Their success and failure callbacks hide
 * the progress bar, then either navigate on or show an error dialog. Text watchers mark an invalid
 * entry as the user types.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.KokkopayCustomerCardRepository;
import com.alrinor.komeriapl.data.KokkopayRegisterRepository;
import com.alrinor.komeriapl.data.local.entity.KokkopayRegistModel;
import com.alrinor.komeriapl.data.local.entity.AlrinorCardModel;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerCard;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.data.remote.entity.KokkopayRegister;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayNavBaseFragment;
import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KokkopayApiEnum;
import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KokkopayBarcodeButtonEnum;
import com.alrinor.komeriapl.util.AppUtility;
import com.alrinor.komeriapl.util.ValidationManager;

import java.util.Date;

/**
 * Serves as the text watcher for both input fields and as the reply callback for both
 * repositories, so every network result comes back through the four callback methods below.
 */
public class KPAlrinorCardRegistFragment extends KokkopayNavBaseFragment implements TextWatcher, KokkopayRegisterRepository.KokkopayRegisterRepositoryCallback, KokkopayCustomerCardRepository.KokkopayCustomerCardRepositoryCallback {

    EditText inputCustomerEditText;
    EditText inputCardNumberEditText;
    Spinner yearSpinner;
    Spinner monthSpinner;
    Spinner daySpinner;
    ProgressBar progressBar;
    KokkopayRegisterRepository mKokkopayRegisterRepository;
    KokkopayRegisterViewModel kokkopayRegisterViewModel;
    /**
     * Built only on the top-banner path after validation passes, then read again in
     * kokkopayRegisterSuccess to add the temporary customer number before it is stored in the view
     * model.
     */
    KokkopayRegistModel kokkopayRegistModel;

    KokkopayCustomerCardRepository mKokkopayCustomerCardRepository;
    /**
     * Read from the "KB_FLOW" argument in onCreate and forwarded unchanged under the same key to
     * the next screen; it selects between the update and register paths when the screen is not
     * shown from the top banner.
     */
    KokkopayBarcodeButtonEnum kokkopayBarcodeButtonEnum;
    /**
     * Filled by generateAlrinorCardModel and passed to the next screen under "ALRINOR_CARD_MODEL".
     */
    AlrinorCardModel alrinorCardModel;

    public KPAlrinorCardRegistFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored and no arguments are set, so a fragment made here leaves
     * kokkopayBarcodeButtonEnum null.
     */
    public static KPAlrinorCardRegistFragment newInstance(String param1, String param2) {
        KPAlrinorCardRegistFragment fragment = new KPAlrinorCardRegistFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Yields null when the bundle has no "KB_FLOW" entry.
            kokkopayBarcodeButtonEnum = (KokkopayBarcodeButtonEnum) getArguments().getSerializable("KB_FLOW");
            Log.d("argsNull","false");
        }else{
            Log.d("argsNull","true");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The repositories are singletons; a reply after this no longer reaches this screen. They
        // are set on the first tap of next.
        if (mKokkopayRegisterRepository != null) {
            // Both repository fields are assigned together in the next-button handler, so a
            // non-null register repository means the customer-card one is set as well.
            mKokkopayRegisterRepository.removeCallbacks(this);
            mKokkopayCustomerCardRepository.removeCallbacks(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_k_p_alrinor_card_regist, container, false);
        // Scoped to the activity rather than this fragment, so the model stored on register
        // success outlives this screen after navigation.
        kokkopayRegisterViewModel = new ViewModelProvider(this.getActivity()).get(KokkopayRegisterViewModel.class);
        inputCustomerEditText = view.findViewById(R.id.customer_number_edit_text);
        inputCardNumberEditText = view.findViewById(R.id.card_number_edit_text);
        // One watcher serves both fields; afterTextChanged tells them apart by comparing the
        // Editable instance.
        inputCustomerEditText.addTextChangedListener(this);
        inputCardNumberEditText.addTextChangedListener(this);
        progressBar = view.findViewById(R.id.progressBar);
        view.findViewById(R.id.button_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButtonPressed();
            }
        });

        view.findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The repositories are fetched and the callbacks registered on every tap, just
                // before any request, so a reply always finds this fragment registered.
                String hostName = "https://api.service.example/";
                AlrinorApi mAlrinorApi = ApiHelper.getAlrinorApi(hostName);
                mKokkopayRegisterRepository = KokkopayRegisterRepository.getInstance(mAlrinorApi);
                mKokkopayRegisterRepository.setCallbacks(KPAlrinorCardRegistFragment.this);

                mKokkopayCustomerCardRepository = KokkopayCustomerCardRepository.getInstance(mAlrinorApi);
                mKokkopayCustomerCardRepository.setCallbacks(KPAlrinorCardRegistFragment.this);

                // The top-banner check comes first, so it wins over whatever flow value the
                // arguments carried.
                if(isTopbanner()){
                    doneButtonTappedFromTopBanner();
                }else if(kokkopayBarcodeButtonEnum.equals(KokkopayBarcodeButtonEnum.UPDATE_FLOW)){
                    // The card model is built from the current inputs and passed to the next
                    // screen with the flow value; no request is sent on this path. A mistyped
                    // entry shows the dialog and stays on the form.
                    if (!generateAlrinorCardModel()) return;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KB_FLOW", kokkopayBarcodeButtonEnum);
                    bundle.putSerializable("ALRINOR_CARD_MODEL", alrinorCardModel);
                    NavHostFragment.findNavController(KPAlrinorCardRegistFragment.this).navigate(R.id.register_to_delete, bundle);
                }else if(kokkopayBarcodeButtonEnum.equals(KokkopayBarcodeButtonEnum.REGISTER_FLOW)){
                    // Unlike the update path, this sends a customer-card request and waits for its
                    // callback before navigating.
                    doneButtonTappedFromKokkopayBarcode();
                }

            }
        });

        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> dayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Date.getYear counts years from 1900, so adding 1900 gives the calendar year, and the
        // bound limitYear + 1 makes the current year the last entry, after every year from 1921
        // onward.
        int thisYear = 1921;
        int limitYear = (new Date().getYear() + 1900);
        for (int y = thisYear; y < limitYear + 1; y++) {
            yearAdapter.add((new Integer(y)).toString());
        }

        // Zero-padding keeps month and day at two characters each, so the joined birthday is
        // always eight characters.
        for (int m = 1; m < 13; m++) {
            monthAdapter.add(String.format("%02d", m));
        }
        // Days 01 to 31 are offered whatever month is selected.
        for (int d = 1; d < 32; d++) {
            dayAdapter.add(String.format("%02d", d));
        }

        yearSpinner = view.findViewById(R.id.birthday_edit_year);
        yearSpinner.setAdapter(yearAdapter);
        monthSpinner = view.findViewById(R.id.birthday_edit_month);
        monthSpinner.setAdapter(monthAdapter);
        daySpinner = view.findViewById(R.id.birthday_edit_day);
        daySpinner.setAdapter(dayAdapter);

        return view;
    }

    private void doneButtonTappedFromTopBanner() {
        String customerNo = inputCustomerEditText.getText().toString();
        String cardNo = inputCardNumberEditText.getText().toString();
        String selectedYearSpinner = (String)yearSpinner.getSelectedItem();
        String selectedMonthSpinner = (String) monthSpinner.getSelectedItem();
        String selectedDaySpinner = (String) daySpinner.getSelectedItem();

        // Joins the selections as year, month and day with no separator; for example "1985", "03"
        // and "07" give "19850307".
        String birthday = selectedYearSpinner + selectedMonthSpinner + selectedDaySpinner;

        // Each validator returns null when the text is acceptable and an error message otherwise;
        // the message itself is not shown here.
        String madeErrorMessageCustomerNo = ValidationManager.validationCustomerNumber(inputCustomerEditText.getText().toString(), 10);
        String madeErrorMessageCard = ValidationManager.validationCardTail4(inputCardNumberEditText.getText().toString());

        if ((madeErrorMessageCustomerNo == null) && (madeErrorMessageCard == null)) {
            kokkopayRegistModel = new KokkopayRegistModel();

            // These model values mirror the literal "2" and "02" passed in the request below.
            kokkopayRegistModel.setRegistKbn("2");
            kokkopayRegistModel.setkCustomerNo(customerNo);
            kokkopayRegistModel.setCardDigit4(cardNo);
            kokkopayRegistModel.setPaymentKbn("02");
            kokkopayRegistModel.setYear(selectedYearSpinner);
            kokkopayRegistModel.setMonth(selectedMonthSpinner);
            kokkopayRegistModel.setDay(selectedDaySpinner);
            // The progress bar is hidden again by the success or failure callbacks, or by the
            // catch below when the request throws.
            setProgressVisible();
            try {
                // The arguments are positional: besides the leading "1", the "2" and the trailing
                // "02", only the birthday, customer number and card tail are filled; the result
                // arrives later in kokkopayRegisterSuccess or kokkopayRegisterFailed.
                mKokkopayRegisterRepository.requestKokkopayRegistWithBody(
                        "1"
                        , null
                        , "2"
                        , null
                        , null
                        , null
                        , null
                        , birthday
                        , null
                        , null
                        , null
                        , null
                        , null
                        , null
                        , null
                        , null
                        , null
                        , null
                        , null
                        , null
                        , null
                        , null
                        , customerNo
                        , cardNo
                        , null
                        , "02"
                );
            }catch (Exception e){
                Log.d("KOKKOPAY_REGIST_EXCEPTION", e.toString());
                setProgressInvisible();
            }
        } else {
            // One generic dialog covers either failed field; the per-field message is the one set
            // by the text watcher.
            AppUtility.showDialog(getActivity(), R.string.no_alrinor_card_validation, 0, R.string.dialog_close_btn, null, null);
        }
    }

    private void doneButtonTappedFromKokkopayBarcode() {
        String customerNo = inputCustomerEditText.getText().toString();
        String cardNo = inputCardNumberEditText.getText().toString();
        String selectedYearSpinner = (String)yearSpinner.getSelectedItem();
        String selectedMonthSpinner = (String) monthSpinner.getSelectedItem();
        String selectedDaySpinner = (String) daySpinner.getSelectedItem();

        String birthday = selectedYearSpinner + selectedMonthSpinner + selectedDaySpinner;

        String madeErrorMessageCustomerNo = ValidationManager.validationCustomerNumber(inputCustomerEditText.getText().toString(), 10);
        String madeErrorMessageCard = ValidationManager.validationCardTail4(inputCardNumberEditText.getText().toString());

        if ((madeErrorMessageCustomerNo == null) && (madeErrorMessageCard == null)) {
            // Shown before the call so that an exception thrown synchronously can hide it again in
            // the catch.
            setProgressVisible();
            try{
                // The reply comes back through kokkopayCustomerCardSuccess or
                // kokkopayCustomerCardFailed.
                mKokkopayCustomerCardRepository.requestKokkopayCustomerCardWithBody(
                        "1",
                        birthday,
                        customerNo,
                        cardNo);
            }catch (Exception e){
                Log.d("KOKKOPAY_CARD_EXCEPTION", e.toString());
                setProgressInvisible();
            }
        } else {
            AppUtility.showDialog(getActivity(), R.string.no_alrinor_card_validation, 0, R.string.dialog_close_btn, null, null);
        }
    }

    /**
     * Fills alrinorCardModel and returns true only when both fields pass validation; otherwise a
     * dialog is shown and it returns false.
     */
    private boolean generateAlrinorCardModel() {
        String customerNo = inputCustomerEditText.getText().toString();
        String cardNo = inputCardNumberEditText.getText().toString();
        String selectedYearSpinner = (String)yearSpinner.getSelectedItem();
        String selectedMonthSpinner = (String) monthSpinner.getSelectedItem();
        String selectedDaySpinner = (String) daySpinner.getSelectedItem();

        String birthday = selectedYearSpinner + selectedMonthSpinner + selectedDaySpinner;

        String madeErrorMessageCustomerNo = ValidationManager.validationCustomerNumber(inputCustomerEditText.getText().toString(), 10);
        String madeErrorMessageCard = ValidationManager.validationCardTail4(inputCardNumberEditText.getText().toString());

        if ((madeErrorMessageCustomerNo == null) && (madeErrorMessageCard == null)) {
            alrinorCardModel = new AlrinorCardModel();

            alrinorCardModel.setBirthday(birthday);
            alrinorCardModel.setkCustomerNo(customerNo);
            alrinorCardModel.setCardNoDigit4(cardNo);
            return true;
        } else {
            AppUtility.showDialog(getActivity(), R.string.no_alrinor_card_validation, 0, R.string.dialog_close_btn, null, null);
            return false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reference comparison against each field's own Editable decides which validator applies.
        if (s == inputCustomerEditText.getEditableText()) {
            String errorMsg = ValidationManager.validationCustomerNumber(s.toString(), 10);
            // An error is set only while the text is invalid; this method never clears an existing
            // one itself.
            if (errorMsg != null) {
                inputCustomerEditText.setError(errorMsg);
            }
        } else if (s == inputCardNumberEditText.getEditableText()) {
            String errorMsg = ValidationManager.validationCardTail4(s.toString());
            if (errorMsg != null) {
                inputCardNumberEditText.setError(errorMsg);
            }
        }
    }

    @Override
    public void kokkopayRegisterSuccess(KokkopayRegister res) {
        setProgressInvisible();
        // Only a result code of "000" counts as success; any other code, even in a successful
        // reply, goes to the error dialog.
        if(!res.getResult_cd().equals("000")){
            // Joins status, code and message on separate lines, for example "STATUS:200", "CD:101"
            // and "MSG:..." as three lines.
            String message = "STATUS:"+res.getStatus()+"\nCD:"+res.getResult_cd()+"\nMSG:"+res.getResult_msg();
            AppUtility.showKokkopayErrorDialog(this, KokkopayApiEnum.REGIST, res.getResult_cd(), message);
        }else{
            // Parsing and reprinting drops leading zeros, so "00123" becomes "123"; a non-numeric
            // value throws NumberFormatException.
            String tempCustomerNo = Integer.valueOf(res.getKokkopayRegisterData().getTemp_customer_no()).toString();
            kokkopayRegistModel.setTempCustomerNo(tempCustomerNo);
            // Stored in the activity-scoped view model before navigating, so it is in place when
            // the next screen opens.
            kokkopayRegisterViewModel.setKokkopayRegistModel(kokkopayRegistModel);
            NavHostFragment.findNavController(this).navigate(R.id.have_alrinor_card_to_phone_num_input);
        }

    }

    @Override
    public void kokkopayRegisterFailed(KokkopayError res) {
        // The progress bar is hidden first, so it does not stay visible behind the dialog.
        setProgressInvisible();
        String message = "STATUS:"+res.getStatus()+"\nCD:"+res.getResult_cd()+"\nMSG:"+res.getResult_msg();
        AppUtility.showKokkopayErrorDialog(this, KokkopayApiEnum.REGIST, res.getResult_cd(), message);
    }

    @Override
    public void kokkopayCustomerCardSuccess(KokkopayCustomerCard res) {
        setProgressInvisible();
        // Same "000" success rule as the register reply, reported against the card API instead.
        if(!res.getResult_cd().equals("000")){
            String message = "STATUS:"+res.getStatus()+"\nCD:"+res.getResult_cd()+"\nMSG:"+res.getResult_msg();
            AppUtility.showKokkopayErrorDialog(this, KokkopayApiEnum.CARD, res.getResult_cd(), message);
        }else{
            Bundle bundle = new Bundle();
            // Forwarding the flow value lets the completion screen know which flow it ends.
            bundle.putSerializable("KB_FLOW", kokkopayBarcodeButtonEnum);
            NavHostFragment.findNavController(this).navigate(R.id.register_to_flow_complete, bundle);
        }

    }

    @Override
    public void kokkopayCustomerCardFailed(KokkopayError res) {
        // A transport-level failure is shown with the same dialog and message layout as a
        // non-"000" result.
        setProgressInvisible();
        String message = "STATUS:"+res.getStatus()+"\nCD:"+res.getResult_cd()+"\nMSG:"+res.getResult_msg();
        AppUtility.showKokkopayErrorDialog(this, KokkopayApiEnum.CARD, res.getResult_cd(), message);
    }


    public void setProgressVisible(){
        // Handler() binds to the looper of the calling thread, so the visibility change runs later
        // on that thread's queue rather than inside the current call.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setProgressInvisible(){
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                // GONE, not INVISIBLE, so the bar also gives up its space in the layout.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
