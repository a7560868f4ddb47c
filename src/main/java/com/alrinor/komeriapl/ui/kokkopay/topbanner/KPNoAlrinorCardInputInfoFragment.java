/*
 * Collects a customer's name, kana, address, birthday, gender and a five-level job classification,
 * stores them in the activity-scoped view model, then moves on to a confirmation destination. On
 * first display it fetches the job code tables and builds cascading job spinners from them.
 * Outside the top-banner flow it then fetches the customer's registered data to prefill the fields
 * and restore earlier job choices. Each job spinner lists only the options under the key chosen
 * one level up, and a change at one level rebuilds or hides every level below it. Chosen codes,
 * labels and positions live in fields that outlive the view, so coming back rebuilds the spinners
 * from them without another request.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.ibm.icu.text.Transliterator;
import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.KokkopayCustomerUpdateRepository;
import com.alrinor.komeriapl.data.KokkopayJobinfoRepository;
import com.alrinor.komeriapl.data.SearchFromZipRepository;
import com.alrinor.komeriapl.data.local.entity.KokkopayRegistModel;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerUpdate;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.data.remote.entity.KokkopayJobinfo;
import com.alrinor.komeriapl.data.remote.entity.SearchFromZip;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayNavBaseFragment;
import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KokkopayApiEnum;
import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KokkopayBarcodeButtonEnum;
import com.alrinor.komeriapl.util.AppUtility;
import com.alrinor.komeriapl.util.ValidationManager;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link KPNoAlrinorCardInputInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class KPNoAlrinorCardInputInfoFragment extends KokkopayNavBaseFragment implements TextWatcher, KokkopayJobinfoRepository.KokkopayJobinfoRepositoryCallback, SearchFromZipRepository.SearchFromZipRepositoryCallback, KokkopayCustomerUpdateRepository.KokkopayCustomerUpdateRepositoryCallback {

    /**
     * The nine text inputs all share this fragment as their TextWatcher. afterTextChanged tells
     * them apart by comparing the Editable it receives with each field's own Editable.
     */
    EditText inputLastNameEditText;
    EditText inputFirstNameEditText;
    EditText inputLastNameKanaEditText;
    EditText inputFirstNameKanaEditText;
    EditText inputPostalCodeEditText;
    EditText inputAddressEditText;
    EditText inputAddressKanaEditText;
    EditText inputHouseNumEditText;
    EditText inputBuildingNameEditText;

    /**
     * Obtained through ViewModelProvider with the activity as owner, so every fragment of the same
     * activity gets this same instance. doneButtonTapped leaves its result here before navigating.
     */
    KokkopayRegisterViewModel kokkopayRegisterViewModel;

    /**
     * Birthday spinners hold the year, two-digit month and two-digit day strings. In the gender
     * spinner, position 0 is the placeholder and positions 1 and 2 are sent as the gender code.
     */
    Spinner yearSpinner;
    Spinner monthSpinner;
    Spinner daySpinner;
    Spinner genderSpinner;
    /**
     * The five cascading job spinners, from top to bottom: job, industry, management division,
     * produce and planting scale. Each lists only the labels filed under the key chosen above it.
     */
    Spinner jobSpinner;
    Spinner industrySpinner;
    Spinner managementDivisionSpinner;
    Spinner managementProduceSpinner;
    Spinner managementPlantingScaleSpinner;

    /**
     * Row containers of the five job spinners. Their visibility is the cascade's state:
     * doneButtonTapped demands a chosen key only for the levels whose row is visible.
     */
    LinearLayout jobLinear;
    LinearLayout industryLinear;
    LinearLayout managementDivisionLinear;
    LinearLayout managementProduceLinear;
    LinearLayout managementPlantingScaleLinear;

    /**
     * Singletons from getInstance. onCreateView registers this fragment as their callback, and
     * onDestroy removes it again.
     */
    KokkopayJobinfoRepository mKokkopayJobinfoRepository;
    SearchFromZipRepository mSearchFromZipRepository;
    KokkopayCustomerUpdateRepository mKokkopayCustomerUpdateRepository;

    /**
     * Label of the scale row. setSpinerAdapter and plantingScaleSpinnerSelect switch it between
     * the farming-scale and dairy-scale wording, depending on which scale table has options for
     * the chosen produce key.
     */
    TextView nogyoKiboTextView;


    /**
     * yearList, monthList and dayList match the birthday adapters item for item, so indexOf on
     * them gives spinner positions directly. The five job lists hold the labels last loaded into
     * each job spinner, without the placeholder, so a label's index there is one less than its
     * spinner position.
     */
    List<String> yearList;
    List<String> monthList;
    List<String> dayList;
    List<String> jobList;
    List<String> industryList;
    List<String> managementDivisionList;
    List<String> managementProduceList;
    List<String> managementPlantingScaleList;

    /**
     * Keys that setUpJobSpinner restores. They come from the reference reply on first show and
     * from the kept selection keys afterwards. The listeners also store each newly chosen key
     * here.
     */
    String job;
    String business;
    String management;
    String nosakumotu;
    String nogyokibo;
    String rakunokibo;

    Button autoInputButton;
    Button withdrawalButton;

    /**
     * Customer data from the last successful reference reply. setUpJobSpinner reads it only while
     * isFirstShow is true.
     */
    KokkopayCustomerUpdate.KokkopayCustomerUpdateData data;

    /**
     * Stays true until the complete button is first tapped. After that, onCreateView restores from
     * kept fields instead of requesting, and the listeners ignore a callback whose position equals
     * the stored index.
     */
    boolean isFirstShow = true;
    /**
     * Records which scale table the scale spinner currently lists: true for the farming table,
     * false for the dairy table. The scale listener uses it to pick the table and the index slot.
     */
    boolean isNogyoKibo= true;
    /**
     * Each loading flag, when set by setUpJobSpinner, makes the matching spinner's listener skip
     * exactly one callback and clear the flag. This keeps the callback caused by restoring a
     * selection from being handled as a user change that would reset the levels below.
     */
    boolean isLoadingJob= false;
    boolean isLoadingBusiness= false;
    boolean isLoadingDivision= false;
    boolean isLoadingNosakumotu= false;
    boolean isLoadingScale= false;

    /**
     * Spinner positions of the current choices, counted with the placeholder at position 0. The
     * two scale indexes are kept apart because the scale spinner may list either table.
     */
    int jobIndex = 0;
    int businessIndex = 0;
    int divisionIndex = 0;
    int nosakumotuIndex = 0;
    int nogyokiboIndex = 0;
    int rakunokiboIndex = 0;




    /**
     * Job code to label. The nested tables map a parent key to an inner map of code to label.
     * Industries are filed under a job key, divisions and produce under an industry key, and both
     * scale tables under a produce key.
     */
    Map<String, String> jobCategoryCd;
    Map<String, Map<String, String>> businessCategoryCd;
    Map<String, Map<String, String>> management_kbn;
    Map<String, Map<String, String>> nosakumotuCd;
    Map<String, Map<String, String>> nogyoKiboCd;
    Map<String, Map<String, String>> rakunoKiboCd;

    /**
     * Codes of the current choice at each level, or null when that level has none. These codes are
     * what doneButtonTapped puts into the model.
     */
    String jobCategoryCdKey;
    String businessCategoryCdKey;
    String managementKbnKey;
    String nosakumotuCdKey;
    String nogyokiboCdKey;
    String rakunoKiboCdKey;

    /**
     * Labels of the current choices. The listeners compare the selected item with them to ignore a
     * reselection of the same label, and doneButtonTapped stores them next to the codes.
     */
    String jobcategoryCdValue;
    String businessCategoryCdValue;
    String managementKbnValue;
    String nosakumotuCdValue;
    String nogyokiboCdValue;
    String rakunoKiboCdValue;


    ProgressBar progressBar;

    public KPNoAlrinorCardInputInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method for this fragment. The parameters are not used.
     *
     * @return A new instance of fragment KPNoAlrinorCardInputInfoFragment.
     */
    public static KPNoAlrinorCardInputInfoFragment newInstance(String param1, String param2) {
        KPNoAlrinorCardInputInfoFragment fragment = new KPNoAlrinorCardInputInfoFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false, because the fragment framework attaches the view that
        // is returned.
        View v = inflater.inflate(R.layout.fragment_k_p_no_alrinor_card_input_info, container, false);

        // The view model is scoped to the activity, not the fragment, so it outlives this screen's
        // navigation within the activity.
        kokkopayRegisterViewModel = new ViewModelProvider(requireActivity()).get(KokkopayRegisterViewModel.class);

        inputLastNameEditText = v.findViewById(R.id.input_last_name);
        inputFirstNameEditText = v.findViewById(R.id.input_first_name);
        inputLastNameKanaEditText = v.findViewById(R.id.input_last_name_kana);
        inputFirstNameKanaEditText = v.findViewById(R.id.input_first_name_kana);
        inputPostalCodeEditText = v.findViewById(R.id.input_postal_code);
        inputAddressEditText = v.findViewById(R.id.input_address);
        inputAddressKanaEditText = v.findViewById(R.id.input_address_kana);
        inputHouseNumEditText = v.findViewById(R.id.input_house_number);
        inputBuildingNameEditText = v.findViewById(R.id.input_building_name);

        jobLinear  = v.findViewById(R.id.input_job_linear);
        industryLinear  = v.findViewById(R.id.input_industry_linear);
        managementDivisionLinear  = v.findViewById(R.id.input_management_division_linear);
        managementProduceLinear  = v.findViewById(R.id.input_management_produce_linear);
        managementPlantingScaleLinear  = v.findViewById(R.id.input_management_planting_scale_linear);

        jobSpinner = v.findViewById(R.id.input_job);
        industrySpinner = v.findViewById(R.id.input_industry);
        managementDivisionSpinner = v.findViewById(R.id.input_management_division);
        managementProduceSpinner = v.findViewById(R.id.input_management_produce);
        managementPlantingScaleSpinner = v.findViewById(R.id.input_management_planting_scale);

        nogyoKiboTextView = v.findViewById(R.id.nogyo_kibo_text);

        // One watcher for all nine fields, so afterTextChanged must work out which field changed.
        inputLastNameEditText.addTextChangedListener(this);
        inputFirstNameEditText.addTextChangedListener(this);
        inputLastNameKanaEditText.addTextChangedListener(this);
        inputFirstNameKanaEditText.addTextChangedListener(this);
        inputPostalCodeEditText.addTextChangedListener(this);
        inputAddressEditText.addTextChangedListener(this);
        inputAddressKanaEditText.addTextChangedListener(this);
        inputHouseNumEditText.addTextChangedListener(this);
        inputBuildingNameEditText.addTextChangedListener(this);

        autoInputButton = v.findViewById(R.id.button_auto_input);
        withdrawalButton = v.findViewById(R.id.withdrawal_button);

        progressBar = v.findViewById(R.id.progressBar);


        // The withdrawal button is shown only outside the top-banner flow.
        if(isTopbanner()){
            withdrawalButton.setVisibility(View.GONE);
        }else{
            withdrawalButton.setVisibility(View.VISIBLE);
        }


        v.findViewById(R.id.button_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButtonPressed();
            }
        });
        v.findViewById(R.id.button_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneButtonTapped();
            }
        });

        // Address lookup. An invalid postal code shows the generic validation dialog and sends
        // nothing. If the request cannot be started, the progress bar is hidden again so it does
        // not stay on screen.
        autoInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String zipCd = inputPostalCodeEditText.getText().toString();
                String validateError = ValidationManager.validationPostalCode(zipCd);
                if(validateError != null){
                    AppUtility.showDialog(getActivity(), R.string.no_alrinor_card_validation, 0, R.string.dialog_close_btn, null, null);
                    return;
                }else{
                    setProgressVisible();
                    try {
                        mSearchFromZipRepository.requestSearchFromZipAsync(zipCd);
                    } catch (Exception e) {
                        Log.d("SEARCH_FROM_ZIP_EXCEPTION", e.toString());
                        setProgressInvisible();
                    }
                }
            }
        });

        withdrawalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The destination receives the withdrawal flow enum under the KB_FLOW key.
                Bundle result = new Bundle();
                result.putSerializable("KB_FLOW", KokkopayBarcodeButtonEnum.WITHDRAWAL_FLOW);
                NavHostFragment.findNavController(KPNoAlrinorCardInputInfoFragment.this)
                        .navigate(R.id.input_info_to_withdrawal, result);
            }
        });

        // The four adapters share the platform's simple spinner layouts. Their items are added
        // below, in the same order as the backing lists.
        ArrayAdapter<String> adapterYear = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
        adapterYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> adapterMonth = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
        adapterMonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> adapterDay = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
        adapterDay.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> adapterGender = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
        adapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        yearList = new ArrayList<>();
        monthList = new ArrayList<>();
        dayList = new ArrayList<>();

        // Date#getYear counts years from 1900, which is why 1900 is added back in the loop bound.
        // The bound then includes the current year.
        Date date = new Date();
        int year = date.getYear();

        // Birth years from 1921 up to the current year
        for(int i=1921; i<year + 1900 + 1; i++){
            Integer y = i;
            String ys = y.toString();
            yearList.add(ys);
        }
        // Months and days are zero-padded to two digits so they match the two-digit parts cut from
        // the birthday string in kokkopayCustomerUpdateSuccess. The day list always runs from 01
        // to 31, whatever the month.
        for(int i=1; i<13; i++){
            String s = String.format("%02d", i);
            monthList.add(s);
        }

        for(int i=1; i<32; i++){
            String s = String.format("%02d", i);
            dayList.add(s);
        }

        for (String yearStr : yearList){
            adapterYear.add(yearStr);
        }

        for (String monthStr : monthList){
            adapterMonth.add(monthStr);
        }

        for (String dayStr : dayList){
            adapterDay.add(dayStr);
        }

        // The order here matters. Position 0 is the placeholder that doneButtonTapped rejects, and
        // positions 1 and 2 become the gender code "1" or "2", which kokkopayCustomerUpdateSuccess
        // maps back to these same positions.
        adapterGender.add("選択してください");
        adapterGender.add("男性");
        adapterGender.add("女性");


        yearSpinner = v.findViewById(R.id.birthday_edit_year);
        yearSpinner.setAdapter(adapterYear);
        monthSpinner = v.findViewById(R.id.birthday_edit_month);
        monthSpinner.setAdapter(adapterMonth);
        daySpinner = v.findViewById(R.id.birthday_edit_day);
        daySpinner.setAdapter(adapterDay);
        genderSpinner = v.findViewById(R.id.input_gender);
        genderSpinner.setAdapter(adapterGender);

        // Each repository replies through the callback interfaces this fragment implements.
        // Registering here means replies reach the current view's fields.
        mKokkopayJobinfoRepository = KokkopayJobinfoRepository.getInstance(ApiHelper.getAlrinorApi("https://wallet-api.example/"));
        mKokkopayJobinfoRepository.setCallbacks(this);

        mSearchFromZipRepository = SearchFromZipRepository.getInstance(ApiHelper.getAlrinorApi("https://zipcloud.ibsnet.co.jp/"));
        mSearchFromZipRepository.setCallbacks(this);

        mKokkopayCustomerUpdateRepository = KokkopayCustomerUpdateRepository.getInstance(ApiHelper.getAlrinorApi("https://wallet-api.example/"));
        mKokkopayCustomerUpdateRepository.setCallbacks(this);


        // On first show, only the job table request is sent here; the spinners are filled and
        // wired when it replies. After the first tap on complete, the kept fields are used instead
        // and no request is made.
        if(isFirstShow){
            setProgressVisible();
            try {
                mKokkopayJobinfoRepository.requestKokkopayJobinfo();
            } catch (Exception e) {
                Log.d("JOBINFO", e.toString());
                setProgressInvisible();
            }
        }else{
            // Restore the job selections kept from the previous display
            if(jobcategoryCdValue != null){
                // The restore order is: fill every adapter from the kept keys, let setUpJobSpinner
                // set the loading flags and positions, and attach the listeners. Then each level's
                // adapter is rebuilt and its row shown only while the level above still has a kept
                // label.
                setupJobRegisterFragment();
                setUpJobSpinner();
                setupSpinnerAction();
                setSpinerAdapter(JobInputStateEnum.JOB_INPUT);
                jobLinear.setVisibility(View.VISIBLE);
                jobSpinner.setSelection(jobIndex);
                if(businessCategoryCdValue != null){
                    setSpinerAdapter(JobInputStateEnum.INDUSTRY_INPUT);
                    industryLinear.setVisibility(View.VISIBLE);
                    industrySpinner.setSelection(businessIndex);
                    if(managementKbnValue != null){
                        setSpinerAdapter(JobInputStateEnum.MANAGEMENT_DIVISION_INPUT);
                        managementDivisionLinear.setVisibility(View.VISIBLE);
                        managementDivisionSpinner.setSelection(divisionIndex);
                        if(nosakumotuCdValue != null){
                            setSpinerAdapter(JobInputStateEnum.MANAGEMENT_PRODUCE_INPUT);
                            managementProduceLinear.setVisibility(View.VISIBLE);
                            managementProduceSpinner.setSelection(nosakumotuIndex);
                            if(nogyokiboCdValue != null || rakunoKiboCdValue != null){
                                setSpinerAdapter(JobInputStateEnum.MANAGEMENT_PLANTING_SCALE);
                                managementPlantingScaleLinear.setVisibility(View.VISIBLE);
                                // The scale level is restored with the index of the kind of scale
                                // that is kept.
                                managementPlantingScaleSpinner.setSelection(nogyokiboCdValue != null ? nogyokiboIndex : rakunokiboIndex);
                            }
                        }
                    }
                }
            }
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The repositories are singletons; a reply after this no longer reaches this screen. They
        // are set once the view is made.
        if (mKokkopayJobinfoRepository != null) {
            mKokkopayJobinfoRepository.removeCallbacks(this);
            mSearchFromZipRepository.removeCallbacks(this);
            mKokkopayCustomerUpdateRepository.removeCallbacks(this);
        }
    }

    /**
     * Fills all five adapters from the current keys. A level whose parent key is null gets only
     * the placeholder, because no table key equals null. Only the job row is left visible.
     */
    public void setupJobRegisterFragment(){
        setSpinerAdapter(JobInputStateEnum.JOB_INPUT);
        setSpinerAdapter(JobInputStateEnum.INDUSTRY_INPUT);
        setSpinerAdapter(JobInputStateEnum.MANAGEMENT_DIVISION_INPUT);
        setSpinerAdapter(JobInputStateEnum.MANAGEMENT_PRODUCE_INPUT);
        setSpinerAdapter(JobInputStateEnum.MANAGEMENT_PLANTING_SCALE);

        jobLinear.setVisibility(View.VISIBLE);
        industryLinear.setVisibility(View.GONE);
        managementDivisionLinear.setVisibility(View.GONE);
        managementProduceLinear.setVisibility(View.GONE);
        managementPlantingScaleLinear.setVisibility(View.GONE);

    }

    /**
     * Attaches a listener to every job spinner. Call it only after the tables are loaded and the
     * adapters are filled, because the listeners read the tables and the stored labels.
     */
    public void setupSpinnerAction(){
        setupSpinnerSelectedMethod(jobSpinner, JobInputStateEnum.JOB_INPUT);
        setupSpinnerSelectedMethod(industrySpinner, JobInputStateEnum.INDUSTRY_INPUT);
        setupSpinnerSelectedMethod(managementDivisionSpinner, JobInputStateEnum.MANAGEMENT_DIVISION_INPUT);
        setupSpinnerSelectedMethod(managementProduceSpinner, JobInputStateEnum.MANAGEMENT_PRODUCE_INPUT);
        setupSpinnerSelectedMethod(managementPlantingScaleSpinner, JobInputStateEnum.MANAGEMENT_PLANTING_SCALE);
    }

    /**
     * Builds one listener that branches on which spinner fired. At every level it runs the same
     * checks in order: skip the callback when the loading flag is set, when the position equals
     * the stored index after the first completion, or when the label equals the stored one.
     * Otherwise it records the position and looks up the code for the label under the parent key.
     * It then either opens the next level or hides and clears everything below.
     */
    public void setupSpinnerSelectedMethod(Spinner spinner, JobInputStateEnum inputEnum){

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder check below compares against the literal, while the adapters put
                // in the placeholder from a string resource. The two must hold the same text for a
                // reset to be seen.
                String selectedItem = (String) parent.getItemAtPosition(position);

                if(spinner == jobSpinner){

                    // A set loading flag absorbs one callback, the one caused by the restored
                    // selection.
                    if(isLoadingJob){
                        isLoadingJob = false;
                        return;
                    }
                    // Once isFirstShow is false, a callback reporting the stored position changes
                    // nothing.
                    if(jobIndex == position && isFirstShow == false){
                        return;
                    }
                    // Reselecting the label already chosen leaves the lower levels alone.
                    if(spinner.getSelectedItem().equals(jobcategoryCdValue)){
                        return;
                    }

                    jobIndex = position;

                    if(!selectedItem.equals("選択してください")){
                        Log.d("JOB", "selected");
                        for (Map.Entry<String, String> entry: jobCategoryCd.entrySet()
                        ) {
                            // The match is by reference, so it finds the entry only when the
                            // spinner item is the same String object taken from this table, as the
                            // adapters built in this class hold.
                            if(entry.getValue() == spinner.getSelectedItem()){
                                String key = entry.getKey();
                                jobCategoryCdKey = key;
                                jobcategoryCdValue = entry.getValue();
                                job = key;
                                jobIndex = position;
                                // The next level opens only if the industry table has an entry for
                                // this job key. In that case setupJobInputFlow shows the industry
                                // row and rebuilds every lower adapter for the new key.
                                if(nextSpinnerEnabled(key, businessCategoryCd)){
                                    setupJobInputFlow(inputEnum);
                                    Log.d("job_spinner", "change");
                                    return;
                                }
                            }

                        }
                        Log.d("spinner", "end");
                        // Reached when no entry matched or the chosen job has no industries. The
                        // job stays chosen while every lower row is hidden and its key and label
                        // cleared.
                        nextSpinnerReset(inputEnum);
                    }else{
                        // Choosing the placeholder clears the job itself; nextSpinnerReset clears
                        // only the levels below it.
                        jobCategoryCdKey = null;
                        jobcategoryCdValue = null;
                        Log.d("spinner","reset");
                        nextSpinnerReset(inputEnum);
                    }
                }else if(spinner == industrySpinner){

                    Log.d("bis_index", Integer.toString(businessIndex));
                    Log.d("bis_posi", Integer.toString(position));

                    if(isLoadingBusiness){
                        isLoadingBusiness = false;
                        return;
                    }

                    if(businessIndex == position && isFirstShow == false){
                        return;
                    }
                    if(spinner.getSelectedItem().equals(businessCategoryCdValue)){
                        return;
                    }

                    businessIndex = position;

                    if(!selectedItem.equals("選択してください")){
                        Log.d("industry", "selected");
                        for (Map.Entry<String, Map<String, String>> entry: businessCategoryCd.entrySet()
                        ) {
                            // Only the industries filed under the current job key are searched, so
                            // the same label under another job cannot match.
                            if(entry.getKey().equals(jobCategoryCdKey)){
                                for (Map.Entry<String, String> innerEntry: entry.getValue().entrySet()
                                ) {
                                    if(innerEntry.getValue() == spinner.getSelectedItem()){
                                        String key = innerEntry.getKey();
                                        businessCategoryCdKey = key;
                                        businessCategoryCdValue = innerEntry.getValue();
                                        business = key;
                                        businessIndex = position;
                                        // Divisions are filed under the industry key, so the
                                        // division row opens only when this industry has an entry
                                        // in that table.
                                        if(nextSpinnerEnabled(key, management_kbn)){
                                            setupJobInputFlow(inputEnum);
                                            Log.d("business_spinner", "change");
                                            return;
                                        }
                                    }
                                }

                            }

                        }
                        Log.d("spinner", "end");
                        nextSpinnerReset(inputEnum);
                    }else{
                        businessCategoryCdKey = null;
                        businessCategoryCdValue = null;
                        Log.d("spinner","reset");
                        nextSpinnerReset(inputEnum);
                    }
                }else if(spinner == managementDivisionSpinner){

                    if(isLoadingDivision){
                        isLoadingDivision = false;
                        return;
                    }

                    if(divisionIndex == position && isFirstShow == false){
                        return;
                    }
                    if(spinner.getSelectedItem().equals(managementKbnValue)){
                        return;
                    }

                    divisionIndex = position;

                    if(!selectedItem.equals("選択してください")){
                        Log.d("division", "selected");
                        for (Map.Entry<String, Map<String, String>> entry: management_kbn.entrySet()
                        ) {
                            // Divisions are searched under the current industry key.
                            if(entry.getKey().equals(businessCategoryCdKey)){
                                for (Map.Entry<String, String> innerEntry: entry.getValue().entrySet()
                                ) {
                                    if(innerEntry.getValue() == spinner.getSelectedItem()){
                                        String key = innerEntry.getKey();
                                        managementKbnKey = key;
                                        managementKbnValue = innerEntry.getValue();
                                        management = key;
                                        divisionIndex = position;

                                        // The produce table is keyed by industry, not by division.
                                        // So choosing a division opens the produce row only when
                                        // the current industry key has produce entries.
                                        if(nextSpinnerEnabled(businessCategoryCdKey, nosakumotuCd)){
                                            setupJobInputFlow(inputEnum);
                                            Log.d("division_spinner", "change");
                                            return;
                                        }
                                    }
                                }

                            }

                        }
                        Log.d("spinner", "end");
                        nextSpinnerReset(inputEnum);
                    }else{
                        managementKbnKey = null;
                        managementKbnValue = null;
                        Log.d("spinner","reset");
                        nextSpinnerReset(inputEnum);
                    }
                }else if(spinner == managementProduceSpinner){
                    if(isLoadingNosakumotu){
                        isLoadingNosakumotu = false;
                        return;
                    }

                    if(nosakumotuIndex == position && isFirstShow == false){
                        return;
                    }
                    if(spinner.getSelectedItem().equals(nosakumotuCdValue)){
                        return;
                    }

                    nosakumotuIndex = position;

                    if(!selectedItem.equals("選択してください")){
                        for (Map.Entry<String, Map<String, String>> entry: nosakumotuCd.entrySet()
                        ) {
                            // Produce entries are also looked up under the industry key.
                            if(entry.getKey().equals(businessCategoryCdKey)){
                                for (Map.Entry<String, String> innerEntry: entry.getValue().entrySet()
                                ) {
                                    if(innerEntry.getValue() == spinner.getSelectedItem()){
                                        String key = innerEntry.getKey();
                                        nosakumotuCdKey = key;
                                        nosakumotuCdValue = innerEntry.getValue();
                                        nosakumotu = key;
                                        nosakumotuIndex = position;
                                        Log.d("NOSAKUMOTSU_KEY", nosakumotuCdKey);

                                        // The farming-scale table is checked first. When both
                                        // tables have this produce key the farming table is used,
                                        // and isNogyoKibo records the choice for the scale
                                        // listener.
                                        if(nextSpinnerEnabled(nosakumotuCdKey, nogyoKiboCd)){
                                            isNogyoKibo = true;
                                            setupJobInputFlow(inputEnum);
                                            Log.d("spinner", "change");
                                            Log.d("isNogyoKibo", "true");
                                            return;
                                        }
                                        if(nextSpinnerEnabled(nosakumotuCdKey, rakunoKiboCd)){
                                            isNogyoKibo = false;
                                            setupJobInputFlow(inputEnum);
                                            Log.d("spinner", "change");
                                            Log.d("isNogyoKibo", "false");
                                            return;
                                        }
                                    }
                                }

                            }
                        }
                        Log.d("spinner", "end");
                        // Reached when the produce key has no entry in either scale table. The
                        // scale row is then hidden and both scale choices are cleared.
                        nextSpinnerReset(inputEnum);
                    }else{
                        // Clearing the produce choice also clears any scale choice below it,
                        // through nextSpinnerReset.
                        nosakumotuCdKey = null;
                        nosakumotuCdValue = null;
                        Log.d("spinner","reset");
                        nextSpinnerReset(inputEnum);
                    }
                }else if(spinner == managementPlantingScaleSpinner){

                    if(isLoadingScale){
                        isLoadingScale = false;
                        return;
                    }

                    // Only the index of a scale that is kept is compared, so after the first
                    // completion attempt a callback for the kept choice stops here.
                    if((nogyokiboCdValue != null && nogyokiboIndex == position && isFirstShow == false) || (rakunoKiboCdValue != null && rakunokiboIndex == position && isFirstShow == false)){
                        return;
                    }
                    // A reselection of either kept scale label is ignored.
                    if(spinner.getSelectedItem().equals(nogyokiboCdValue) || spinner.getSelectedItem().equals(rakunoKiboCdValue)){
                        return;
                    }


                    // The position is kept in the index slot of the table the spinner currently
                    // lists, so restoring later reads the matching slot.
                    if(!selectedItem.equals("選択してください")){
                        Map<String, Map<String, String>> targetMapMap;
                        if(isNogyoKibo){
                            targetMapMap = nogyoKiboCd;
                            nogyokiboIndex = position;
                        }else{
                            targetMapMap = rakunoKiboCd;
                            rakunokiboIndex = position;
                        }
                        for (Map.Entry<String, Map<String, String>> entry: targetMapMap.entrySet()
                        ) {
                            if(entry.getKey().equals(nosakumotuCdKey)){
                                for (Map.Entry<String, String> innerEntry: entry.getValue().entrySet()
                                ) {
                                    // As at the other levels, the label is matched by reference
                                    // against this table's own String objects.
                                    if(innerEntry.getValue() == spinner.getSelectedItem()){

                                        String key = innerEntry.getKey();
                                        // Setting one kind of scale clears the other, so the model
                                        // never gets both a farming and a dairy scale code.
                                        if(isNogyoKibo){
                                            nogyokiboCdKey = key;
                                            nogyokibo = key;
                                            nogyokiboCdValue = innerEntry.getValue();
                                            Log.d("NOGYO_KEY_SAVE", key);
                                            rakunoKiboCdKey = null;
                                            rakunoKiboCdValue = null;
                                            rakunokibo = null;
                                        }else{
                                            rakunoKiboCdKey = key;
                                            rakunokibo = key;
                                            rakunoKiboCdValue = innerEntry.getValue();
                                            Log.d("RAKUNO_KIBO_SAVE", key);
                                            nogyokiboCdKey = null;
                                            nogyokiboCdValue = null;
                                            nogyokibo = null;
                                        }
                                    }
                                }

                            }

                        }
                    }else{
                        // The placeholder clears both scale kinds. nextSpinnerReset at this level
                        // only keeps all rows visible and clears nothing further.
                        nogyokiboCdKey = null;
                        rakunoKiboCdKey = null;
                        nogyokiboCdValue = null;
                        rakunoKiboCdValue = null;
                        Log.d("spinner","reset");
                        nextSpinnerReset(inputEnum);
                    }
                }
            }

            // A spinner with items always has a selection here, so nothing needs doing.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Builds a fresh adapter for one level. The placeholder comes first, followed by the labels
     * filed under that level's parent key, in the table's iteration order. A label's spinner
     * position is therefore its list index plus one. For example, a job table with two entries
     * gives three items, and the second job sits at position 2. If the parent key is null, only
     * the placeholder is listed.
     */
    public void setSpinerAdapter(JobInputStateEnum inputEnum){
        Log.d("SETSPINNERADAPTER", "CALLED");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        switch (inputEnum){
            case JOB_INPUT:
                adapter.add(getString(R.string.kp_no_komari_card_select_attention));
                jobList = new ArrayList<>();
                for (Map.Entry<String,String> e: jobCategoryCd.entrySet()
                ) {
                    jobList.add(e.getValue());
                }
                for (String job: jobList
                ) {
                    adapter.add(job);
                }
                // Setting a new adapter replaces the job spinner's items; the kept jobIndex is
                // applied separately by the callers.
                jobSpinner.setAdapter(adapter);
                break;
            case INDUSTRY_INPUT:
                adapter.add(getString(R.string.kp_no_komari_card_select_attention));
                industryList = new ArrayList<>();
                for (Map.Entry<String,Map<String, String>> map: businessCategoryCd.entrySet()
                ) {
                    // Only the inner map under the chosen job key contributes labels; every other
                    // key is skipped.
                    if(map.getKey().equals(jobCategoryCdKey)){
                        for (Map.Entry<String, String> e : map.getValue().entrySet()
                        ) {
                            industryList.add(e.getValue());
                        }
                    }
                }
                for (String industry: industryList
                ) {
                    adapter.add(industry);
                }
                industrySpinner.setAdapter(adapter);
                break;
            case MANAGEMENT_DIVISION_INPUT:
                adapter.add(getString(R.string.kp_no_komari_card_select_attention));
                managementDivisionList = new ArrayList<>();
                for (Map.Entry<String,Map<String, String>> map: management_kbn.entrySet()
                ) {
                    if(map.getKey().equals(businessCategoryCdKey)){
                        for (Map.Entry<String, String> e : map.getValue().entrySet()
                        ) {
                            managementDivisionList.add(e.getValue());
                        }
                    }
                }
                for (String management: managementDivisionList
                ) {
                    adapter.add(management);
                }
                managementDivisionSpinner.setAdapter(adapter);
                break;
            case MANAGEMENT_PRODUCE_INPUT:
                adapter.add(getString(R.string.kp_no_komari_card_select_attention));
                managementProduceList = new ArrayList<>();
                for (Map.Entry<String,Map<String, String>> map: nosakumotuCd.entrySet()
                ) {
                    // Produce options come from the entry under the industry key, the same key the
                    // division level uses.
                    if(map.getKey().equals(businessCategoryCdKey)){
                        for (Map.Entry<String, String> e : map.getValue().entrySet()
                        ) {
                            managementProduceList.add(e.getValue());
                        }
                    }
                }
                for (String managementProduce: managementProduceList
                ) {
                    adapter.add(managementProduce);
                }
                managementProduceSpinner.setAdapter(adapter);
                break;
            // Both scale tables are searched for the produce key. If both have it, their labels
            // are listed together and the row label takes the dairy wording, because that loop
            // runs last.
            case MANAGEMENT_PLANTING_SCALE:
                adapter.add(getString(R.string.kp_no_komari_card_select_attention));
                managementPlantingScaleList = new ArrayList<>();
                for (Map.Entry<String,Map<String, String>> map: nogyoKiboCd.entrySet()
                ) {
                    if(map.getKey().equals(nosakumotuCdKey)){
                        nogyoKiboTextView.setText("農業規模");
                        for (Map.Entry<String, String> e : map.getValue().entrySet()
                        ) {
                            managementPlantingScaleList.add(e.getValue());
                        }
                    }
                }
                for (Map.Entry<String,Map<String, String>> map: rakunoKiboCd.entrySet()
                ) {
                    if(map.getKey().equals(nosakumotuCdKey)){
                        nogyoKiboTextView.setText("酪農規模");
                        for (Map.Entry<String, String> e : map.getValue().entrySet()
                        ) {
                            managementPlantingScaleList.add(e.getValue());
                        }
                    }
                }
                for (String managementPlanting: managementPlantingScaleList
                ) {
                    adapter.add(managementPlanting);
                }
                managementPlantingScaleSpinner.setAdapter(adapter);
                break;

        }
    }

    /**
     * Called after a choice at one level has been resolved to a key that has children. It shows
     * the rows down to the next level and rebuilds the adapters of every lower level, whose parent
     * keys may have changed. Lower rows stay hidden until their own parent is chosen.
     */
    public void setupJobInputFlow(JobInputStateEnum inputEnum){
        switch (inputEnum){
            case JOB_INPUT:
                jobLinear.setVisibility(View.VISIBLE);
                industryLinear.setVisibility(View.VISIBLE);
                managementDivisionLinear.setVisibility(View.GONE);
                managementProduceLinear.setVisibility(View.GONE);
                managementPlantingScaleLinear.setVisibility(View.GONE);

                setSpinerAdapter(JobInputStateEnum.INDUSTRY_INPUT);
                setSpinerAdapter(JobInputStateEnum.MANAGEMENT_DIVISION_INPUT);
                setSpinerAdapter(JobInputStateEnum.MANAGEMENT_PRODUCE_INPUT);
                setSpinerAdapter(JobInputStateEnum.MANAGEMENT_PLANTING_SCALE);


                break;
            case INDUSTRY_INPUT:
                jobLinear.setVisibility(View.VISIBLE);
                industryLinear.setVisibility(View.VISIBLE);
                managementDivisionLinear.setVisibility(View.VISIBLE);
                managementProduceLinear.setVisibility(View.GONE);
                managementPlantingScaleLinear.setVisibility(View.GONE);

                setSpinerAdapter(JobInputStateEnum.MANAGEMENT_DIVISION_INPUT);
                setSpinerAdapter(JobInputStateEnum.MANAGEMENT_PRODUCE_INPUT);
                setSpinerAdapter(JobInputStateEnum.MANAGEMENT_PLANTING_SCALE);
                break;
            case MANAGEMENT_DIVISION_INPUT:
                jobLinear.setVisibility(View.VISIBLE);
                industryLinear.setVisibility(View.VISIBLE);
                managementDivisionLinear.setVisibility(View.VISIBLE);
                managementProduceLinear.setVisibility(View.VISIBLE);
                managementPlantingScaleLinear.setVisibility(View.GONE);

                setSpinerAdapter(JobInputStateEnum.MANAGEMENT_PRODUCE_INPUT);
                setSpinerAdapter(JobInputStateEnum.MANAGEMENT_PLANTING_SCALE);
                break;
            case MANAGEMENT_PRODUCE_INPUT:
                jobLinear.setVisibility(View.VISIBLE);
                industryLinear.setVisibility(View.VISIBLE);
                managementDivisionLinear.setVisibility(View.VISIBLE);
                managementProduceLinear.setVisibility(View.VISIBLE);
                managementPlantingScaleLinear.setVisibility(View.VISIBLE);

                // After a produce choice only the scale adapter depends on the new key.
                setSpinerAdapter(JobInputStateEnum.MANAGEMENT_PLANTING_SCALE);
                break;
            case MANAGEMENT_PLANTING_SCALE:
                jobLinear.setVisibility(View.VISIBLE);
                industryLinear.setVisibility(View.VISIBLE);
                managementDivisionLinear.setVisibility(View.VISIBLE);
                managementProduceLinear.setVisibility(View.VISIBLE);
                managementPlantingScaleLinear.setVisibility(View.VISIBLE);

                // A scale choice has no level below it, so no adapter is rebuilt.
                break;
        }
    }

    /**
     * Hides every row below the given level and clears the keys and labels of those levels. The
     * given level's own key and label are not touched; the placeholder branches of the listener
     * clear them where needed.
     */
    private void nextSpinnerReset(JobInputStateEnum inputEnum){
        switch (inputEnum){
            case JOB_INPUT:
                jobLinear.setVisibility(View.VISIBLE);
                industryLinear.setVisibility(View.GONE);
                managementDivisionLinear.setVisibility(View.GONE);
                managementProduceLinear.setVisibility(View.GONE);
                managementPlantingScaleLinear.setVisibility(View.GONE);

                // Clearing labels as well as keys matters: the listeners' reselection check and
                // the restore branch in onCreateView both test the labels.
                businessCategoryCdKey = null;
                managementKbnKey = null;
                nosakumotuCdKey = null;
                nogyokiboCdKey = null;
                rakunoKiboCdKey = null;
                businessCategoryCdValue = null;
                managementKbnValue = null;
                nosakumotuCdValue = null;
                nogyokiboCdValue = null;
                rakunoKiboCdValue = null;
                break;
            case INDUSTRY_INPUT:
                jobLinear.setVisibility(View.VISIBLE);
                industryLinear.setVisibility(View.VISIBLE);
                managementDivisionLinear.setVisibility(View.GONE);
                managementProduceLinear.setVisibility(View.GONE);
                managementPlantingScaleLinear.setVisibility(View.GONE);

                managementKbnKey = null;
                nosakumotuCdKey = null;
                nogyokiboCdKey = null;
                rakunoKiboCdKey = null;
                managementKbnValue = null;
                nosakumotuCdValue = null;
                nogyokiboCdValue = null;
                rakunoKiboCdValue = null;
                break;
            case MANAGEMENT_DIVISION_INPUT:
                jobLinear.setVisibility(View.VISIBLE);
                industryLinear.setVisibility(View.VISIBLE);
                managementDivisionLinear.setVisibility(View.VISIBLE);
                managementProduceLinear.setVisibility(View.GONE);
                managementPlantingScaleLinear.setVisibility(View.GONE);

                nosakumotuCdKey = null;
                nogyokiboCdKey = null;
                rakunoKiboCdKey = null;
                nosakumotuCdValue = null;
                nogyokiboCdValue = null;
                rakunoKiboCdValue = null;
                break;
            case MANAGEMENT_PRODUCE_INPUT:
                jobLinear.setVisibility(View.VISIBLE);
                industryLinear.setVisibility(View.VISIBLE);
                managementDivisionLinear.setVisibility(View.VISIBLE);
                managementProduceLinear.setVisibility(View.VISIBLE);
                managementPlantingScaleLinear.setVisibility(View.GONE);

                nogyokiboCdKey = null;
                rakunoKiboCdKey = null;
                nogyokiboCdValue = null;
                rakunoKiboCdValue = null;
                break;
            case MANAGEMENT_PLANTING_SCALE:
                jobLinear.setVisibility(View.VISIBLE);
                industryLinear.setVisibility(View.VISIBLE);
                managementDivisionLinear.setVisibility(View.VISIBLE);
                managementProduceLinear.setVisibility(View.VISIBLE);
                managementPlantingScaleLinear.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Returns true when selectedKey is a top-level key of targetMap, meaning the next level has an
     * inner map for it, even an empty one. It is a linear scan that also logs each key it passes.
     */
    private boolean nextSpinnerEnabled(String selectedKey, Map<String,Map<String,String>> targetMap){
        for(Map.Entry<String,Map<String,String>> selected: targetMap.entrySet()
        ) {
            Log.d("JOB_METHOD", selected.getKey());

            if(selectedKey.equals(selected.getKey())){
                return true;
            }
        }
        return false;
    }

    /**
     * The select helpers show the level's row and move its spinner to the restored position.
     * Positions count the placeholder, as computed in setUpJobSpinner.
     */
    public void jobSpinnerSelect(int index, String key, String value){
        jobSpinner.setSelection(index);
    }

    public void businessSpinnerSelect(int index, String key, String value){
        industryLinear.setVisibility(View.VISIBLE);
        industrySpinner.setSelection(index);
    }

    public void divisionSpinnerSelect(int index, String key, String value){
        managementDivisionLinear.setVisibility(View.VISIBLE);
        managementDivisionSpinner.setSelection(index);
    }

    public void produceSpinnerSelect(int index, String key, String value){
        managementProduceLinear.setVisibility(View.VISIBLE);
        managementProduceSpinner.setSelection(index);
    }

    /**
     * The row label follows the kind of scale being restored, not the table the adapter was built
     * from.
     */
    public void plantingScaleSpinnerSelect(int index, boolean _isNogyoKibo, String key, String value){
        managementPlantingScaleLinear.setVisibility(View.VISIBLE);
        managementPlantingScaleSpinner.setSelection(index);
        if(_isNogyoKibo){
            nogyoKiboTextView.setText("農業規模");
        }else{
            nogyoKiboTextView.setText("酪農規模");
        }
    }

    /**
     * Checks the form, copies every value into a new registration model, stores it in the shared
     * view model and navigates. Any failed check shows the same generic validation dialog and
     * keeps the user on this screen.
     */
    public void doneButtonTapped(){
        // This is set before any check, so even a failed attempt switches the listeners to the
        // same-position guard and makes a recreated view restore from the kept fields.
        isFirstShow = false;
        // The length limits here must match those in afterTextChanged, or a field accepted while
        // typing could be rejected on completion.
        String lastNameErrorString = ValidationManager.validationNameInput(inputLastNameEditText.getText().toString(), 10);
        String firstNameErrorString = ValidationManager.validationNameInput(inputFirstNameEditText.getText().toString(), 10);
        String lastNameKanaErrorString = ValidationManager.validationNameKanaInput(inputLastNameKanaEditText.getText().toString(),20);
        String firstNameKanaErrorString = ValidationManager.validationNameKanaInput(inputFirstNameKanaEditText.getText().toString(), 20);
        String postalCodeErrorString = ValidationManager.validationPostalCode(inputPostalCodeEditText.getText().toString());
        String addressErrorString = ValidationManager.validationAddressInput(inputAddressEditText.getText().toString(), 70);
        String addressKanaErrorString = ValidationManager.validationAddressKanaInput(inputAddressKanaEditText.getText().toString(), 90);
        String houseNumErrorString = ValidationManager.validationStreetAddressInput(inputHouseNumEditText.getText().toString(), 40);
        String buildingNameErrorString = ValidationManager.validationOptionAddressInput(inputBuildingNameEditText.getText().toString(), 30);

        if(lastNameErrorString != null || firstNameErrorString != null || lastNameKanaErrorString != null || firstNameKanaErrorString != null || postalCodeErrorString != null || addressErrorString != null || addressKanaErrorString != null || houseNumErrorString != null || buildingNameErrorString != null){
            AppUtility.showDialog(getActivity(), R.string.no_alrinor_card_validation, 0, R.string.dialog_close_btn, null, null);
            return;
        }

        // Position 0 is the placeholder entry of the gender spinner.
        if(genderSpinner.getSelectedItemPosition() == 0){
            AppUtility.showDialog(getActivity(), R.string.no_alrinor_card_validation, 0, R.string.dialog_close_btn, null, null);
            return;
        }

        // Every visible job spinner must have a selection
        if(jobCategoryCdKey == null || industryLinear.getVisibility() == View.VISIBLE && businessCategoryCdKey == null || managementDivisionLinear.getVisibility() == View.VISIBLE && managementKbnKey == null || managementProduceLinear.getVisibility() == View.VISIBLE && nosakumotuCdKey == null || managementPlantingScaleLinear.getVisibility() == View.VISIBLE && (nogyokiboCdKey == null && rakunoKiboCdKey == null)){
            // Only logs which scale kind, if any, is held; the dialog follows regardless.
            if(nogyokiboCdKey != null){
                Log.d("NOGYOKIBO_CD_KEY", nogyokiboCdKey);
            }
            if(rakunoKiboCdKey != null){
                Log.d("RAKUNOKIBO_CD_KEY", rakunoKiboCdKey);
            }
            AppUtility.showDialog(getActivity(), R.string.no_alrinor_card_validation, 0, R.string.dialog_close_btn, null, null);
            return;
        }

        KokkopayRegistModel kokkopayRegistModel = new KokkopayRegistModel();
        kokkopayRegistModel.setLastName(inputLastNameEditText.getText().toString());
        kokkopayRegistModel.setFirstName(inputFirstNameEditText.getText().toString());
        kokkopayRegistModel.setLastNameKana(inputLastNameKanaEditText.getText().toString());
        kokkopayRegistModel.setFirstNameKana(inputFirstNameKanaEditText.getText().toString());
        kokkopayRegistModel.setPostalCode(inputPostalCodeEditText.getText().toString());
        kokkopayRegistModel.setAddress(inputAddressEditText.getText().toString());
        kokkopayRegistModel.setAddressKana(inputAddressKanaEditText.getText().toString());

        // ICU's Halfwidth-Fullwidth transform turns half-width characters into their full-width
        // forms. Only the house number and building name are converted; the other fields are
        // stored as typed.
        Transliterator halfToFullTransliterator = Transliterator.getInstance("Halfwidth-Fullwidth");
        kokkopayRegistModel.setHouseNum(halfToFullTransliterator.transliterate(inputHouseNumEditText.getText().toString()));
        kokkopayRegistModel.setBuildingName(halfToFullTransliterator.transliterate(inputBuildingNameEditText.getText().toString()));

        // Year, month and day come straight from the spinners, so an impossible day such as 31 for
        // a 30-day month is passed on unchanged.
        kokkopayRegistModel.setYear((String)yearSpinner.getSelectedItem());
        kokkopayRegistModel.setMonth((String)monthSpinner.getSelectedItem());
        kokkopayRegistModel.setDay((String)daySpinner.getSelectedItem());
        // The spinner position doubles as the gender code, giving "1" or "2" after the placeholder
        // check above.
        Integer genderInteger = genderSpinner.getSelectedItemPosition();
        kokkopayRegistModel.setGender(genderInteger.toString());
        Log.d("GET_GENDER", genderInteger.toString());
        kokkopayRegistModel.setTempCustomerNo(null);
        kokkopayRegistModel.setRegistKbn("1");

        kokkopayRegistModel.setJob(jobCategoryCdKey);
        kokkopayRegistModel.setIndustry(businessCategoryCdKey);
        kokkopayRegistModel.setManagementDivision(managementKbnKey);
        kokkopayRegistModel.setManagementProduce(nosakumotuCdKey);
        // Only the scale kind that holds a key is set, so the model's other scale setter is left
        // uncalled.
        if(nogyokiboCdKey != null){
            kokkopayRegistModel.setNogyoKibo(nogyokiboCdKey);
        }
        if(rakunoKiboCdKey != null){
            kokkopayRegistModel.setRakunoKibo(rakunoKiboCdKey);
        }

        kokkopayRegistModel.setJobValue(jobcategoryCdValue);
        kokkopayRegistModel.setIndustryValue(businessCategoryCdValue);
        kokkopayRegistModel.setManagementDivisionValue(managementKbnValue);
        kokkopayRegistModel.setManagementProduceValue(nosakumotuCdValue);
        if(nogyokiboCdValue != null){
            kokkopayRegistModel.setNogyoKiboValue(nogyokiboCdValue);
        }
        if(rakunoKiboCdValue != null){
            kokkopayRegistModel.setRakunoKiboValue(rakunoKiboCdValue);
        }

        // The model is stored before navigating, so any fragment of this activity can read it from
        // the shared view model once the next destination opens.
        kokkopayRegisterViewModel.setKokkopayRegistModel(kokkopayRegistModel);

        // The destination differs by flow: one action for the top-banner flow and another for the
        // other flow.
        if(isTopbanner()){
            NavHostFragment.findNavController(KPNoAlrinorCardInputInfoFragment.this)
                    .navigate(R.id.no_alrinor_card_input_to_reference);
        }else{
            NavHostFragment.findNavController(KPNoAlrinorCardInputInfoFragment.this)
                    .navigate(R.id.input_info_to_reference_info);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Finds the changed field by identity of its Editable and runs that field's validator with the
     * same limits as doneButtonTapped. An error is set only when the validator returns a message;
     * a valid value does not call setError.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if(s == inputLastNameEditText.getEditableText()){
            String errorString = ValidationManager.validationNameInput(s.toString(), 10);
            if(errorString != null){
                inputLastNameEditText.setError(errorString);
            }
        }
        else if(s == inputFirstNameEditText.getEditableText()){
            String errorString = ValidationManager.validationNameInput(s.toString(), 10);
            if(errorString != null){
                inputFirstNameEditText.setError(errorString);
            }
        }else if(s == inputLastNameKanaEditText.getEditableText()){
            String errorString = ValidationManager.validationNameKanaInput(s.toString(), 20);
            if(errorString != null){
                inputLastNameKanaEditText.setError(errorString);
            }
        }else if(s == inputFirstNameKanaEditText.getEditableText()){
            String errorString = ValidationManager.validationNameKanaInput(s.toString(), 20);
            if(errorString != null){
                inputFirstNameKanaEditText.setError(errorString);
            }
        }else if(s == inputPostalCodeEditText.getEditableText()){
            String errorString = ValidationManager.validationPostalCode(s.toString());
            if(errorString != null){
                inputPostalCodeEditText.setError(errorString);
            }
        }else if(s == inputAddressEditText.getEditableText()){
            String errorString = ValidationManager.validationAddressInput(s.toString(), 70);
            if(errorString != null){
                inputAddressEditText.setError(errorString);
            }
        }else if(s == inputAddressKanaEditText.getEditableText()){
            String errorString = ValidationManager.validationAddressKanaInput(s.toString(), 90);
            if(errorString != null){
                inputAddressKanaEditText.setError(errorString);
            }
        }else if(s == inputHouseNumEditText.getEditableText()){
            String errorString = ValidationManager.validationStreetAddressInput(s.toString(), 40);
            if(errorString != null){
                inputHouseNumEditText.setError(errorString);
            }
        }else if(s == inputBuildingNameEditText.getEditableText()){
            String errorString = ValidationManager.validationOptionAddressInput(s.toString(), 30);
            if(errorString != null){
                inputBuildingNameEditText.setError(errorString);
            }
        }
    }

    /**
     * Returns the inner map filed under selectedKey, or null when the table has no such key.
     * Callers skip the whole level and everything below it on null.
     */
    private Map<String,String> getMapFromNestMap(String selectedKey, Map<String,Map<String,String>> targetMap){
        for(Map.Entry<String,Map<String,String>> selected: targetMap.entrySet()
        ) {
            Log.d("JOB_METHOD", selected.getKey());

            if(selectedKey.equals(selected.getKey())){
                return selected.getValue();
            }
        }
        return null;
    }


    /**
     * Rebuilds the job spinners so they show a set of chosen keys. The keys come from the
     * reference reply on first show and from the kept fields afterwards. Each level is built only
     * while the level above resolved, and each position is computed as index in the label list
     * plus one. The keys and labels are then written back, and the spinners are moved to those
     * positions with the loading flags set, so the resulting callbacks do not reset lower levels.
     */
    public void setUpJobSpinner(){
        if(isFirstShow){
            job = data.getJob_category_cd();
            business = data.getBusiness_category_cd();
            management = data.getManagement_kbn();
            nosakumotu = data.getNosakumotu_cd();
            nogyokibo = data.getNogyo_kibo_cd();
            rakunokibo = data.getRakuno_kibo_cd();
        }else{
            job = jobCategoryCdKey;
            business = businessCategoryCdKey;
            management = managementKbnKey;
            nosakumotu = nosakumotuCdKey;
            nogyokibo = nogyokiboCdKey;
            rakunokibo = rakunoKiboCdKey;
        }


        // All positions start at 0, the placeholder, so any level that is not restored shows the
        // placeholder.
        jobIndex = 0;
        businessIndex = 0;
        divisionIndex = 0;
        nosakumotuIndex = 0;
        nogyokiboIndex = 0;
        rakunokiboIndex = 0;

        // Flags are raised only for levels with a key to restore, since only those spinners will
        // be moved.
        isLoadingJob = true;
        if(business != null){
            isLoadingBusiness = true;
        }
        if(management != null){
            isLoadingNosakumotu = true;
        }
        if(nosakumotu != null){
            isLoadingNosakumotu = true;
        }
        if(rakunokibo != null || nogyokibo != null){
            isLoadingScale = true;
        }

        String businessValue = null;
        String divisionValue = null;
        String nosakumotuValue = null;
        String nogyokiboValue = null;
        String rakunokiboValue = null;

        // A job key missing from the table gives a null label, so indexOf returns -1 and the
        // position becomes 0.
        String jobValue = jobCategoryCd.get(job);
        this.jobCategoryCdKey = job;
        List<String> jobList = new ArrayList<>();
        for (Map.Entry<String,String> selected: jobCategoryCd.entrySet()
        ) {
            jobList.add(selected.getValue());
        }
        ArrayAdapter<String> adapterJob = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
        adapterJob.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterJob.add("選択してください");
        for (String j: jobList
        ) {
            adapterJob.add(j);
        }
        jobSpinner.setAdapter(adapterJob);

        // +1 for the leading "please select" entry
        jobIndex = jobList.indexOf(jobValue) + 1;

        if(business != null){

            businessCategoryCdKey = business;
            // Industries are looked up under the job key being restored.
            Map<String,String> businessCategoryCdMap = getMapFromNestMap(job, businessCategoryCd);

            if(businessCategoryCdMap != null){
                businessValue = businessCategoryCdMap.get(business);
                List<String> businessCategoryCdList = new ArrayList<>();

                for (Map.Entry<String,String> selected: businessCategoryCdMap.entrySet()
                ) {
                    businessCategoryCdList.add(selected.getValue());
                }

                ArrayAdapter<String> adapterBusiness = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
                adapterBusiness.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                adapterBusiness.add("選択してください");
                for (String bu: businessCategoryCdList
                ) {
                    adapterBusiness.add(bu);
                }
                industrySpinner.setAdapter(adapterBusiness);

                // For example, industry labels A, B and C with C restored give indexOf 2 and
                // position 3. A label not in the list gives -1 + 1 = 0, the placeholder.
                businessIndex = businessCategoryCdList.indexOf(businessValue) + 1;

                if(management != null){
                    // Divisions are filed under the industry key.
                    Map<String,String> managementKbnMap = getMapFromNestMap(business, management_kbn);
                    if(managementKbnMap != null){
                        divisionValue = managementKbnMap.get(management);

                        List<String> managementKbnList = new ArrayList<>();
                        for (Map.Entry<String,String> selected: managementKbnMap.entrySet()
                        ) {
                            managementKbnList.add(selected.getValue());
                            Log.d("DILIST", selected.getValue());
                        }
                        ArrayAdapter<String> adapterDivision = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
                        adapterDivision.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        adapterDivision.add("選択してください");
                        for (String m: managementKbnList
                        ) {
                            adapterDivision.add(m);
                        }
                        managementDivisionSpinner.setAdapter(adapterDivision);

                        divisionIndex = managementKbnList.indexOf(divisionValue) + 1;

                        if(nosakumotu != null){
                            // Produce is filed under the industry key, not under the division key.
                            Map<String,String> nosakumotuMap = getMapFromNestMap(business, nosakumotuCd);

                            if(nosakumotuMap != null){
                                nosakumotuValue = nosakumotuMap.get(nosakumotu);

                                List<String> nosakumotuList = new ArrayList<>();
                                for (Map.Entry<String,String> selected: nosakumotuMap.entrySet()
                                ) {
                                    nosakumotuList.add(selected.getValue());
                                }
                                ArrayAdapter<String> adapterNosakumotu = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
                                adapterNosakumotu.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                adapterNosakumotu.add("選択してください");
                                for (String n: nosakumotuList
                                ) {
                                    adapterNosakumotu.add(n);
                                }
                                managementProduceSpinner.setAdapter(adapterNosakumotu);

                                nosakumotuIndex = nosakumotuList.indexOf(nosakumotuValue) + 1;

                                if(nogyokibo != null){
                                    // The farming-scale table is keyed by the produce code being
                                    // restored.
                                    Map<String,String> nogyokiboMap = getMapFromNestMap(nosakumotu, nogyoKiboCd);

                                    if(nogyokiboMap != null){
                                        nogyokiboValue = nogyokiboMap.get(nogyokibo);

                                        List<String> nogyokiboList = new ArrayList<>();
                                        for (Map.Entry<String,String> selected: nogyokiboMap.entrySet()
                                        ) {
                                            nogyokiboList.add(selected.getValue());
                                        }
                                        ArrayAdapter<String> adapterNogyokibo = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
                                        adapterNogyokibo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        adapterNogyokibo.add("選択してください");
                                        for (String n: nogyokiboList
                                        ) {
                                            adapterNogyokibo.add(n);
                                        }
                                        managementPlantingScaleSpinner.setAdapter(adapterNogyokibo);

                                        nogyokiboIndex = nogyokiboList.indexOf(nogyokiboValue) + 1;
                                    }
                                }

                                // The dairy adapter is set after the farming one, so if both scale
                                // keys are present the spinner ends up listing the dairy table.
                                if(rakunokibo != null){
                                    Map<String,String> rakunokiboMap = getMapFromNestMap(nosakumotu, rakunoKiboCd);

                                    if(rakunokiboMap != null){
                                        rakunokiboValue = rakunokiboMap.get(rakunokibo);

                                        List<String> rakunokiboList = new ArrayList<>();
                                        for (Map.Entry<String,String> selected: rakunokiboMap.entrySet()
                                        ) {
                                            rakunokiboList.add(selected.getValue());
                                        }
                                        ArrayAdapter<String> adapterNogyokibo = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
                                        adapterNogyokibo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        adapterNogyokibo.add("選択してください");
                                        for (String n: rakunokiboList
                                        ) {
                                            adapterNogyokibo.add(n);
                                        }
                                        managementPlantingScaleSpinner.setAdapter(adapterNogyokibo);

                                        rakunokiboIndex = rakunokiboList.indexOf(rakunokiboValue) + 1;
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }

        // The restored keys and labels are written back only for levels whose source key is
        // non-null. Any other level keeps the key and label it already held.
        isLoadingJob = true;
        this.jobCategoryCdKey = job;
        this.jobcategoryCdValue = jobValue;
        if(this.business != null){
            this.businessCategoryCdKey = business;
            this.businessCategoryCdValue = businessValue;

            isLoadingBusiness = true;
        }
        if(this.management != null){
            this.managementKbnKey = management;
            this.managementKbnValue = divisionValue;

            isLoadingNosakumotu = true;
        }
        if(this.nosakumotu != null){
            this.nosakumotuCdKey = nosakumotu;
            this.nosakumotuCdValue = nosakumotuValue;

            isLoadingNosakumotu = true;
        }
        // If both scale kinds are present, only the dairy one is kept as the current choice.
        if(this.rakunokibo != null || this.nogyokibo != null){
            if(this.rakunokibo != null){
                this.rakunoKiboCdKey = rakunokibo;
                this.rakunoKiboCdValue = rakunokiboValue;
            }else{
                this.nogyokiboCdKey = nogyokibo;
                this.nogyokiboCdValue = nogyokiboValue;
            }
            isLoadingScale = true;
        }

        Log.d("JOBINDEX", Integer.toString(jobIndex));
        Log.d("BIZINDEX", Integer.toString(businessIndex));
        Log.d("DIVIINDEX", Integer.toString(divisionIndex));
        Log.d("NOSAINDEX", Integer.toString(nosakumotuIndex));
        Log.d("NOGYOINDEX", Integer.toString(nogyokiboIndex));
        Log.d("RAKUNOINDEX", Integer.toString(rakunokiboIndex));


        // Selections are applied from the top level down, after all adapters are in place.
        if(this.job != null){
            jobSpinnerSelect(jobIndex, job, jobValue);
        }

        if(this.business != null){
            businessSpinnerSelect(businessIndex, business, businessValue);
        }

        if(this.management != null){
            divisionSpinnerSelect(divisionIndex, management, divisionValue);
        }

        if(this.nosakumotu != null){
            produceSpinnerSelect(nosakumotuIndex, nosakumotu, nosakumotuValue);
        }

        if(this.nogyokibo != null){
            plantingScaleSpinnerSelect(nogyokiboIndex, true, nogyokibo, nogyokiboValue);
        }

        if(this.rakunokibo != null){
            plantingScaleSpinnerSelect(rakunokiboIndex, false, rakunokibo, rakunokiboValue);
        }
    }

    @Override
    public void kokkopayCustomerUpdateSuccess(KokkopayCustomerUpdate data) {
        setProgressInvisible();
        // "000" is the only result code treated as success; any other code shows the error dialog
        // and leaves the job spinners without the customer's choices, but still choosable.
        if(!data.getResult_cd().equals("000")){
            Log.d("REFERENCE_STATUS", data.getStatus());
            String errorString = "STATUS:" + data.getStatus() + "\nCD:" + data.getResult_cd() + "\nMSG:" + data.getResult_msg();
            AppUtility.showKokkopayErrorDialog(this, KokkopayApiEnum.UPDATE, data.getResult_cd(), errorString);
            setupSpinnerAction();
            return;
        }else{
            // setText on each field runs afterTextChanged, so prefilled values are validated and
            // flagged like typed ones.
            this.data = data.getKokkopayCustomerUpdateData();

            inputLastNameEditText.setText(this.data.getLast_name());
            inputFirstNameEditText.setText(this.data.getFirst_name());
            inputLastNameKanaEditText.setText(this.data.getLast_name_kana());
            inputFirstNameKanaEditText.setText(this.data.getFirst_name_kana());
            inputPostalCodeEditText.setText(this.data.getZip_cd());
            inputAddressEditText.setText(this.data.getAddress1());
            inputAddressKanaEditText.setText(this.data.getAddress1_kana());
            inputHouseNumEditText.setText(this.data.getAddress2());
            inputBuildingNameEditText.setText(this.data.getAddress3());

            String birthDay = this.data.getBirthday();

            // Birthday is formatted as yyyyMMdd
            if(birthDay != null){
                // The year, month and day parts are cut by fixed offsets, which assumes at least
                // eight characters.
                String birthYearString = birthDay.substring(0, 4);
                String birthMonthString = birthDay.substring(4,6);
                String birthDayString = birthDay.substring(6,8);

                Log.d("BIRTH_YEAR", birthYearString);

                // A part not found in its list gives -1, which is passed to setSelection
                // unchanged.
                int yearIndex = yearList.indexOf(birthYearString);
                int monthIndex = monthList.indexOf(birthMonthString);
                int dayIndex = dayList.indexOf(birthDayString);

                yearSpinner.setSelection(yearIndex);
                monthSpinner.setSelection(monthIndex);
                daySpinner.setSelection(dayIndex);
            }

            String sex = this.data.getSex();
            if(sex != null){
                Log.d("GENDER", sex);
                // Codes "1" and "2" select the matching gender positions. Any other code leaves
                // the placeholder selected, which doneButtonTapped will reject.
                switch (sex){
                    case "1":
                        genderSpinner.setSelection(1);
                        break;
                    case "2":
                        genderSpinner.setSelection(2);
                        break;
                    default:
                        break;
                }
            }
        }

        // The job spinners are restored before the listeners are attached, so restoring cannot
        // fire the cascade logic except through the loading-flag checks.
        setUpJobSpinner();
        setupSpinnerAction();
    }

    /**
     * The text fields stay empty and the job spinners keep the empty-key adapters built from the
     * job table.
     */
    @Override
    public void kokkopayCustomerUpdateFailed(KokkopayError data) {

        setProgressInvisible();
        String errorString = "STATUS:" + data.getStatus() + "\nCD:" + data.getResult_cd() + "\nMSG:" + data.getResult_msg();
        AppUtility.showKokkopayErrorDialog(this,KokkopayApiEnum.UPDATE, data.getResult_cd(), errorString);
        Log.d("REFERENCE_STATUS", data.getStatus());
        // The job spinners built before the reference still take choices.
        setupSpinnerAction();
    }

    /**
     * Fills the address fields from a postal-code reply. A null result list shows a "no matching
     * address" dialog. Otherwise only the first result is used, and its three address parts are
     * joined with no separator. The kana parts are NFKC-normalized, which among other things turns
     * half-width katakana into full-width.
     */
    @Override
    public void searchFromZipSuccess(SearchFromZip data) {
        setProgressInvisible();
        if(data.getResults() == null){
            AppUtility.showKokkopayDialog(this, "", "該当する住所がありませんでした。", "", "", "閉じる");
            return;
        }else{
            SearchFromZip.SearchFromZipResults results = data.getResults()[0];

            String address1 = results.getAddress1();
            String address2 = results.getAddress2();
            String address3 = results.getAddress3();

            String kana1 = Normalizer.normalize(results.getKana1(), Normalizer.Form.NFKC);
            String kana2 = Normalizer.normalize(results.getKana2(), Normalizer.Form.NFKC);
            String kana3 = Normalizer.normalize(results.getKana3(), Normalizer.Form.NFKC);

            // Overwriting the fields runs their validators through afterTextChanged.
            inputAddressEditText.setText(address1 + address2 + address3);

            inputAddressKanaEditText.setText(kana1 + kana2 + kana3);

        }
    }

    /**
     * The address fields are left as they were; only a failure dialog is shown.
     */
    @Override
    public void searchFromZipFailed(SearchFromZip data) {
        setProgressInvisible();
        AppUtility.showKokkopayDialog(this, "", "住所の取得に失敗しました。", "", "", "閉じる");

    }

    /**
     * Stores the six code tables from a "000" reply and fills the job spinners. Any other result
     * code shows an error dialog and keeps the earlier tables, if any. Outside the top-banner flow
     * it then requests the customer reference, whose reply restores the choices and attaches the
     * listeners. In the top-banner flow the listeners are attached at once.
     */
    @Override
    public void kokkopayJobinfoSuccess(KokkopayJobinfo res) {
        setProgressInvisible();
        if(!res.getResult_cd().equals("000")){
            String errorString = "STATUS:" + res.getStatus() + "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();
            AppUtility.showKokkopayErrorDialog(this, KokkopayApiEnum.JOBINFO, res.getResult_cd(), errorString);
            return;
        }
        Log.d("status", res.getStatus());
        Log.d("result_cd", res.getResult_cd());
        Log.d("result_msg", res.getResult_msg());

        Log.d("KOKKOPAY_JOBINFO_SUCCESS", res.getJobinfoData().getJob_info_ver());
        // The tables are replaced wholesale, and any key kept from before is looked up in the new
        // tables.
        jobCategoryCd = res.getJobinfoData().getJob_category_cd();
        for (Map.Entry<String,String> e : jobCategoryCd.entrySet()
        ) {
            Log.d("KOKKOPAY_JOBINFO_SUCCESS", e.getKey() + ":" + e.getValue());
        }

        businessCategoryCd = res.getJobinfoData().getBusiness_category_cd();

        for (Map.Entry<String,Map<String, String>> map: businessCategoryCd.entrySet()
             ) {
            Log.d("KOKKOPAY_JOBINFO_SUCCESS", map.getKey() + ":" + map.getValue());

            for (Map.Entry<String, String> entry: map.getValue().entrySet()
                 ) {
                Log.d("KOKKOPAY_JOBINFO_SUCCESS", entry.getKey() + ":" + entry.getValue());
            }
        }

        management_kbn = res.getJobinfoData().getManagement_kbn();

        for (Map.Entry<String,Map<String, String>> map: management_kbn.entrySet()
        ) {
            Log.d("KOKKOPAY_JOBINFO_SUCCESS", map.getKey() + ":" + map.getValue());

            for (Map.Entry<String, String> entry: map.getValue().entrySet()
            ) {
                Log.d("KOKKOPAY_JOBINFO_SUCCESS", entry.getKey() + ":" + entry.getValue());
            }
        }

        nosakumotuCd = res.getJobinfoData().getNosakumotu_cd();

        for (Map.Entry<String,Map<String, String>> map: nosakumotuCd.entrySet()
        ) {
            Log.d("KOKKOPAY_JOBINFO_SUCCESS", map.getKey() + ":" + map.getValue());

            for (Map.Entry<String, String> entry: map.getValue().entrySet()
            ) {
                Log.d("KOKKOPAY_JOBINFO_SUCCESS", entry.getKey() + ":" + entry.getValue());
            }
        }

        nogyoKiboCd = res.getJobinfoData().getNogyo_kibo_cd();

        for (Map.Entry<String,Map<String, String>> map: nogyoKiboCd.entrySet()
        ) {
            Log.d("KOKKOPAY_JOBINFO_SUCCESS", map.getKey() + ":" + map.getValue());

            for (Map.Entry<String, String> entry: map.getValue().entrySet()
            ) {
                Log.d("KOKKOPAY_JOBINFO_SUCCESS", entry.getKey() + ":" + entry.getValue());
            }
        }

        rakunoKiboCd = res.getJobinfoData().getRakuno_kibo_cd();

        for (Map.Entry<String,Map<String, String>> map: rakunoKiboCd.entrySet()
        ) {
            Log.d("KOKKOPAY_JOBINFO_SUCCESS", map.getKey() + ":" + map.getValue());

            for (Map.Entry<String, String> entry: map.getValue().entrySet()
            ) {
                Log.d("KOKKOPAY_JOBINFO_SUCCESS", entry.getKey() + ":" + entry.getValue());
            }
        }

        // Fills every adapter from the new tables before the reference reply can arrive.
        setupJobRegisterFragment();

        if(!isTopbanner()){
            setProgressVisible();
            try {
                // If the request cannot be started, the progress bar is hidden and the listeners
                // are attached so the job spinners still work without restored choices.
                mKokkopayCustomerUpdateRepository.requestKokkopayCustomerReference();
            } catch (Exception e) {
                setProgressInvisible();
                Log.d("KOKKOPAY_REFERENCE_EXCEPTION", e.toString());
                setupSpinnerAction();
            }
        }else{
            setupJobRegisterFragment();
            setupSpinnerAction();
        }

    }

    /**
     * No listeners are attached on this path, so the job spinners stay inert until a later
     * successful job table reply.
     */
    @Override
    public void kokkopayJobinfoFailed(KokkopayError res) {
        setProgressInvisible();
        String errorString = "STATUS:" + res.getStatus() + "\nCD:" + res.getResult_cd() + "\nMSG:" + res.getResult_msg();
        AppUtility.showKokkopayErrorDialog(this, KokkopayApiEnum.JOBINFO,res.getResult_cd(), errorString);

    }

    /**
     * new Handler() binds to the calling thread's looper, so the visibility change runs after the
     * current callback returns rather than inside it. setProgressInvisible works the same way.
     */
    public void setProgressVisible(){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setProgressInvisible(){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
