/*
 * Shows a read-only summary of the registration details held in the host activity's
 * KokkopayRegisterViewModel, then sends them either as a new registration or as a customer update.
 * onCreate gets the two shared repositories and registers this fragment as their callback, and
 * onDestroy removes it again. onCreateView reads the model and fills the rows, and the next button
 * picks the request path from isTopbanner(). Each reply arrives in one of four callbacks, which
 * hide the progress bar and then either show an error dialog or navigate onward. A successful
 * registration also writes the returned temporary customer number back into the shared model.
 */
package com.alrinor.komeriapl.ui.kokkopay.topbanner;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.KokkopayCustomerUpdateRepository;
import com.alrinor.komeriapl.data.KokkopayRegisterRepository;
import com.alrinor.komeriapl.data.local.entity.KokkopayRegistModel;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.data.remote.AlrinorApi;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerUpdate;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.data.remote.entity.KokkopayRegister;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayNavBaseFragment;
import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KokkopayApiEnum;
import com.alrinor.komeriapl.util.AppUtility;

/**
 * Implements both repository callback interfaces so that one instance receives whichever reply the
 * chosen button path triggers.
 */
public class KPNoAlrinorCardReferenceInfoFragment extends KokkopayNavBaseFragment implements KokkopayRegisterRepository.KokkopayRegisterRepositoryCallback, KokkopayCustomerUpdateRepository.KokkopayCustomerUpdateRepositoryCallback {

    /**
     * Obtained from the activity's ViewModelProvider, so every fragment of the same activity gets
     * this same instance and the model it holds.
     */
    KokkopayRegisterViewModel kokkopayRegisterViewModel;

    KokkopayRegisterRepository mKokkopayRegisterRepository;
    KokkopayCustomerUpdateRepository mKokkopayCustomerUpdateRepository;

    /**
     * Read once in onCreateView; kokkopayRegisterSuccess changes its temporary customer number and
     * stores it back in the view model.
     */
    KokkopayRegistModel kokkopayRegistModel;

    ProgressBar progressBar;

    TextView nameTextView;
    TextView nameKanaTextView;
    TextView postalTextView;
    TextView addressTextView;
    TextView addressKanaTextView;
    TextView houseNumTextView;
    TextView buildNameTextView;
    TextView birthDayTextView;
    TextView genderTextView;
    TextView jobTextView;
    TextView industryTextView;
    TextView managementDivisionTextView;
    TextView managementProduceTextView;
    TextView managementPlantingScaleTextView;
    TextView scaleTextView;
    LinearLayout jobLinear;
    LinearLayout businessLinear;

    LinearLayout managementLinear;


    /**
     * This row and scaleLinear below are shown or hidden by setTextViewValues depending on whether
     * the model has a value for them.
     */
    LinearLayout nosakumotuLinear;

    LinearLayout scaleLinear;

    public static KPNoAlrinorCardReferenceInfoFragment newInstance(String param1, String param2) {
        KPNoAlrinorCardReferenceInfoFragment fragment = new KPNoAlrinorCardReferenceInfoFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //INITIALIZE REPOSITORIES
        AlrinorApi alrinorApi = ApiHelper.getAlrinorApi("https://pay-service.example/");

        // getInstance hands back a shared repository, so this fragment registers itself as the
        // receiver for replies; onDestroy undoes this.
        mKokkopayRegisterRepository = KokkopayRegisterRepository.getInstance(alrinorApi);
        mKokkopayRegisterRepository.setCallbacks(this);

        mKokkopayCustomerUpdateRepository = KokkopayCustomerUpdateRepository.getInstance(alrinorApi);
        mKokkopayCustomerUpdateRepository.setCallbacks(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The repositories are singletons; a reply after this no longer reaches this screen.
        mKokkopayRegisterRepository.removeCallbacks(this);
        mKokkopayCustomerUpdateRepository.removeCallbacks(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getActivity() must be non-null here; the scope is the activity, so the data entered on
        // earlier screens of the same activity is visible.
        kokkopayRegisterViewModel = new ViewModelProvider(getActivity()).get(KokkopayRegisterViewModel.class);

        kokkopayRegistModel = kokkopayRegisterViewModel.getKokkopayRegistModel();

        View view =  inflater.inflate(R.layout.fragment_k_p_no_alrinor_card_reference_info, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        // Must run after kokkopayRegistModel is assigned, because it reads the model straight away
        // to fill every row.
        setTextViewValues(view);

        view.findViewById(R.id.button_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });

        // Pops one navigation entry, whereas the header back button defers to the base class's
        // backButtonPressed.
        view.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             NavHostFragment.findNavController(KPNoAlrinorCardReferenceInfoFragment.this)
                     .popBackStack();
            }
        });

