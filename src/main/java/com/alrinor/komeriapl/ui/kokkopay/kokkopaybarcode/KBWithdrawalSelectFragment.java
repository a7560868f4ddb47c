/*
 * Shows the customer's balance and runs a two-step leave request. onCreateView starts a balance
 * request, and its callback fills the amount text. The withdrawal button is usable only while the
 * confirm box is checked, and it sends a leave request in mode "1". A "000" answer in that mode
 * opens a yes/no dialog, and a POSITIVE result from that dialog, delivered through the activity's
 * fragment manager, resends the request in mode "2". A "000" answer in mode "2" removes the stored
 * auth key and customer number and navigates to the completion screen; any other result code or a
 * failure callback shows an error dialog.
 */
package com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentResultListener;
import androidx.navigation.fragment.NavHostFragment;

import com.alrinor.komeriapl.AppExecutors;
import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.KokkopayCustomerBalanceRepository;
import com.alrinor.komeriapl.data.KokkopayCustomerLeaveRepository;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerBalance;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerLeave;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayNavBaseFragment;
import com.alrinor.komeriapl.util.AppUtility;

/**
 * Implements both repository callback interfaces; onCreate registers this instance with both
 * repositories, which routes every balance and leave result to the four methods below.
 */
public class KBWithdrawalSelectFragment extends KokkopayNavBaseFragment implements KokkopayCustomerLeaveRepository.KokkopayCustomerLeaveRepositoryCallback, KokkopayCustomerBalanceRepository.KokkopayCustomerBalanceRepositoryCallback {
    KokkopayBarcodeButtonEnum kokkopayBarcodeButtonEnum;
    TextView withdrawalTextView;

    KokkopayCustomerLeaveRepository mKokkopayCustomerLeaveRepository;
    KokkopayCustomerBalanceRepository mKokkopayCustomerBalanceRepository;
    ProgressBar progressBar;
    /**
     * Sent with the leave request and read again in the success handler. The dialog's positive
     * answer changes it to "2"; the withdrawal button sets it back to "1".
     */
    String shoriMode = "1";
    private final AppExecutors mAppExecutors = AppExecutors.getInstance();
    /**
     * Private preferences file from which the confirmed leave step removes the auth key and
     * customer number entries.
     */
    private final SharedPreferences mAlrinorPref = AppUtility.getContext().getSharedPreferences("ALRINOR_MG", Context.MODE_PRIVATE);

    public KBWithdrawalSelectFragment() {
        // Required empty public constructor
    }

    public static KBWithdrawalSelectFragment newInstance(String param1, String param2) {
        KBWithdrawalSelectFragment fragment = new KBWithdrawalSelectFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The flow value arrives under "KB_FLOW"; without arguments the field stays null.
            kokkopayBarcodeButtonEnum = (KokkopayBarcodeButtonEnum) getArguments().getSerializable("KB_FLOW");
        }

        //処理モードにわたす
        requireActivity().getSupportFragmentManager().setFragmentResultListener("KOKKOPAY_DIALOG_EVENT", this , new FragmentResultListener() {

            @Override
            public void onFragmentResult(String requestKey, Bundle result) {
                // The listener is registered on the activity's fragment manager with this fragment
                // as lifecycle owner, so a "KOKKOPAY_DIALOG_EVENT" result reaches it only while
                // the fragment is at least started, and the listener is dropped when the fragment
                // is destroyed.
                String value = result.getString("DIALOG_BUTTON_KEY");
                if (value.equals("POSITIVE")){ // ボタンが押された時の処理

                    // Mode "2" makes kokkopayCustomerLeaveSuccess clear the preferences and
                    // navigate instead of asking for confirmation again.
                    shoriMode = "2";

                    setProgressVisible();
                    withdrawalAction();

                    Log.d("DELETE", "POSITIVE");
                } else if (value.equals("NEGATIVE")) { // ボタンが押された時の処理

                    // Declining only logs; shoriMode stays "1" and the check box keeps its state,
                    // so the button can be pressed again.
                    Log.d("DELETE", "NEGATIVE");
                }
            }
        });

        //Repository系
        AlrinorApi alrinorApi = ApiHelper.getAlrinorApi("https://pay-api.example/");
        // Both repositories share the API client built above.
        mKokkopayCustomerLeaveRepository = KokkopayCustomerLeaveRepository.getInstance(alrinorApi);
        mKokkopayCustomerLeaveRepository.setCallbacks(this);
        mKokkopayCustomerBalanceRepository = KokkopayCustomerBalanceRepository.getInstance(alrinorApi);
        mKokkopayCustomerBalanceRepository.setCallbacks(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_k_b_withdrawal_select, container, false);

        withdrawalTextView = mView.findViewById(R.id.withdrawal_value);
        progressBar = mView.findViewById(R.id.progressBar);

