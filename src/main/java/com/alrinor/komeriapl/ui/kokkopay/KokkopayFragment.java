/*
 * Shows the customer's payment barcode, card type, balance and a countdown, and sends the screen's
 * buttons to other destinations or to the host activity. Each resume points the shared
 * customer-barcode and customer-update repositories at this fragment and requests a barcode. A
 * good barcode reply sets the card fields, draws the view, starts the update (reference) request
 * and starts the countdown. The update reply then sets isAlrinorCardRegistered. Button handlers
 * read these fields and write a button value into the activity-scoped view model before
 * navigating, while error replies open dialogs whose CLOSE result can move the host on.
 */
package com.alrinor.komeriapl.ui.kokkopay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.KokkopayCustomerBarcodeRepository;
import com.alrinor.komeriapl.data.KokkopayCustomerUpdateRepository;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerBarcode;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerUpdate;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KokkopayApiEnum;
import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KokkopayBarcodeButtonEnum;
import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KokkopayBarcodeViewModel;
import com.alrinor.komeriapl.ui.web.WebActivity;
import com.alrinor.komeriapl.util.AppUtility;
import com.alrinor.komeriapl.util.BarcodeGenerator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class KokkopayFragment extends Fragment implements
        KokkopayCustomerBarcodeRepository.KokkopayCustomerBarcodeRepositoryCallback,
        KokkopayCustomerUpdateRepository.KokkopayCustomerUpdateRepositoryCallback {

    ImageView barcodeImageView;
    ImageView cardImageView;
    ImageButton deviceSettingButton;
    LinearLayout aquaBalanceLinear;
    LinearLayout alrinorJcbAttention;
    FrameLayout kokkopayTerms;

    TextView aquaCardBalanceTextView;
    TextView cardTitleTextView;
    TextView cantUseTextView;
    TextView customerIdTextView;
    ProgressBar progressBar;
    TextView timerText;
    Button termsButton;
    private KokkopayFragmentActivityListener activityListener;
    private CountDown countDown;
    /**
     * Length and tick of the countdown in milliseconds; each good barcode reply sets them to
     * 300000 and 1000 before building the timer.
     */
    long countNumber = 0;
    long interval = 1000;

    KokkopayBarcodeViewModel kokkopayBarcodeViewModel;
    private OnBackPressedCallback mBackButtonCallback;
    /**
     * Set from the customer number of each good barcode reply; decides the card layout, the
     * history screen argument and whether the Aqua reference is allowed.
     */
    boolean isAlrinorCard;
    /**
     * True once an update reply carries a customer number or last four digits; picks the reference
     * screen over the description screen.
     */
    boolean isAlrinorCardRegistered;
    /**
     * Set on a 001 result so that closing the following dialog sends the host to
     * transferFromKokkopayErrorDialog; reset each time the view is created.
     */
    boolean isAuthError;

    String aquaBalanceText;

    /**
     * Formats the remaining milliseconds as minutes and seconds, e.g. 299000 becomes 04:59.
     */
    private final SimpleDateFormat dataFormat = new SimpleDateFormat("mm:ss", Locale.US);
    /**
     * Stays 0 until a reply brings a balance, so the payment method screen is given "0" before
     * then.
     */
    int aquaBalance = 0;

    // Repository
    KokkopayCustomerBarcodeRepository mKokkopayCustomerBarcodeRepository;
    KokkopayCustomerUpdateRepository mKokkopayCustomerUpdateRepository;
    private final AppExecutors mAppExecutors = AppExecutors.getInstance();
    /**
     * This reads AppUtility.getContext() when the fragment is constructed.
     */
    private final SharedPreferences mAlrinorPref = AppUtility.getContext().getSharedPreferences("ALRINOR_MG",Context.MODE_PRIVATE);

    public KokkopayFragment() {
    }

    /**
     * Host actions the fragment cannot do itself; onAttach keeps the host only if it implements
     * this.
     */
    public interface KokkopayFragmentActivityListener {
        void closeButtonTapped();
        void termsUrlOpen();
        void deviceSettingTapped();
        void transferFromKokkopayErrorDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the listener, activityListener stays null and the close,
        // terms, device-setting, transfer and back actions do nothing.
        if (context instanceof KokkopayFragmentActivityListener) {
            activityListener = (KokkopayFragmentActivityListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the activity's fragment manager with this fragment as lifecycle owner, so
        // dialog results sent under this key reach it while it is at least started.
        requireActivity().getSupportFragmentManager().setFragmentResultListener("KOKKOPAY_DIALOG_EVENT", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String s, Bundle bundle) {
                // Only a CLOSE press after an auth error moves the host on; other buttons, and
                // CLOSE on other dialogs, are ignored here.
                if (bundle.getString("DIALOG_BUTTON_KEY").equals("CLOSE") && isAuthError) {
                    Log.d("KOKKOPAY_BARCODE", "CLOSE");
                    if (activityListener != null) {
                        activityListener.transferFromKokkopayErrorDialog();
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kokkopay, container, false);

        // Scoped to the activity, so the fragments navigated to below see the button value and
        // registration flag written here before navigating.
        kokkopayBarcodeViewModel = new ViewModelProvider(requireActivity()).get(KokkopayBarcodeViewModel.class);

        cardTitleTextView = view.findViewById(R.id.card_title);
        aquaBalanceLinear = view.findViewById(R.id.aqua_card_balance_linear);
        aquaCardBalanceTextView = view.findViewById(R.id.card_balance_value);
        customerIdTextView = view.findViewById(R.id.customer_id);

        barcodeImageView = view.findViewById(R.id.barcode_image);
        timerText = view.findViewById(R.id.time_limit);
        cardImageView = view.findViewById(R.id.kokkopay_card_image);
        deviceSettingButton = view.findViewById(R.id.device_setting_button);
        cantUseTextView = view.findViewById(R.id.cant_use_textview);

        kokkopayTerms = view.findViewById(R.id.terms_button_view);
        termsButton = view.findViewById(R.id.terms_button);
        alrinorJcbAttention = view.findViewById(R.id.alrinor_jcb_attention);

        progressBar = view.findViewById(R.id.progressBar);

        isAuthError = false;

        ImageButton refreshButton = view.findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the running countdown so the old timer does not keep writing to timerText
                // while the new barcode loads.
                if (countDown != null) {
                    countDown.cancel();
                }
                requestKokkopayCustomerBarcode();
            }
        });

        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activityListener != null) {
                    activityListener.termsUrlOpen();
                }
            }
        });

        ImageButton closeButton = view.findViewById(R.id.kokkopay_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activityListener != null) {
                    activityListener.closeButtonTapped();
                }
            }
        });

        deviceSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activityListener != null) {
                    activityListener.deviceSettingTapped();
                }
            }
        });

        Button useHistoryButton = view.findViewById(R.id.use_history);
        useHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button value is stored before navigating so the destination can tell which
                // button opened it.
                kokkopayBarcodeViewModel.setKokkopayBarcodeButtonEnum(KokkopayBarcodeButtonEnum.USING_HISTORY);
                Bundle bundle = new Bundle();
                // isAlrinorCard comes from the last successful barcode response and is false before
                // any response.
                bundle.putBoolean("IS_ALRINOR_CARD", isAlrinorCard);
                Navigation.findNavController(view).navigate(R.id.kokkopay_fragment_to_use_list, bundle);
            }
        });

        Button paymentMethodButton = view.findViewById(R.id.payment_method);
        paymentMethodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Digits are grouped in the default locale, e.g. 12345 is passed on as "12,345".
                bundle.putString("AQUA_BALANCE", String.format("%,d", aquaBalance));
                kokkopayBarcodeViewModel.setKokkopayBarcodeButtonEnum(KokkopayBarcodeButtonEnum.CHOOSE_PAYMENT_METHOD);
                Navigation.findNavController(view).navigate(R.id.kokkopay_fragment_to_payment_method_select, bundle);
            }
        });

        Button aquaInfoReferenceUpdateButton = view.findViewById(R.id.aqua_card_register);
        aquaInfoReferenceUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A Alrinor card cannot be used for the Aqua info reference, so a dialog is shown
                // instead of navigating.
                if (isAlrinorCard) { // コメリカードの場合は照会できない旨を表示
                    String msg = getActivity().getResources().getString(R.string.kokkopay_error_invalid_reference);
                    AppUtility.showKokkopayDialog(KokkopayFragment.this, "", msg, "", "", "閉じる");
                } else {
                    kokkopayBarcodeViewModel.setKokkopayBarcodeButtonEnum(KokkopayBarcodeButtonEnum.AQUA_INFO_REFERENCE_UPDATE);
                    Navigation.findNavController(view).navigate(R.id.kokkopay_fragment_to_input_info);
                }
            }
        });

        Button alrinorCardUpdateButton = view.findViewById(R.id.alrinor_card_register);
        alrinorCardUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kokkopayBarcodeViewModel.setKokkopayBarcodeButtonEnum(KokkopayBarcodeButtonEnum.ALRINOR_CARD_DELETE_UPDATE);
                // isAlrinorCardRegistered stays false until kokkopayCustomerUpdateSuccess sets it,
                // so the description screen is chosen until then.
                kokkopayBarcodeViewModel.setIsAlrinorCardRegistered(isAlrinorCardRegistered);
                if (isAlrinorCardRegistered) {
                    Navigation.findNavController(view).navigate(R.id.kokkopay_fragment_to_reference);
                } else {
                    Navigation.findNavController(view).navigate(R.id.kokkopay_fragment_to_alrinor_card_description);
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        // A new callback is built on each resume and removed in onPause, so back presses reach
        // backButtonPressed only while this screen is resumed.
        mBackButtonCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backButtonPressed();
            }
        };

        String apiUrl = "https://barcode-service.example/";
        AlrinorApi retrofit = ApiHelper.getAlrinorApi(apiUrl);
        // The repositories come from getInstance and are re-pointed at this fragment on every
        // resume, so their results reach the fragment that is resumed now; onDestroy releases
        // them.
        mKokkopayCustomerBarcodeRepository = KokkopayCustomerBarcodeRepository.getInstance(retrofit);
        mKokkopayCustomerBarcodeRepository.setCallbacks(this);
        mKokkopayCustomerUpdateRepository = KokkopayCustomerUpdateRepository.getInstance(retrofit);
        mKokkopayCustomerUpdateRepository.setCallbacks(this);

        requireActivity().getOnBackPressedDispatcher().addCallback(this, mBackButtonCallback);

        ((WebActivity) getActivity()).kokkopayBarcodeViewAppear();
        // Rechecked on every resume, so a notification setting changed while away shows up when
        // the user returns.
        switchDeviceSettingButton();

        // Any timer from an earlier barcode is stopped before the new request can start its own.
        if (countDown != null) {
            countDown.cancel();
        }

        requestKokkopayCustomerBarcode();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (countDown != null) {
            countDown.cancel();
        }
        // Drops the back handler so other screens get back presses while this one is paused;
        // onResume adds a fresh one.
        mBackButtonCallback.remove();
        ((WebActivity) getActivity()).kokkopayBarcodeViewDisappear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The repositories are singletons: once this fragment is gone, a late reply is dropped
        // instead of starting a timer or a dialog on it.
        if (mKokkopayCustomerBarcodeRepository != null) {
            mKokkopayCustomerBarcodeRepository.removeCallbacks(this);
            mKokkopayCustomerUpdateRepository.removeCallbacks(this);
        }
    }


    // backボタン処理
    public void backButtonPressed() {
        // Back behaves exactly like the close button.
        if (activityListener != null) {
            activityListener.closeButtonTapped();
        }
    }

    // 通知設定に応じて端末設定ボタンの表示を切り替える
    public void switchDeviceSettingButton() {
        // The device-setting button is shown only while notifications are turned off for the app.
        if (NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
            deviceSettingButton.setVisibility(View.GONE);
        } else {
            deviceSettingButton.setVisibility(View.VISIBLE);
        }
    }

    // バーコード有効期限のカウントダウンタイマー
    class CountDown extends CountDownTimer {

        CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        // 処理完了
        @Override
        public void onFinish() {
            // Replaces the countdown text once the timer runs out; the barcode image is left in
            // place.
            Log.d("finish","時間切れ");
            timerText.setText("時間切れ");
        }

        // インターバル(countDownInterval)毎に呼ばれる
        @Override
        public void onTick(long millisUntilFinished) {
            // Called about once per interval with the time left, e.g. 61000 shows 01:01.
            timerText.setText(dataFormat.format(millisUntilFinished));
        }
    }

    // viewに反映
    public void setupKokkopayView() {
        // Alrinor card: hides the balance and terms and shows the JCB notice. Aqua card: shows the
        // balance and terms and hides the notice.
        if (isAlrinorCard) {
            cardTitleTextView.setText("コメリカード");
            aquaBalanceLinear.setVisibility(View.GONE);
            cardImageView.setImageResource(R.drawable.alrinor_card_back);
            kokkopayTerms.setVisibility(View.GONE);
            alrinorJcbAttention.setVisibility(View.VISIBLE);
        } else {
            cardTitleTextView.setText("アクアカード");
            aquaBalanceLinear.setVisibility(View.VISIBLE);
            aquaCardBalanceTextView.setText(aquaBalanceText);
            cardImageView.setImageResource(R.drawable.aqua_card_back);
            kokkopayTerms.setVisibility(View.VISIBLE);
            alrinorJcbAttention.setVisibility(View.GONE);
        }
    }


    // 顧客バーコード(KokkopayBarcode Api)通信処理
    public void requestKokkopayCustomerBarcode() {

        // The bar is shown first; if the request throws at once, the catch hides it again,
        // otherwise a repository callback hides it.
        setProgressVisible();

        try {
            mKokkopayCustomerBarcodeRepository.requestKokkopayCustomerBarcode("1");
        } catch (Exception e) {
            setProgressInvisible();
            Log.d("KokkopayCustomerBarcodeException", e.toString());
        }

    }

    // 顧客情報照会通信処理
    public void requestKokkopayInfoReference() {

        // Same pattern as the barcode request; the update callbacks hide the bar.
        setProgressVisible();

        try {
            mKokkopayCustomerUpdateRepository.requestKokkopayCustomerReference();
        } catch (Exception e) {
            setProgressInvisible();
            Log.d("KOKKOPAY_REFERENCE_EXCEPTION", e.toString());
        }
    }

    @Override
    public void kokkopayCustomerBarcodeSuccess(KokkopayCustomerBarcode res) {

        // When this reply goes on to start the reference request, the hide posted here and the
        // show posted there run in that order on this thread, so the bar stays visible until the
        // update reply.
        setProgressInvisible();

        // Both 000 and 303 draw the barcode; 303 also opens an error dialog after drawing.
        if (res.getResult_cd().equals("000") || res.getResult_cd().equals("303")) {
            String customerNum = res.getData().getBarcode_customer_no();
            // A customer number starting with "5" is treated as an Aqua card; any other prefix,
            // including an empty one, as a Alrinor card.
            if (customerNum.startsWith("5")) {
                isAlrinorCard = false;
            } else {
                isAlrinorCard = true;
            }

            // When the balance is null, aquaBalance and aquaBalanceText keep their earlier values.
            // Integer.parseInt throws on non-digit text, e.g. "1,234". With comma grouping,
            // "12345" is shown as "12,345 円".
            if (res.getData().getBalance() != null) {
                aquaBalance = Integer.parseInt(res.getData().getBalance());
                aquaBalanceText = String.format("%,d", aquaBalance) + " 円";
            }

            setupKokkopayView();
            // Each good barcode reply also refreshes the registration flag through the update
            // repository.
            requestKokkopayInfoReference();

            // The barcode value is the six barcode fields joined in this order with no separators,
            // then drawn as a JAN code.
            String barcodeContent = res.getData().getBarcode().getCompany_cd() + res.getData().getBarcode().getDevice_kbn() + res.getData().getBarcode().getCustomer_no() + res.getData().getBarcode().getCard_no_degit4() + res.getData().getBarcode().getOnetime_cd() + res.getData().getBarcode().getCheck_digit();
            String customerId = "顧客番号：" + res.getData().getBarcode_customer_no();
            BarcodeGenerator.generateJanCode(barcodeImageView, barcodeContent);
            customerIdTextView.setText(customerId);


            // バーコード有効期限
            String expireDate = res.getData().getBarcode_expire_time();
            Log.d("BARCODE_EXPIRE", expireDate);
            // The expiry text is read as year/month/day then hour:minute:second; text in another
            // shape throws ParseException and no timer starts.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss", Locale.getDefault());

            try {
                Date expire = simpleDateFormat.parse(expireDate);
                Date now = new Date();
                Log.d("NOW_DATE", simpleDateFormat.format(now));

                final long msecNow = now.getTime();
                final long msecExpire = expire.getTime();
                Log.d("MSEC", "LOG");

                System.out.println(msecNow);
                System.out.println(msecExpire);
                System.out.println(300000);

                // The countdown is set to 300000 ms, five minutes, with a 1000 ms tick; the parsed
                // times above are only logged.
                countNumber = 300000;
                interval = 1000;

                countDown = new CountDown(countNumber,interval);
                countDown.start();

            } catch (ParseException e) {
                Log.d("TIME_PARSE_EXCEPTION", "failed");
            }

            // For 303 the barcode and timer are already on screen when this dialog opens.
            if (res.getResult_cd().equals("303")) {
                String errorMsg = "STATUS:" + res.getStatus() + "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();
                AppUtility.showKokkopayErrorDialog(this, KokkopayApiEnum.BARCODE, res.getResult_cd(), errorMsg);
            }

        } else if (res.getResult_cd().equals("001")) {
            // Marks an auth error so the dialog's CLOSE result, handled in onCreate, calls
            // transferFromKokkopayErrorDialog.
            isAuthError = true;
            AppUtility.showKokkopayDialog(this,"エラーが起きました", "アプリを起動し直して、再度お試しください。", "", "", "閉じる");
        } else {
            String errorMsg = "STATUS:" + res.getStatus() + "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();
            AppUtility.showKokkopayErrorDialog(this, KokkopayApiEnum.BARCODE, res.getResult_cd(), errorMsg);
        }
    }

    @Override
    public void kokkopayCustomerBarcodeFailed(KokkopayError res) {
        setProgressInvisible();
        Log.d("err", res.getResult_msg());
        // A failed call with code 001 is handled like a 001 reply; other codes get the generic
        // dialog tagged BARCODE.
        if (res.getResult_cd().equals("001")) {
            isAuthError = true;
            AppUtility.showKokkopayDialog(this,"エラーが起きました", "アプリを起動し直して、再度お試しください。", "", "", "閉じる");
        } else {
            String errorMsg = "STATUS:" + res.getStatus() + "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();
            AppUtility.showKokkopayErrorDialog(this, KokkopayApiEnum.BARCODE, res.getResult_cd(), errorMsg);
        }

    }

    @Override
    public void kokkopayCustomerUpdateSuccess(KokkopayCustomerUpdate res) {

        setProgressInvisible();
        // Only 000 updates isAlrinorCardRegistered; other codes keep the earlier value and show a
        // dialog tagged UPDATE.
        if (res.getResult_cd().equals("000")) {

            String referenceKCustomerNo;
            String referenceCardNoDegit4;

            if (res.getKokkopayCustomerUpdateData() != null) {
                referenceKCustomerNo = res.getKokkopayCustomerUpdateData().getK_customer_no();
                referenceCardNoDegit4 = res.getKokkopayCustomerUpdateData().getCard_no_degit4();
            } else {
                referenceKCustomerNo = null;
                referenceCardNoDegit4 = null;
            }

            // Registered when either field is present; missing data counts as not registered.
            if ((referenceKCustomerNo == null) && (referenceCardNoDegit4 == null)) {
                isAlrinorCardRegistered = false;
            } else {
                isAlrinorCardRegistered = true;
            }

        } else {
            String errorMsg = "STATUS:" + res.getStatus() + "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();
            AppUtility.showKokkopayErrorDialog(this, KokkopayApiEnum.UPDATE, res.getResult_cd(), errorMsg);
        }

    }

    @Override
    public void kokkopayCustomerUpdateFailed(KokkopayError res) {
        // A failed update leaves isAlrinorCardRegistered as it was.
        setProgressInvisible();

        String errorMsg = "STATUS:" + res.getStatus() + "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();
        AppUtility.showKokkopayErrorDialog(this, KokkopayApiEnum.UPDATE, res.getResult_cd(), errorMsg);
    }

    public void setProgressVisible() {
        // The change is posted to the calling thread's looper rather than made directly, so it
        // runs after the current work on that thread; new Handler() needs that thread to have a
        // looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Posted the same way as setProgressVisible, so a show and a hide from one thread run in the
     * order they were posted.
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
