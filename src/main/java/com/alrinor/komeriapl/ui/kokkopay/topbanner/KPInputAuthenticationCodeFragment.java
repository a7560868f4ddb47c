/*
 * Runs a screen where the user enters a four-digit SMS authentication code, one digit per field,
 * and sends it for verification. Focus moves forward as digits are typed and back when delete is
 * pressed on an empty field. Once the code is accepted, the screen sends either a transfer request
 * or a registration request, built from activity-scoped view-model data and the flow type chosen
 * on earlier screens. Four singleton repositories report their replies through the callbacks this
 * class implements. Those callbacks are attached in onCreate and detached in onDestroy. A
 * successful register or transfer saves the returned auth key and customer number to private
 * preferences, then navigates onward.
 */
package com.alrinor.komeriapl.ui.kokkopay.topbanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.KokkopayRegisterRepository;
import com.alrinor.komeriapl.data.KokkopaySmsAuthRepository;
import com.alrinor.komeriapl.data.KokkopaySmsSendRepository;
import com.alrinor.komeriapl.data.KokkopayTransferRepository;
import com.alrinor.komeriapl.data.local.entity.KokkopayRegistModel;
import com.alrinor.komeriapl.data.local.entity.KokkopayTransferModel;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.data.remote.entity.KokkopayRegister;
import com.alrinor.komeriapl.data.remote.entity.KokkopaySmsAuth;
import com.alrinor.komeriapl.data.remote.entity.KokkopaySmsSend;
import com.alrinor.komeriapl.data.remote.entity.KokkopayTransfer;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayNavBaseFragment;
import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KokkopayApiEnum;
import com.alrinor.komeriapl.util.AppUtility;

/**
 * One instance serves as the text watcher for all four digit fields and as the callback target for
 * the SMS-auth, SMS-send, register and transfer repositories, so each reply arrives in one of the
 * methods below.
 */
public class KPInputAuthenticationCodeFragment extends KokkopayNavBaseFragment implements TextWatcher, KokkopaySmsAuthRepository.KokkopaySmsAuthRepositoryCallback, KokkopaySmsSendRepository.KokkopaySmsSendRepositoryCallback, KokkopayRegisterRepository.KokkopayRegisterRepositoryCallback, KokkopayTransferRepository.KokkopayTransferRepositoryCallback {

    /**
     * Shared executor holder; its main-thread executor is used below to run the preference write
     * and the navigation after a successful register or transfer.
     */
    private final AppExecutors mAppExecutors = AppExecutors.getInstance();
    /**
     * Private preferences file that receives KOKKOPAY_AUTH_KEY and KOKKOPAY_CUSTOMER_NUMBER once
     * registration or transfer succeeds.
     */
    private final SharedPreferences mAlrinorPref = AppUtility.getContext().getSharedPreferences("ALRINOR_MG", Context.MODE_PRIVATE);
    private TopBannerViewModel topBannerViewModel;
    private KokkopayRegisterViewModel kokkopayRegisterViewModel;
    KokkopaySmsAuthRepository mKokkopaySmsAuthRepository;
    KokkopaySmsSendRepository mKokkopaySmsSendRepository;
    KokkopayRegisterRepository mKokkopayRegisterRepository;
    KokkopayTransferRepository mKokkopayTransferRepository;

    EditText passcodeEdit1;
    EditText passcodeEdit2;
    EditText passcodeEdit3;
    EditText passcodeEdit4;

    /**
     * Taken from the top banner view model in onCreateView; it picks transfer versus registration
     * and the registration flow codes.
     */
    RegisterSelectEnum registerSelectEnum;
    TextView errorTextView;
    /**
     * Registration data entered on earlier screens, read from the activity-scoped view model; for
     * flow code "4" it is replaced by a fresh instance before the request is built.
     */
    KokkopayRegistModel kokkopayRegistModel;
    KokkopayTransferModel kokkopayTransferModel;
    ProgressBar progressBar;