        //戻る
        mView.findViewById(R.id.button_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });

        // Declared final so the check box listener can toggle it; it starts disabled with the
        // white arrow, and the enabled state and arrow colour always change together.
        final Button withdrawalButton = mView.findViewById(R.id.withdrawal_button);
        //確認チェックが入るまで無効
        withdrawalButton.setEnabled(false);
        withdrawalButton.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(getContext(), R.drawable.arrow_next_white) , null);
        withdrawalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //退会申し込み
                // Each press starts again from the check, so the confirm dialog comes first.
                shoriMode = "1";
                setProgressVisible();
                withdrawalAction();
            }
        });

        //キャンセル
        mView.findViewById(R.id.withdrawal_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });

        CheckBox checkBox = mView.findViewById(R.id.confirm_check_box);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    Drawable drawable = AppCompatResources.getDrawable(getContext(), R.drawable.arrow_next_red);
                    withdrawalButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable , null);
                    withdrawalButton.setEnabled(true);
                }else{
                    Drawable drawable = AppCompatResources.getDrawable(getContext(), R.drawable.arrow_next_white);
                    withdrawalButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable , null);
                    withdrawalButton.setEnabled(false);
                }
            }
        });


        //残高確認
        setProgressVisible();
        // Runs as soon as the view exists. If the call throws synchronously, the spinner is hidden
        // here; otherwise one of the balance callbacks hides it.
        try{
            mKokkopayCustomerBalanceRepository.requestKokkopayCustomerBalanceWithBody();
        }catch(Exception e){
            setProgressInvisible();
            Log.d("KOKKOPAY_BALANCE_EXCEPTION", e.toString());
        }


        return mView;
    }

    /**
     * Sends whatever shoriMode holds at call time, so callers set the mode first. A synchronous
     * exception hides the spinner and is only logged, with no dialog.
     */
    public void withdrawalAction(){
        //退会申し込み
        setProgressVisible();
        try{
            mKokkopayCustomerLeaveRepository.requestKokkopayCustomerLeave(shoriMode);
        }catch(Exception e){
            setProgressInvisible();
            Log.d("KOKKOPAY_REFERENCE_EXCEPTION", e.toString());
        }
    }

    //KokkopayCustomerLeaveCallback
    @Override
    public void kokkopayCustomerLeaveSuccess(KokkopayCustomerLeave res) {
        setProgressInvisible();
        // Any code other than "000" ends the flow with the LEAVE error dialog in either mode; the
        // message stacks status, code and message on three lines.
        if(!res.getResult_cd().equals("000")){
            //処理フローが続かないエラー
            String dialogMsg = "STATUS:" + res.getStatus() + "\n"
                    + "CD:" + res.getResult_cd() + "\n"
                    + "MSG:" + res.getResult_msg();

            AppUtility.showKokkopayErrorDialog(KBWithdrawalSelectFragment.this, KokkopayApiEnum.LEAVE, res.getResult_cd(), dialogMsg);
        } else {

            Log.d("KOKKOPAY_WITHDRAWAL_SUCCESS", "success");
            Log.d("STATUS", res.getStatus());
            Log.d("RESULT", res.getResult_cd());
            Log.d("MESSAGE", res.getResult_msg());

            // In mode "1", success only asks for confirmation, and the answer comes back through
            // the result listener set up in onCreate.
            if(shoriMode.equals("1")){
                AppUtility.showKokkopayDialog(KBWithdrawalSelectFragment.this, "", getActivity().getResources().getString(R.string.kb_withdrawal_dialog), "はい", "いいえ", "");
            }else{
                Log.d("WithdrawalRequest2", "success");
                //プリファレンスの記録を消す
                mAppExecutors.mainThread().execute(() -> {
                    SharedPreferences.Editor editor = mAlrinorPref.edit();
                    editor.putString("KOKKOPAY_AUTH_KEY", null);
                    editor.putString("KOKKOPAY_CUSTOMER_NUMBER", null);
                    editor.apply();
                });

                Bundle bundle = new Bundle();
                // The completion screen gets the withdrawal flow under the same "KB_FLOW" key this
                // fragment reads.
                bundle.putSerializable("KB_FLOW", KokkopayBarcodeButtonEnum.WITHDRAWAL_FLOW);
                NavHostFragment.findNavController(KBWithdrawalSelectFragment.this).navigate(R.id.withdrawal_to_complete, bundle);
            }


        }

    }

    @Override
    public void kokkopayCustomerLeaveFailed(KokkopayError res) {
        setProgressInvisible();

        //dialogメッセージ処理
        String dialogMsg = "STATUS:" + res.getStatus() + "\n"
                + "CD:" + res.getResult_cd() + "\n"
                + "MSG:" + res.getResult_msg();
        AppUtility.showKokkopayErrorDialog(KBWithdrawalSelectFragment.this, KokkopayApiEnum.LEAVE, res.getResult_cd(), dialogMsg);
    }

    //KokkopayCustomerBalanceCallback
    @Override
    public void kokkopayCustomerBalanceSuccess(KokkopayCustomerBalance res) {

        setProgressInvisible();

        if(!res.getResult_cd().equals("000")){
            //処理フローが続かないエラー
            String dialogMsg = "STATUS:" + res.getStatus() + "\n"
                    + "CD:" + res.getResult_cd() + "\n"
                    + "MSG:" + res.getResult_msg();
            AppUtility.showResponseErrorDialog(getActivity(), dialogMsg);
        }else{

            Log.d("BALANCE", res.getData().getBalance());

            // The balance must be a plain decimal integer within int range. %,d adds the default
            // locale's grouping separators, so "1234567" is shown as "1,234,567円".
            String balance = String.format("%,d", Integer.parseInt(res.getData().getBalance()));
            withdrawalTextView.setText(balance + "円");

        }

    }

    @Override
    public void kokkopayCustomerBalanceFailed(KokkopayError res) {

        setProgressInvisible();

        String dialogMsg = "STATUS:" + res.getStatus() + "\n"
                + "CD:" + res.getResult_cd() + "\n"
                + "MSG:" + res.getResult_msg();

        AppUtility.showResponseErrorDialog(getActivity(), dialogMsg);
    }

    /**
     * new Handler() binds to the calling thread's looper and throws if that thread has none. The
     * visibility change is posted, so it runs on a later turn of that loop rather than at once.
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
     * Uses the same posting as setProgressVisible. Calls made on one thread take effect in order,
     * so a show followed by a hide leaves the bar gone.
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
