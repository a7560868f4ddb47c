/*
 * Lets the user enter a mobile phone number and starts one of three request paths, chosen from the
 * registration choice in the activity-scoped TopBannerViewModel. A new registration sends an SMS
 * request with flag "1". An existing user changing number stores the new number and sends an SMS
 * request with flag "0". An existing user who is not changing number first sends a transfer
 * request, and that request's success callback then sends the SMS request. The repositories answer
 * through the callback methods, which move on to the authentication screen, mark the number as in
 * use, or show an error dialog.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.KokkopaySmsSendRepository;
import com.alrinor.komeriapl.data.KokkopayTransferRepository;
import com.alrinor.komeriapl.data.local.entity.KokkopayTransferModel;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.data.remote.entity.KokkopaySmsSend;
import com.alrinor.komeriapl.data.remote.entity.KokkopayTransfer;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayNavBaseFragment;
import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KokkopayApiEnum;
import com.alrinor.komeriapl.util.AppUtility;
import com.alrinor.komeriapl.util.ValidationManager;

/**
 * 携帯電話番号入力画面
 */

public class KPInputPhoneNumberFragment extends KokkopayNavBaseFragment implements
        TextWatcher,
        KokkopaySmsSendRepository.KokkopaySmsSendRepositoryCallback,
        KokkopayTransferRepository.KokkopayTransferRepositoryCallback {

    /**
     * Set in onCreate when the register choice is ALREADY_REGISTER_KOKKOPAY; onResume reads it to
     * decide whether to apply a pending sub flow.
     */
    private Boolean fromAlreadyRegisterFlow = false;

    private TopBannerViewModel topBannerViewModel;
    private KokkopayRegisterViewModel kokkopayRegisterViewModel;

    /**
     * Read from the register view model in onCreate; the transfer path fills in the old or new
     * number and the temporary transfer number, then writes it back to that view model.
     */
    KokkopayTransferModel kokkopayTransferModel;

    KokkopaySmsSendRepository mKokkopaySmsSendRepository;
    KokkopayTransferRepository mKokkopayTransferRepository;

    TextView phoneNumInputTitle;
    EditText phoneNumInputEditText;
    TextView attentionTextView;
    Button sendButton;
    ProgressBar progressBar;

    /**
     * Set by doneButtonTapped just before the request, so the success callback stores the number
     * that was actually sent rather than whatever the field holds by then.
     */
    String phoneNumber;

    /**
     * Read once in onCreate; later changes to the view model's choice do not reach this field,
     * which picks the send path and the title.
     */
    RegisterSelectEnum registerSelectEnum;



    public KPInputPhoneNumberFragment() { }

    public static KPInputPhoneNumberFragment newInstance(String param1, String param2) {

        KPInputPhoneNumberFragment fragment = new KPInputPhoneNumberFragment();


        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both view models are taken from the activity, so their state is shared with the other
        // screens of the same activity.
        topBannerViewModel = new ViewModelProvider(requireActivity()).get(TopBannerViewModel.class);

        kokkopayRegisterViewModel = new ViewModelProvider(requireActivity()).get(KokkopayRegisterViewModel.class);
        kokkopayTransferModel = kokkopayRegisterViewModel.getKokkopayTransferModel();

        registerSelectEnum = topBannerViewModel.getRegisterSelectEnum();

        Log.d("onCreate", "start");

        if (topBannerViewModel.getRegisterSelectEnum() == RegisterSelectEnum.ALREADY_REGISTER_KOKKOPAY) {
            fromAlreadyRegisterFlow = true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_k_p_input_phone_number, container, false);

        phoneNumInputTitle = view.findViewById(R.id.phone_number_title);
        phoneNumInputEditText = view.findViewById(R.id.phone_number_input);
        attentionTextView = view.findViewById(R.id.phone_number_attention);
        sendButton = view.findViewById(R.id.button_send);

        progressBar = view.findViewById(R.id.progressBar);

        phoneNumInputEditText.addTextChangedListener(this);

        // Starts in the normal state: yellow field, notice hidden, send enabled.
        phoneNumAlreadyExist(false);

        view.findViewById(R.id.button_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });

        view.findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Picks the request path from the choice and the change flag; for example, choice
                // ALREADY_REGISTER_KOKKOPAY with change flag "0" takes the transfer path.
                if(registerSelectEnum == RegisterSelectEnum.ALREADY_REGISTER_KOKKOPAY) {

                    if(kokkopayTransferModel.getTel_no_change_umu().equals("1")){
                        // 新しい携帯電話番号を入力
                        kokkopayTransferModel.setTel_no_new(phoneNumInputEditText.getText().toString());
                        doneButtonTapped("0");
                    } else {
                       //　引き継ぎ移行
                        doneButtonTappedFromTransfer();
                    }
                } else {
                    // 新規登録
                    doneButtonTapped("1");
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("onResume", "start");

        // Moves a pending sub flow into the shared register choice and clears it so it is applied
        // once. Screens entered through the already-registered flow skip this step.
        if(topBannerViewModel.getSubFlow() != null && !fromAlreadyRegisterFlow) {
            topBannerViewModel.setRegisterSelectEnum(topBannerViewModel.getSubFlow());
            topBannerViewModel.setSubFlow(null);
        }

        // Only the number-change path gets the title asking for the new number; otherwise the
        // layout's title stays.
        if(registerSelectEnum == RegisterSelectEnum.ALREADY_REGISTER_KOKKOPAY && kokkopayTransferModel.getTel_no_change_umu().equals("1")){
            phoneNumInputTitle.setText(R.string.kp_phone_number_title_new);
        }

        AlrinorApi alrinorApi = ApiHelper.getAlrinorApi("https://remote-service.example/");

        // Repositories are fetched and this screen is registered for their callbacks on each
        // resume. Until the first resume these fields are null, which is why onDestroy checks
        // them.
        mKokkopaySmsSendRepository = KokkopaySmsSendRepository.getInstance(alrinorApi);
        mKokkopaySmsSendRepository.setCallbacks(this);

        mKokkopayTransferRepository = KokkopayTransferRepository.getInstance(alrinorApi);
        mKokkopayTransferRepository.setCallbacks(this);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The repositories are singletons; a reply after this no longer reaches this screen. They
        // are set once the screen has resumed.
        if (mKokkopaySmsSendRepository != null) {
            mKokkopaySmsSendRepository.removeCallbacks(this);
            mKokkopayTransferRepository.removeCallbacks(this);
        }
    }


    /**
     * Passing true marks the number as already in use and disables the send button. Passing false,
     * as onCreateView and every edit of the number do, restores the normal state.
     */
    public void phoneNumAlreadyExist(boolean b) {

        if (b) {
            phoneNumInputEditText.setBackgroundResource(R.drawable.red_textedit_style);
            attentionTextView.setVisibility(View.VISIBLE);
            sendButton.setEnabled(false);
        } else {
            phoneNumInputEditText.setBackgroundResource(R.drawable.yellow_textedit_style);
            attentionTextView.setVisibility(View.GONE);
            sendButton.setEnabled(true);

        }

    }


    /**
     * registFlg is passed to the SMS request unchanged; it is "1" for a new registration and "0"
     * after a number change or a successful transfer.
     */
    public void doneButtonTapped(String registFlg) {

        phoneNumber = phoneNumInputEditText.getText().toString();


        // 携帯電話番号入力チェックしてOKだったら次へ
        String errStr = ValidationManager.validationCellPhoneInput(phoneNumber);

        if (errStr != null) {
            // The dialog shows a fixed message, not the text returned by the validator.
            AppUtility.showDialog(getActivity(), R.string.no_alrinor_card_validation, 0, R.string.dialog_close_btn, null, null);
        } else {

            setProgressVisible();

            try {

                // The result arrives later through kokkopaySmsSendSuccess or
                // kokkopaySmsSendFailed, which hide the progress bar.
                mKokkopaySmsSendRepository.requestKokkopaySmsSendWithBody(phoneNumber, registFlg);

            } catch (Exception e) {

                Log.d("SMS_SEND", e.toString());
                // Both progress updates are posted to the same handler queue in order, so after a
                // thrown request the bar ends hidden.
                setProgressInvisible();

            }

        }

    }


    /**
     * Unlike doneButtonTapped, this path does not validate the number before sending; the entered
     * text is stored as the old number.
     */
    private void doneButtonTappedFromTransfer(){

        String tel_no = phoneNumInputEditText.getText().toString();
        kokkopayTransferModel.setTel_no_old(tel_no);

        setProgressVisible();

        try {

            // The change flag, name kana, birthday and old number come from the shared model; the
            // last four arguments are sent as null.
            mKokkopayTransferRepository.requestKokkopayTransferWithBody("1","1",kokkopayTransferModel.getTel_no_change_umu(),
                    kokkopayTransferModel.getName_kana(),kokkopayTransferModel.getBirthday(),
                    kokkopayTransferModel.getTel_no_old(),null,null,null,null);

        } catch (Exception e) {

            Log.d("KOKKOPAY_TRANSFER_EXCEPTION", e.toString());
            setProgressInvisible();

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
        // An edited number is no longer the one found in use, so send works again.
        phoneNumAlreadyExist(false);
        // 携帯電話番号入力チェック
        String errStr = ValidationManager.validationCellPhoneInput(editable.toString());
        if (errStr != null) {
            // Shows the validator's message on the field itself; send stays enabled, and
            // doneButtonTapped checks the number again.
            phoneNumInputEditText.setError(errStr);
        }
    }


    @Override
    public void kokkopaySmsSendSuccess(KokkopaySmsSend res) {
        setProgressInvisible();

        // Only "000" counts as success, and "302" marks the number as in use. For any other code
        // the dialog text is built from the reply; for example, status "200", code "500" and
        // message "NG" give "STATUS:200\nCD:500\nMSG:NG".
        if (!res.getResult_cd().equals("000")) {

            if (res.getResult_cd().equals("302")) {
                phoneNumAlreadyExist(true);
            } else {
                String errorStr = "STATUS:" + res.getStatus() + "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();

                AppUtility.showKokkopayErrorDialog(this, KokkopayApiEnum.SMS_SEND, res.getResult_cd(), errorStr);
            }

        } else {

            // Saves the sent number for the authentication screen before navigating.
            kokkopayRegisterViewModel.setInputPhoneNumber(phoneNumber);

            // Navigation is posted to the calling thread's looper, so it runs after this callback
            // has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Log.d("Register", "携帯電話番号：" + phoneNumInputEditText.getText().toString());
                    NavHostFragment.findNavController(KPInputPhoneNumberFragment.this).navigate(R.id.phone_num_input_to_auth_input);
                }
            });
        }
    }

    @Override
    public void kokkopaySmsSendFailed(KokkopayError res) {
        setProgressInvisible();

        // Code "302" is handled on this failure path too, the same way as in a successful reply.
        if (res.getResult_cd().equals("302")) {
            phoneNumAlreadyExist(true);
        } else {

            String errorStr = "STATUS:" + res.getStatus() + "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();

            AppUtility.showKokkopayErrorDialog(this, KokkopayApiEnum.SMS_SEND, res.getResult_cd(), errorStr);

        }
    }

    @Override
    public void kokkopayTransferSuccess(KokkopayTransfer res) {

        setProgressInvisible();
        if (!res.getResult_cd().equals("000")) {

            String errorStr = "STATUS:" + res.getStatus() + "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();

            AppUtility.showKokkopayErrorDialog(this, KokkopayApiEnum.TRANSFER, res.getResult_cd(), errorStr);

        } else {

            // 一時引き継ぎ_トランザクション番号の保持
            kokkopayTransferModel.setTemp_transfer_no(res.getData().getTemp_transfer_no());
            // After the model is written back, the SMS request follows with flag "0"; it reads and
            // validates the field again and shows the progress bar again.
            kokkopayRegisterViewModel.setKokkopayTransferModel(kokkopayTransferModel);

            // SMS送信
            doneButtonTapped("0");

        }

    }

    @Override
    public void kokkopayTransferFailed(KokkopayError res) {
        setProgressInvisible();


        // This failure path has no "302" case; every code leads to the error dialog.
        String errorStr = "STATUS:" + res.getStatus() + "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();

        AppUtility.showKokkopayErrorDialog(this, KokkopayApiEnum.TRANSFER, res.getResult_cd(), errorStr);


    }


    public void setProgressVisible() {
        // Posts to a handler on the calling thread instead of changing visibility at once, so this
        // update runs in order with other posted updates.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }


    public void setProgressInvisible() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }


}
