/*
 * Collects a kana name, a birthday from three spinners and, when phone change is on, an old phone
 * number, then hands a KokkopayTransferModel to the phone input screen through an activity-scoped
 * ViewModel. With phone change on, doneButtonTapped validates the fields and calls the transfer
 * API through a shared repository. That repository replies through kokkopayTransferSuccess or
 * kokkopayTransferFailed, and only a result code of "000" moves on. With phone change off, the API
 * is skipped and the model is passed straight on. The repository callback is registered in
 * onCreate, registered again before each request and removed in onDestroy.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.KokkopayTransferRepository;
import com.alrinor.komeriapl.data.local.entity.KokkopayTransferModel;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.data.remote.entity.KokkopayTransfer;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayNavBaseFragment;
import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KokkopayApiEnum;
import com.alrinor.komeriapl.util.AppUtility;
import com.alrinor.komeriapl.util.ValidationManager;

import java.util.Calendar;
import java.util.Date;

//コメリカード情報なしKOKKOPAYユーザ用情報入力
public class KPAlreadyKokkopayUserInfoFragment extends KokkopayNavBaseFragment
        implements TextWatcher,
        KokkopayTransferRepository.KokkopayTransferRepositoryCallback{

    EditText nameKanaInputEditText;
    EditText phoneNumInputEditText;
    Spinner yearSpinner;
    Spinner monthSpinner;
    Spinner daySpinner;
    ProgressBar progressBar;
    KokkopayRegisterViewModel kokkopayRegisterViewModel;

    /**
     * Rebuilt on every tap of the next button and read again in kokkopayTransferSuccess, so a
     * reply completes the model from the latest tap.
     */
    KokkopayTransferModel kokkopayTransferModel;

    /**
     * Stays true when no arguments are given. True shows the phone field and calls the API, and
     * false hides it and skips the API.
     */
    boolean isPhoneNumberChange=true;

    KokkopayTransferRepository mKokkopayTransferRepository;
    public KPAlreadyKokkopayUserInfoFragment() {
        // Required empty public constructor
    }

    public static KPAlreadyKokkopayUserInfoFragment newInstance(String param1, String param2) {
        KPAlreadyKokkopayUserInfoFragment fragment = new KPAlreadyKokkopayUserInfoFragment();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // When arguments exist but lack this key, Bundle.getBoolean returns false, so the
            // phone step is skipped.
            isPhoneNumberChange=getArguments().getBoolean("PHONE_NUMBER_CHANGE");
        }

        String BASE_URL="https://pay-service.example/";
        // The repository is a shared instance, and this call makes this fragment its callback
        // receiver.
        mKokkopayTransferRepository = KokkopayTransferRepository.getInstance(ApiHelper.getAlrinorApi(BASE_URL));
        mKokkopayTransferRepository.setCallbacks(this);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_k_p_already_kokkopay_input_user_info, container, false);
        // Scoped to the activity, so the next screen in the same activity reads the model stored
        // here.
        kokkopayRegisterViewModel = new ViewModelProvider(this.requireActivity()).get(KokkopayRegisterViewModel.class);
        nameKanaInputEditText=v.findViewById(R.id.name_kana_input);
        phoneNumInputEditText=v.findViewById(R.id.phone_number_input);
        // One watcher serves both fields, and afterTextChanged tells them apart by their Editable.
        nameKanaInputEditText.addTextChangedListener(this);
        phoneNumInputEditText.addTextChangedListener(this);

        LinearLayout phone_input_linear=v.findViewById(R.id.phone_input_linear);

        if (!isPhoneNumberChange){
            phone_input_linear.setVisibility(View.GONE);
        }else{
            phone_input_linear.setVisibility(View.VISIBLE);
        }

        v.findViewById(R.id.button_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });

        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> dayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Date.getYear counts years from 1900, so adding 1900 gives the current calendar year.
        int birthdayYearToday = 1900 + (new Date()).getYear();
        // Offers 1921 up to and including the current year, oldest first, so the spinner starts on
        // 1921.
        for (int i = 1921; i < birthdayYearToday + 1; i++) {
            yearAdapter.add(new Integer(i).toString());
        }

        //月選択プルダウン生成
        for (int i = 1; i < 13; i++) {
            // Two digits keep the concatenated birthday at a fixed eight characters in the form
            // yyyyMMdd.
            monthAdapter.add(String.format("%02d", i));   //0詰め2桁の数字
        }

        //日選択プルダウン生成
        for (int i = 1; i < 32; i++) {
            // Every month gets days 1 to 31 here, and doneButtonTapped refuses days the chosen
            // month lacks.
            dayAdapter.add(String.format("%02d", i));   //0詰め2桁の数字
        }

        //年月日プルダウン作成
        yearSpinner = v.findViewById(R.id.birthday_edit_year);
        yearSpinner.setAdapter(yearAdapter);
        monthSpinner = v.findViewById(R.id.birthday_edit_month);
        monthSpinner.setAdapter(monthAdapter);
        daySpinner = v.findViewById(R.id.birthday_edit_day);
        daySpinner.setAdapter(dayAdapter);
        progressBar=v.findViewById(R.id.progressBar);

        v.findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneButtonTapped();
            }
        });



        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The repository is a singleton; a reply after this no longer reaches this screen.
        mKokkopayTransferRepository.removeCallbacks(this);
    }

    /**
     * Each ValidationManager call returns null for a valid value and an error text otherwise, and
     * any error stops the flow with one general dialog before anything is sent or stored.
     */
    public void doneButtonTapped(){
        kokkopayTransferModel=new KokkopayTransferModel();
        String nameKanaErrorText=ValidationManager.validationNameKanaInput(nameKanaInputEditText.getText().toString(),20);
        String phoneNumberErrorText=ValidationManager.validationCellPhoneInput(phoneNumInputEditText.getText().toString());
        // A day past the end of the chosen month, e.g. February 30, is refused like a field error.
        Calendar birthdayMonth=Calendar.getInstance();
        // Calendar months start at 0, hence the minus one. Setting day 1 keeps the month from
        // rolling over, so getActualMaximum measures the chosen month. For example, February in a
        // non-leap year gives 28, so day 29 is refused.
        birthdayMonth.set(Integer.parseInt(yearSpinner.getSelectedItem().toString()), Integer.parseInt(monthSpinner.getSelectedItem().toString())-1, 1);
        boolean birthdayInvalid=Integer.parseInt(daySpinner.getSelectedItem().toString())>birthdayMonth.getActualMaximum(Calendar.DAY_OF_MONTH);

        //KOKKOPAYユーザの受け渡し情報作成
        if (isPhoneNumberChange){
            if (nameKanaErrorText!= null || phoneNumberErrorText!=null || birthdayInvalid){
                AppUtility.showDialog(getActivity(),R.string.no_alrinor_card_validation,0,R.string.dialog_close_btn,null,null);
                return;
            }

            String birthdayY = yearSpinner.getSelectedItem().toString();
            String birthdayM = monthSpinner.getSelectedItem().toString();
            String birthdayD = daySpinner.getSelectedItem().toString();
            // Year, two-digit month and two-digit day are joined with no separator.
            String birthday=birthdayY+birthdayM+birthdayD;

            kokkopayTransferModel.setName_kana(nameKanaInputEditText.getText().toString());
            kokkopayTransferModel.setBirthday(birthday);
            // "1" marks a phone number change and is passed to the request as its third argument.
            kokkopayTransferModel.setTel_no_change_umu("1");
            kokkopayTransferModel.setTel_no_old(phoneNumInputEditText.getText().toString());

            //Kokkopay顧客移行API呼び出し
            setProgressVisible();
            try {
                // The phone and SMS code screens take over the repository's callback, so it is
                // set back here.
                mKokkopayTransferRepository.setCallbacks(this);
                mKokkopayTransferRepository.requestKokkopayTransferWithBody(
                        "1", "1",
                        kokkopayTransferModel.getTel_no_change_umu(),
                        kokkopayTransferModel.getName_kana(),
                        kokkopayTransferModel.getBirthday(),
                        kokkopayTransferModel.getTel_no_old(),
                        null,
                        null,
                        null,
                        null);
            } catch (Exception e) {
                // An exception thrown while sending only hides the progress bar and writes a log
                // entry. No dialog is shown and the user stays on this screen.
                setProgressInvisible();
                Log.d("KOKKOPAY_TRANSFER_EXCEPTION", e.toString());
            }

        }else{

            if (nameKanaErrorText!= null || birthdayInvalid){
                AppUtility.showDialog(getActivity(),R.string.no_alrinor_card_validation,0,R.string.dialog_close_btn,null,null);
                return;
            }

            String birthdayY = yearSpinner.getSelectedItem().toString();
            String birthdayM = monthSpinner.getSelectedItem().toString();
            String birthdayD = daySpinner.getSelectedItem().toString();
            String birthday=birthdayY+birthdayM+birthdayD;

            kokkopayTransferModel.setName_kana(nameKanaInputEditText.getText().toString());
            kokkopayTransferModel.setBirthday(birthday);
            // On this path no request is made, so the model carries no old phone number and no
            // temp transfer number.
            kokkopayTransferModel.setTel_no_change_umu("0");

            kokkopayRegisterViewModel.setKokkopayTransferModel(kokkopayTransferModel);
            NavHostFragment.findNavController(this).navigate(R.id.registere_input_info_to_phone_input);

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
        // Compared by reference against each field's own Editable to find which field changed.
        if(editable==nameKanaInputEditText.getEditableText()){
            String msg=ValidationManager.validationNameKanaInput(editable.toString(),20);
            if (msg!=null){
                nameKanaInputEditText.setError(msg);
            }
        }else if(editable==phoneNumInputEditText.getEditableText()){
            String msg=ValidationManager.validationCellPhoneInput(editable.toString());
            if (msg!=null){
                phoneNumInputEditText.setError(msg);
            }
        }

    }


    /**
     * A reply can carry a non-success result code, and only "000" counts as success.
     */
    @Override
    public void kokkopayTransferSuccess(KokkopayTransfer res) {
        setProgressInvisible();
        //成功
        if(res.getResult_cd().equals("000")){
            // The temp transfer number from the reply joins the model built at the tap before it
            // is handed on.
            kokkopayTransferModel.setTemp_transfer_no(res.getData().getTemp_transfer_no());

            kokkopayRegisterViewModel.setKokkopayTransferModel(kokkopayTransferModel);
            NavHostFragment.findNavController(this).navigate(R.id.registere_input_info_to_phone_input);

        }else{
            // Status, code and message are shown on separate lines, for example STATUS, CD and MSG
            // each followed by its value.
            String errorMessage=
                    "STATUS:" + res.getStatus() +
                            "\nCD:" + res.getResult_cd() +
                            "\nMSG:" + res.getResult_msg();

            AppUtility.showKokkopayErrorDialog(
                    this,
                    KokkopayApiEnum.TRANSFER,
                    res.getResult_cd(),
                    errorMessage);
        }
    }

    @Override
    public void kokkopayTransferFailed(KokkopayError res) {
        // An error reply uses the same dialog and message layout as a non-success result code.
        setProgressInvisible();
        String errorMessage=
                "STATUS:" + res.getStatus() +
                        "\nCD:" + res.getResult_cd() +
                        "\nMSG:" + res.getResult_msg();

        AppUtility.showKokkopayErrorDialog(
                this,
                KokkopayApiEnum.TRANSFER,
                res.getResult_cd(),
                errorMessage);
    }
    public void setProgressVisible(){
        // A Handler made with no Looper argument is bound to the calling thread's looper, so the
        // change runs later on that thread's queue.
        Handler handler=new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }
    public void setProgressInvisible(){
        Handler handler=new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

}