    public static KPInputAuthenticationCodeFragment newInstance(String param1, String param2) {
        KPInputAuthenticationCodeFragment fragment = new KPInputAuthenticationCodeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One API instance is handed to all four repositories created below.
        AlrinorApi mAlrinorApi = ApiHelper.getAlrinorApi("https://pay.service.example/");
        mKokkopaySmsAuthRepository  = KokkopaySmsAuthRepository.getInstance(mAlrinorApi);
        // Registering here, before onCreateView wires the buttons, means any request sent from
        // this screen already has this fragment as its reply target.
        mKokkopaySmsAuthRepository.setCallbacks(this);
        mKokkopayRegisterRepository = KokkopayRegisterRepository.getInstance(mAlrinorApi);
        mKokkopayRegisterRepository.setCallbacks(this);
        mKokkopaySmsSendRepository = KokkopaySmsSendRepository.getInstance(mAlrinorApi);
        mKokkopaySmsSendRepository.setCallbacks(this);
        mKokkopayTransferRepository = KokkopayTransferRepository.getInstance(mAlrinorApi);
        mKokkopayTransferRepository.setCallbacks(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The repositories are singletons; a reply after this no longer reaches this screen.
        mKokkopaySmsAuthRepository.removeCallbacks(this);
        mKokkopayRegisterRepository.removeCallbacks(this);
        mKokkopaySmsSendRepository.removeCallbacks(this);
        mKokkopayTransferRepository.removeCallbacks(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_k_p_input_authentication_code, container, false);
        // Both view models are scoped to the activity, so they hold the same instances the earlier
        // screens of this flow filled in.
        topBannerViewModel = new ViewModelProvider(requireActivity()).get(TopBannerViewModel.class);
        kokkopayRegisterViewModel = new ViewModelProvider(requireActivity()).get(KokkopayRegisterViewModel.class);
        kokkopayRegistModel = kokkopayRegisterViewModel.getKokkopayRegistModel();
        kokkopayTransferModel = kokkopayRegisterViewModel.getKokkopayTransferModel();
        registerSelectEnum = topBannerViewModel.getRegisterSelectEnum();

        passcodeEdit1 = view.findViewById(R.id.input_passcode_et_1);
        passcodeEdit2 = view.findViewById(R.id.input_passcode_et_2);
        passcodeEdit3 = view.findViewById(R.id.input_passcode_et_3);
        passcodeEdit4 = view.findViewById(R.id.input_passcode_et_4);
        errorTextView = view.findViewById(R.id.auth_error_text);
        // The same watcher serves all four fields; afterTextChanged tells them apart by comparing
        // Editable identity.
        passcodeEdit1.addTextChangedListener(this);
        passcodeEdit2.addTextChangedListener(this);
        passcodeEdit3.addTextChangedListener(this);
        passcodeEdit4.addTextChangedListener(this);
        progressBar = view.findViewById(R.id.progressBar);

        // Starts with the error text hidden and the digits black.
        setupErrorView(false, "");
        // When delete is pressed in an empty, focused second field, focus returns to the first;
        // returning false lets the key still reach the field's normal handling.
        passcodeEdit2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL){
                    if ((passcodeEdit2.getText().toString().length() == 0) && passcodeEdit2.hasFocus()){
                        passcodeEdit1.requestFocus();
                    }
                }
                return false;
            }
        });

        passcodeEdit3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL){
                    if ((passcodeEdit3.getText().toString().length() == 0) && passcodeEdit3.hasFocus()){
                        passcodeEdit2.requestFocus();
                    }
                }
                return false;
            }
        });

        passcodeEdit4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL){
                    if ((passcodeEdit4.getText().toString().length() == 0) && passcodeEdit4.hasFocus()){
                        passcodeEdit3.requestFocus();
                    }
                }
                return false;
            }
        });

        view.findViewById(R.id.button_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });

        view.findViewById(R.id.button_send_code_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputPhoneNumber = kokkopayRegisterViewModel.getInputPhoneNumber();
                progressBar.setVisibility(View.VISIBLE);
                try {
                    // Asks for a new code for the phone number stored in the view model; the reply
                    // arrives in kokkopaySmsSendSuccess or kokkopaySmsSendFailed, and both hide
                    // the progress bar.
                    mKokkopaySmsSendRepository.requestKokkopaySmsSendWithBody(inputPhoneNumber, "1");
                } catch (Exception e){
                    progressBar.setVisibility(View.GONE);
                    Log.d("SMS_SEND", e.toString());
                }
            }
        });

        view.findViewById(R.id.button_authentication).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneButtonTapped();
            }
        });



        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen resumes, focus goes to the first digit field so typing starts from
        // the left.
        passcodeEdit1.requestFocus();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.d("auth","catch");

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field, as after a deletion, leaves focus where it is; backward movement is
        // handled by the key listeners.
        if (s.length() == 0){
            return;
        } else {
            // Moves focus to the next field after a digit is entered; for example, typing "7" in
            // field 2 focuses field 3. Field 4 has no next field, so focus stays there.
            if (s == passcodeEdit1.getEditableText()){
                passcodeEdit2.requestFocus();
            } else if ( s == passcodeEdit2.getEditableText()){
                passcodeEdit3.requestFocus();
            } else if ( s == passcodeEdit3.getEditableText()){
                passcodeEdit4.requestFocus();
            } else {
                passcodeEdit4.getEditableText();
            }
        }
    }

    public void doneButtonTapped(){
        // Joins the four fields in order; for example, "1","2","3","4" gives "1234".
        final String passcode = passcodeEdit1.getText().toString() + passcodeEdit2.getText().toString()
                                + passcodeEdit3.getText().toString() + passcodeEdit4.getText().toString();
        // Only the joined length is checked, so any total other than 4 characters, such as three
        // filled fields, shows the validation dialog instead of sending.
        if (passcode.length() != 4){
            AppUtility.showDialog(getActivity(), R.string.no_alrinor_card_validation, 0, R.string.dialog_close_btn, null, null);
        } else {
            // The progress bar stays up until one of the SMS-auth callbacks posts
            // setProgressInvisible, or until the catch below hides it.
            setProgressVisible();
            try {
                mKokkopaySmsAuthRepository.requestKokkopaySmsAuthWithBody(passcode);
            } catch (Exception e) {
                Log.d("SMS_AUTH", e.toString());
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * true shows msg and colours every digit with colorPrimary; false hides and clears the text
     * and sets the digits back to black.
     */
    private void setupErrorView(boolean isError, String msg){
        if (isError){
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(msg);
            passcodeEdit1.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            passcodeEdit2.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            passcodeEdit3.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            passcodeEdit4.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        } else {
            errorTextView.setVisibility(View.GONE);
            errorTextView.setText("");
            passcodeEdit1.setTextColor(Color.BLACK);
            passcodeEdit2.setTextColor(Color.BLACK);
            passcodeEdit3.setTextColor(Color.BLACK);
            passcodeEdit4.setTextColor(Color.BLACK);
        }
    }

    /**
     * 携帯電話番号の認証コードの認証後コールバック
     */
    @Override
    public void kokkopaySmsAuthSuccess(KokkopaySmsAuth res) {
        setProgressInvisible();
        // result_cd must be non-null here, because equals is called on it. "000" continues the
        // flow, "301" shows the expired-code message, "302" shows the wrong-code message, and any
        // other code opens the error dialog.
        if (res.getResult_cd().equals("000")) {
            if (registerSelectEnum == RegisterSelectEnum.ALREADY_REGISTER_KOKKOPAY) {
                // The progress bar is hidden just above and shown again here; both changes are
                // posted to the same Handler queue in order, so it ends up visible while the
                // transfer request runs.
                setProgressVisible();
                try {
                    // Users already registered take the transfer path, using values from the
                    // transfer model; the reply arrives in kokkopayTransferSuccess or
                    // kokkopayTransferFailed.
                    mKokkopayTransferRepository.requestKokkopayTransferWithBody("2", "1",
                            kokkopayTransferModel.getTel_no_change_umu(), kokkopayTransferModel.getName_kana(),
                            kokkopayTransferModel.getBirthday(), kokkopayTransferModel.getTel_no_old(),
                            kokkopayTransferModel.getTel_no_new(), kokkopayTransferModel.getTemp_transfer_no(),
                            null, null);
                }catch (Exception e){
                    Log.d("KOKKOPAY_TRANSFER_EXCEPTION", e.toString());
                    setProgressInvisible();
                }
            } else {
                String birthday = "";
                String reg_flow_cd = "";
                String card_type = "";

                // Maps the chosen flow to reg_flow_cd and card_type: NOT_HAVE_ALRINOR_CARD gives
                // "1"/"01", HAVE_ALRINOR_CARD "2"/"02", HAVE_NEW_AQUA_CARD "3"/"01",
                // HAVE_OLD_AQUA_CARD "4"/"01". Any other value leaves both as "".
                // registerSelectEnum must be non-null here, because switching on null throws
                // NullPointerException.
                switch (registerSelectEnum) {
                    case NOT_HAVE_ALRINOR_CARD:
                        Log.d("flow", "NOT_HAVE_ALRINOR_CARD");
                        reg_flow_cd = "1";
                        card_type = "01";
                        break;
                    case HAVE_ALRINOR_CARD:
                        Log.d("flow", "HAVE_ALRINOR_CARD");
                        reg_flow_cd = "2";
                        card_type = "02";
                        break;
                    case HAVE_NEW_AQUA_CARD:
                        Log.d("flow", "HAVE_NEW_AQUA_CARD");
                        reg_flow_cd = "3";
                        card_type = "01";
                        break;
                    case HAVE_OLD_AQUA_CARD:
                        Log.d("flow", "HAVE_OLD_AQUA_CARD");
                        reg_flow_cd = "4";
                        card_type = "01";
                        break;
                }
                // For flow code "4", the request is built from a new, empty KokkopayRegistModel
                // and birthday is sent as null; every other flow keeps the entered model.
                if (reg_flow_cd.equals("4")) {
                    kokkopayRegistModel = new KokkopayRegistModel();
                    birthday = null;
                } else {
                    // Birthday is the plain concatenation of the year, month and day strings, for
                    // example "1980" + "04" + "07" gives "19800407".
                    birthday = kokkopayRegistModel.getYear() + kokkopayRegistModel.getMonth() + kokkopayRegistModel.getDay();
                }
                setProgressVisible();
                try {
                    // The reply to this request arrives in kokkopayRegisterSuccess or
                    // kokkopayRegisterFailed.
                    mKokkopayRegisterRepository.requestKokkopayRegistWithBody("2", kokkopayRegistModel.getTempCustomerNo(), reg_flow_cd, kokkopayRegistModel.getLastName(),
                            kokkopayRegistModel.getFirstName(), kokkopayRegistModel.getLastNameKana(), kokkopayRegistModel.getFirstNameKana(),
                            birthday, kokkopayRegistModel.getGender(), kokkopayRegistModel.getPostalCode(), kokkopayRegistModel.getAddress(),
                            kokkopayRegistModel.getHouseNum(), kokkopayRegistModel.getBuildingName(), kokkopayRegistModel.getAddressKana(),
                            null, null, kokkopayRegistModel.getJob(), kokkopayRegistModel.getIndustry(),
                            kokkopayRegistModel.getManagementDivision(), kokkopayRegistModel.getManagementProduce(), kokkopayRegistModel.getNogyoKibo(),
                            kokkopayRegistModel.getRakunoKibo(), kokkopayRegistModel.getkCustomerNo(), kokkopayRegistModel.getCardDigit4(),
                            kokkopayRegistModel.getCustomerNoOld(), card_type);
                } catch (Exception e){
                    Log.d("KOKKOPAY_REGIST_EXCEPTION", e.toString());
                    setProgressInvisible();
                }

            }
        } else if(res.getResult_cd().equals("301"))
        {
            // Code "301" shows an expired-code message asking the user to enter the phone number
            // again and get a new code; "302" below reports an incorrect code. Both are shown
            // inline, not as a dialog.
            setupErrorView(true, "認証コードの有効期限切れです。\n再度、携帯電話番号を入力し、\n認証コードを受け取ってください。");
        }
        else if(res.getResult_cd().equals("302"))
        {
            setupErrorView(true, "入力された認証コードは正しくありません。");
        }
        else {
            // The error dialog text takes the form
            // "STATUS:<status>\nCD:<result_cd>\nMSG:<result_msg>". The same format is used by each
            // error dialog in this class.
            String message = "STATUS:"+ res.getStatus()+ "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();
            AppUtility.showKokkopayErrorDialog(KPInputAuthenticationCodeFragment.this, KokkopayApiEnum.SMS_AUTH, res.getResult_cd(),  message);
        }
    }
    /**
     * 認証コードの認証後のfailedコールバック
     */
    @Override
    public void kokkopaySmsAuthFailed(KokkopayError res) {
        setProgressInvisible();
        // Failed replies go through the same 301 and 302 handling as the success callback; other
        // codes open the SMS_AUTH error dialog.
        if(res.getResult_cd().equals("301"))
        {
            setupErrorView(true, "認証コードの有効期限切れです。\n再度、携帯電話番号を入力し、\n認証コードを受け取ってください。");
        }
        else if(res.getResult_cd().equals("302"))
        {
            setupErrorView(true, "入力された認証コードは正しくありません。");
        }
        else {
            String message = "STATUS:"+ res.getStatus()+ "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();
            AppUtility.showKokkopayErrorDialog(KPInputAuthenticationCodeFragment.this, KokkopayApiEnum.SMS_AUTH, res.getResult_cd(),  message);
        }
    }

    /**
     * SMS認証コード
     */
    @Override
    public void kokkopaySmsSendSuccess(KokkopaySmsSend res) {
        setProgressInvisible();
       // A "000" reply for a resent code only hides the progress bar; any other code opens the
       // SMS_SEND error dialog.
       if (!res.getResult_cd().equals("000")){
           String message = "STATUS:"+ res.getStatus()+ "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();
           AppUtility.showKokkopayErrorDialog(KPInputAuthenticationCodeFragment.this, KokkopayApiEnum.SMS_SEND, res.getResult_cd(),  message);
       }
    }

    /**
     * SMS認証コードFailed
     */
    @Override
    public void kokkopaySmsSendFailed(KokkopayError res) {
        setProgressInvisible();
        String message = "STATUS:"+ res.getStatus()+ "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();
        AppUtility.showKokkopayErrorDialog(KPInputAuthenticationCodeFragment.this, KokkopayApiEnum.SMS_SEND, res.getResult_cd(),  message);
    }

    /**
     * KokkopayRegisterが完成した時のコールバック
     */
    @Override
    public void kokkopayRegisterSuccess(KokkopayRegister res) {
        // On "000", the auth key and customer number are read from the reply data before the
        // main-thread task runs, so the lambda captures final copies.
        setProgressInvisible();
        if (res.getResult_cd().equals("000")){
            final String auth_key = res.getKokkopayRegisterData().getAuth_key();
            final String customer_no = res.getKokkopayRegisterData().getCustomer_no();
            Log.d("顧客番号：", customer_no);
            // apply() writes the preferences asynchronously; navigation is issued in the same
            // main-thread task right after it.
            mAppExecutors.mainThread().execute(() -> {
                SharedPreferences.Editor editor = mAlrinorPref.edit();
                editor.putString("KOKKOPAY_AUTH_KEY", auth_key);
                editor.putString("KOKKOPAY_CUSTOMER_NUMBER", customer_no);
                editor.apply();
                // The flow type is read again from the view model rather than from the cached
                // field. HAVE_OLD_AQUA_CARD leads to the barcode-read screen, and every other flow
                // leads to the registration-complete screen.
                if(topBannerViewModel.getRegisterSelectEnum() == RegisterSelectEnum.HAVE_OLD_AQUA_CARD) {
                    NavHostFragment.findNavController(KPInputAuthenticationCodeFragment.this).navigate(R.id.auth_input_to_barcode_read);
                }
                else {
                    NavHostFragment.findNavController(KPInputAuthenticationCodeFragment.this).navigate(R.id.auth_input_to_complete_register);
                }
            });
        }
        else {
            String message = "STATUS:"+ res.getStatus()+ "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();
            AppUtility.showKokkopayErrorDialog(KPInputAuthenticationCodeFragment.this, KokkopayApiEnum.REGIST, res.getResult_cd(),  message);
        }
    }

    @Override
    public void kokkopayRegisterFailed(KokkopayError res) {
        setProgressInvisible();
        String message = "STATUS:"+ res.getStatus()+ "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();
        AppUtility.showKokkopayErrorDialog(KPInputAuthenticationCodeFragment.this, KokkopayApiEnum.REGIST, res.getResult_cd(),  message);
    }

    /**
     * KokkopayTransfer時のコールバック
     */
    @Override
    public void kokkopayTransferSuccess(KokkopayTransfer res) {
        setProgressInvisible();
        // Handles a transfer reply like a register reply: it stores the same two preference keys,
        // but always navigates to the registration-complete screen.
        if (res.getResult_cd().equals("000")){
            final String auth_key = res.getData().getAuth_key();
            final String customer_no = res.getData().getCustomer_no();
            Log.d("顧客番号：", customer_no);
            mAppExecutors.mainThread().execute(() -> {
                SharedPreferences.Editor editor = mAlrinorPref.edit();
                editor.putString("KOKKOPAY_AUTH_KEY", auth_key);
                editor.putString("KOKKOPAY_CUSTOMER_NUMBER", customer_no);
                editor.apply();
                NavHostFragment.findNavController(KPInputAuthenticationCodeFragment.this).navigate(R.id.auth_input_to_complete_register);
            });

        }
        else {
            String message = "STATUS:"+ res.getStatus()+ "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();
            AppUtility.showKokkopayErrorDialog(KPInputAuthenticationCodeFragment.this, KokkopayApiEnum.TRANSFER, res.getResult_cd(),  message);
        }
    }

    @Override
    public void kokkopayTransferFailed(KokkopayError res) {
        setProgressInvisible();
        String message = "STATUS:"+ res.getStatus()+ "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();
        AppUtility.showKokkopayErrorDialog(KPInputAuthenticationCodeFragment.this, KokkopayApiEnum.TRANSFER, res.getResult_cd(),  message);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the visibility change runs later on
     * that thread, in posting order with setProgressInvisible.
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
     * Posted like setProgressVisible, so a hide followed by a show in the same callback leaves the
     * bar visible.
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