        view.findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Top-banner flow sends a new registration; any other flow sends a customer update
                // with the same fields.
                if(isTopbanner()){
                    doneButtonTappedTop();
                }
                else{
                    doneButtonTappedKokkopay();
                }
            }
        });

        return view;
    }

    public void doneButtonTappedTop(){
        // Parts are joined with no separator for the request, e.g. getters returning "1980", "04"
        // and "07" give "19800407", unlike the slashed form shown on screen.
        String birthDay = kokkopayRegistModel.getYear() + kokkopayRegistModel.getMonth() + kokkopayRegistModel.getDay();
        // Shown before the call; it is hidden again either in the catch below or in whichever
        // register callback fires.
        setProgressVisible();
        //send regist
        try{
            // The SMS code screen takes over the repository's callback, so it is set back here.
            mKokkopayRegisterRepository.setCallbacks(this);
            // Arguments are positional, so their order must match the repository method's
            // parameter list; the reply comes back through kokkopayRegisterSuccess or
            // kokkopayRegisterFailed.
            mKokkopayRegisterRepository.requestKokkopayRegistWithBody(
                    "1",
                    kokkopayRegistModel.getTempCustomerNo(),
                    kokkopayRegistModel.getRegistKbn(),
                    kokkopayRegistModel.getLastName(),
                    kokkopayRegistModel.getFirstName(),
                    kokkopayRegistModel.getLastNameKana(),
                    kokkopayRegistModel.getFirstNameKana(),
                    birthDay,
                    kokkopayRegistModel.getGender(),
                    kokkopayRegistModel.getPostalCode(),
                    kokkopayRegistModel.getAddress(),
                    kokkopayRegistModel.getHouseNum(),
                    kokkopayRegistModel.getBuildingName(),
                    kokkopayRegistModel.getAddressKana(),
                    null,
                    null,
                    kokkopayRegistModel.getJob(),
                    kokkopayRegistModel.getIndustry(),
                    kokkopayRegistModel.getManagementDivision(),
                    kokkopayRegistModel.getManagementProduce(),
                    kokkopayRegistModel.getNogyoKibo(),
                    kokkopayRegistModel.getRakunoKibo(),
                    null,
                    null,
                    null,
                    "01"
            );
        } catch (Exception e) {
            // Only exceptions thrown while starting the request land here; no dialog is shown,
            // just a log entry and the progress bar hidden.
            Log.d("KOKKOPAY_REGIST_EXCEPTION", e.toString());
            setProgressInvisible();
        }
    }

    public void doneButtonTappedKokkopay(){
        String birthDay = kokkopayRegistModel.getYear() + kokkopayRegistModel.getMonth() + kokkopayRegistModel.getDay();
        setProgressVisible();
        Log.d("REFE_GENDER", kokkopayRegistModel.getGender());
        //send customer update
        try{
            // Replies come through kokkopayCustomerUpdateSuccess or kokkopayCustomerUpdateFailed,
            // using the callback registered in onCreate.
            mKokkopayCustomerUpdateRepository.requestKokkopayCustomerUpdateWithBody(
                    "2",
                    "1",
                    kokkopayRegistModel.getLastName(),
                    kokkopayRegistModel.getFirstName(),
                    kokkopayRegistModel.getLastNameKana(),
                    kokkopayRegistModel.getFirstNameKana(),
                    birthDay,
                    kokkopayRegistModel.getGender(),
                    kokkopayRegistModel.getPostalCode(),
                    kokkopayRegistModel.getAddress(),
                    kokkopayRegistModel.getHouseNum(),
                    kokkopayRegistModel.getBuildingName(),
                    kokkopayRegistModel.getAddressKana(),
                    null,
                    null,
                    kokkopayRegistModel.getJob(),
                    kokkopayRegistModel.getIndustry(),
                    kokkopayRegistModel.getManagementDivision(),
                    kokkopayRegistModel.getManagementProduce(),
                    kokkopayRegistModel.getNogyoKibo(),
                    kokkopayRegistModel.getRakunoKibo(),
                    null
            );
        } catch (Exception e) {
            // As in the registration path, a synchronous failure only logs and hides the progress
            // bar.
            Log.d("KOKKOPAY_UPDATE_EXCEPTION", e.toString());
            setProgressInvisible();
        }
    }

    /**
     * Looks up every row's views, then fills them from the model; the industry, management
     * division, produce and scale rows are hidden when their display value is null.
     */
    public void setTextViewValues(View v){
        nameTextView = v.findViewById(R.id.kp_no_card_reference_name);
        nameKanaTextView = v.findViewById(R.id.kp_no_card_reference_name_kana);
        postalTextView = v.findViewById(R.id.kp_no_card_reference_postal);
        addressTextView = v.findViewById(R.id.kp_no_card_reference_address);
        addressKanaTextView = v.findViewById(R.id.kp_no_card_reference_address_kana);
        houseNumTextView = v.findViewById(R.id.kp_no_card_reference_house_name);
        buildNameTextView = v.findViewById(R.id.kp_no_card_reference_building_naame);
        birthDayTextView = v.findViewById(R.id.kp_no_card_reference_birth_day);
        genderTextView = v.findViewById(R.id.kp_no_card_reference_gender);
        jobTextView = v.findViewById(R.id.kp_no_card_reference_job);
        industryTextView = v.findViewById(R.id.kp_no_card_reference_industry);
        managementDivisionTextView = v.findViewById(R.id.kp_no_card_reference_management_division);
        managementProduceTextView = v.findViewById(R.id.kp_no_card_reference_management_produce);
        managementPlantingScaleTextView = v.findViewById(R.id.kp_no_card_reference_management_planting_scale);

        jobLinear = v.findViewById(R.id.job_liner);
        businessLinear = v.findViewById(R.id.business_liner);
        managementLinear = v.findViewById(R.id.management_liner);

        nosakumotuLinear = v.findViewById(R.id.nosakumotu_liner);
        scaleLinear = v.findViewById(R.id.scale_liner);
        scaleTextView = v.findViewById(R.id.scale_text);

        // Last and first names are joined with no space; Java string concatenation would render a
        // null part as the text "null".
        String name = kokkopayRegistModel.getLastName() + kokkopayRegistModel.getFirstName();
        nameTextView.setText(name);

        String nameKna = kokkopayRegistModel.getLastNameKana() + kokkopayRegistModel.getFirstNameKana();
        nameKanaTextView.setText(nameKna);
        postalTextView.setText(kokkopayRegistModel.getPostalCode());
        addressTextView.setText(kokkopayRegistModel.getAddress());
        addressKanaTextView.setText(kokkopayRegistModel.getAddressKana());
        houseNumTextView.setText(kokkopayRegistModel.getHouseNum());
        buildNameTextView.setText(kokkopayRegistModel.getBuildingName());

        // Display form of the same date sent in the requests, e.g. "1980", "04", "07" becomes
        // "1980/04/07".
        String birthDay = kokkopayRegistModel.getYear() +
                "/" + kokkopayRegistModel.getMonth() +
                "/" + kokkopayRegistModel.getDay();
        birthDayTextView.setText(birthDay);

        // Default label stays for any code other than "1" or "2", including an empty string.
        String gender = "未選択";
        // getGender() must not return null, since a switch on a null String throws
        // NullPointerException.
        switch (kokkopayRegistModel.getGender()){
            case "1":
                gender = "男性";
                break;

            case "2":
                gender = "女性";
                break;
        }
        genderTextView.setText(gender);

        // Unlike the rows below, the job row's visibility is never changed here, so it is always
        // shown with whatever value the model holds.
        String jobValue = kokkopayRegistModel.getJobValue();
        jobTextView.setText(jobValue);


        String industryValue = kokkopayRegistModel.getIndustryValue();
        if(industryValue != null){
            businessLinear.setVisibility(View.VISIBLE);
            industryTextView.setText(industryValue);
        }
        else{
            businessLinear.setVisibility(View.GONE);
        }

        String managementDivisionValue = kokkopayRegistModel.getManagementDivisionValue();
        if(managementDivisionValue != null){
            managementLinear.setVisibility(View.VISIBLE);
            managementDivisionTextView.setText(managementDivisionValue);
        }
        else{
            managementLinear.setVisibility(View.GONE);
        }

        String managementProduceValue = kokkopayRegistModel.getManagementProduceValue();
        if(managementProduceValue != null){
            nosakumotuLinear.setVisibility(View.VISIBLE);
            managementProduceTextView.setText(managementProduceValue);
        }
        else{
            nosakumotuLinear.setVisibility(View.GONE);
        }


        // Only one scale is shown; the dairy scale is checked second, so when both codes are set
        // its value overwrites the farming one, e.g. both non-null shows getRakunoKiboValue().
        String plantingScaleValue = null;
        if(kokkopayRegistModel.getNogyoKibo() != null){
            plantingScaleValue = kokkopayRegistModel.getNogyoKiboValue();
        }

        if(kokkopayRegistModel.getRakunoKibo() != null){
            plantingScaleValue = kokkopayRegistModel.getRakunoKiboValue();
        }

        // The row appears only if the chosen description is non-null, so a set code whose
        // description is null still hides it.
        if(plantingScaleValue != null){
            scaleLinear.setVisibility(View.VISIBLE);
            managementPlantingScaleTextView.setText(plantingScaleValue);

            // The label follows the same precedence as the value above, so label and value always
            // come from the same scale.
            if(kokkopayRegistModel.getRakunoKibo() != null){
                scaleTextView.setText("酪農規模");
            }
            else{
                scaleTextView.setText("農業規模");
            }
        }
        else{
            scaleLinear.setVisibility(View.GONE);
        }

    }

    @Override
    public void kokkopayRegisterSuccess(KokkopayRegister res) {
        // Every callback hides the progress bar first, whatever the outcome.
        setProgressInvisible();
        // Only result code "000" counts as success; any other code shows the error dialog with
        // status, code and message on separate lines.
        if(!res.getResult_cd().equals("000")){
            String message = "STATUS:" + res.getStatus() + "\n" +
                    "CD:" + res.getResult_cd() + "\n" +
                    "MSG:" + res.getResult_msg();
            AppUtility.showKokkopayErrorDialog(KPNoAlrinorCardReferenceInfoFragment.this,KokkopayApiEnum.REGIST, res.getResult_cd(), message);
        }
        else{
            // Passes the returned number through Integer to get its decimal text, then stores it
            // so doneButtonTappedTop sends it on a later submit.
            String tempId = Integer.valueOf(res.getKokkopayRegisterData().getTemp_customer_no()).toString();
            kokkopayRegistModel.setTempCustomerNo(tempId);
            // Written back to the activity-scoped view model before navigating so the phone input
            // screen reads the updated model.
            kokkopayRegisterViewModel.setKokkopayRegistModel(kokkopayRegistModel);
            NavHostFragment.findNavController(KPNoAlrinorCardReferenceInfoFragment.this)
                    .navigate(R.id.no_alrinor_card_reference_to_phone_input);
        }
    }

    @Override
    public void kokkopayRegisterFailed(KokkopayError res) {
        setProgressInvisible();
        // A failed call carries no success code, so the dialog is shown unconditionally, tagged as
        // a registration error.
        String message = "STATUS:" + res.getStatus() + "\n" +
                "CD:" + res.getResult_cd() + "\n" +
                "MSG:" + res.getResult_msg();
        AppUtility.showKokkopayErrorDialog(KPNoAlrinorCardReferenceInfoFragment.this,KokkopayApiEnum.REGIST, res.getResult_cd(), message);
    }

    @Override
    public void kokkopayCustomerUpdateSuccess(KokkopayCustomerUpdate res) {
        setProgressInvisible();
        if(!res.getResult_cd().equals("000")){
            String message = "STATUS:" + res.getStatus() + "\n" +
                    "CD:" + res.getResult_cd() + "\n" +
                    "MSG:" + res.getResult_msg();
            // Same rule as registration: anything but "000" shows the dialog, here tagged as an
            // update error.
            AppUtility.showKokkopayErrorDialog(KPNoAlrinorCardReferenceInfoFragment.this,KokkopayApiEnum.UPDATE, res.getResult_cd(), message);
        }
        else{
            // A successful update skips phone input and goes straight to the completion screen.
            NavHostFragment.findNavController(KPNoAlrinorCardReferenceInfoFragment.this)
                    .navigate(R.id.reference_to_flow_complete);
        }

    }

    @Override
    public void kokkopayCustomerUpdateFailed(KokkopayError res) {
        setProgressInvisible();
        String message = "STATUS:" + res.getStatus() + "\n" +
                "CD:" + res.getResult_cd() + "\n" +
                "MSG:" + res.getResult_msg();
        AppUtility.showKokkopayErrorDialog(KPNoAlrinorCardReferenceInfoFragment.this,KokkopayApiEnum.UPDATE, res.getResult_cd(), message);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the change runs later on that thread;
     * calling it from a thread with no Looper throws a RuntimeException.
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
     * Because both methods post to the same thread's queue, a show followed by a hide from that
     * thread runs in that order.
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
