/*
 * Drives a chain of five dependent spinners (job, industry, management division, produce, planting
 * scale) that fill in a registration form one level at a time. Each spinner's choices come from a
 * code map filtered by the key stored for the spinner above it, and each choice stores its own key
 * and label in fields for the level below to read. One selection listener per spinner looks up the
 * chosen label's key, checks that the next map has children for it, and then either reveals and
 * refills the lower rows through setupJobInputFlow or hides and clears them through
 * nextSpinnerReset. The code maps must be filled before onCreateView runs, because
 * setSpinerAdapter iterates them at once.
 */
package com.alrinor.komeriapl.ui.kokkopay.topbanner;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alrinor.komeriapl.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * 業種登録スピナーの動作処理
 * *このフラグメントでは、登録画面の業種などを設定するスピナーの動作処理を行う。
 */
public class KPJobRegisterFragment extends Fragment {
    /**
     * Flat map from job key to display label; it has no parent key, so every entry is offered in
     * the first spinner.
     */
    Map<String,String> jobCategoryCd;   //業種
    /**
     * Outer key is the selected job key; the inner map goes from industry key to label, e.g.
     * businessCategoryCd.get(jobKey) holds the industry choices for that job.
     */
    Map<String,Map<String,String>> businessCategoryCd; //業態
    /**
     * Outer key is the selected industry (business) key; the inner map holds the division choices.
     */
    Map<String,Map<String,String>> management_kbn; //経営区分
    /**
     * Outer key is the business key, the same parent as management_kbn, not the division key.
     */
    Map<String,Map<String,String>> nosakumotuCd; //農作物名
    /**
     * Outer key is the produce key; if it is found here, the scale spinner lists these entries and
     * is labelled 農業規模.
     */
    Map<String,Map<String,String>> nogyoKiboCd;   //農業規模
    /**
     * Outer key is the produce key; if it is found here, the scale spinner lists these entries and
     * is labelled 酪農規模.
     */
    Map<String,Map<String,String>> rakunoKiboCd;  //酪農規模

    /**
     * Rows wrapping each spinner; their visibility reveals the chain one level at a time.
     */
    LinearLayout jobLinear,industryLinear,managementDivisionLinear,managementProduceLinear,managementPlantingScaleLinear;

    Spinner jobSpinner, industrySpinner, managementDivisionSpinner, managementProduceSpinner, managementPlantingScaleSpinner;

    /**
     * Rebuilt from scratch on each setSpinerAdapter call for that level.
     */
    List<String> jobList;
    List<String> industryList, managementDivisionList, managementProduceList, managementPlantingScaleList;

    /**
     * Label above the scale spinner, switched between the two scale kinds by setSpinerAdapter and
     * plantingScaleSpinnerSelect.
     */
    TextView nogyoKiboTextView;

    //スピナー選択時に保持する項目名
    String jobcategoryCdValue,businessCategoryCdValue,managementKbnValue,nosakumotuCdValue,nogyokiboCdValue,rakunoKiboCdValue;

    //スピナー選択時に保持するキー
    String jobCategoryCdKey,businessCategoryCdKey,managementKbnKey,nosakumotuCdKey,nogyokiboCdKey,rakunoKiboCdKey;

    /**
     * Set when a produce item is chosen; tells the scale listener whether to search nogyoKiboCd
     * (true) or rakunoKiboCd (false).
     */
    boolean isNogyoKibo = true;

    /**
     * One flag per spinner; a Spinner reports its initial selection through onItemSelected, so the
     * first callback each spinner gets is swallowed. The flags are only ever cleared, so later
     * callbacks, including those after an adapter refill, are not skipped.
     */
    boolean isLoadingJob = true;
    boolean isLoadingBusiness = true;
    boolean isLoadingDivision = true;
    boolean isLoadingNosakumotu = true;
    boolean isLoadingScale = true;


    public KPJobRegisterFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment without setting an arguments bundle.
     */
    public static KPJobRegisterFragment newInstance(String param1, String param2) {
        KPJobRegisterFragment fragment = new KPJobRegisterFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_k_p_job_register, container, false);

        //LinearLayoutの設定
        jobLinear = view.findViewById(R.id.input_job_linear);
        industryLinear = view.findViewById(R.id.input_industry_linear);
        managementDivisionLinear = view.findViewById(R.id.input_management_division_linear);
        managementProduceLinear = view.findViewById(R.id.input_management_produce_linear);
        managementPlantingScaleLinear = view.findViewById(R.id.input_management_planting_scale_linear);

        // The views are kept in fields because the listener and adapter methods reach them by
        // field, not through the view.
        jobSpinner = view.findViewById(R.id.input_job);
        industrySpinner = view.findViewById(R.id.input_industry);
        managementDivisionSpinner = view.findViewById(R.id.input_management_division);
        managementProduceSpinner = view.findViewById(R.id.input_management_produce);
        managementPlantingScaleSpinner = view.findViewById(R.id.input_management_planting_scale);

        nogyoKiboTextView = view.findViewById(R.id.nogyo_kibo_text);

        // Order matters: setSpinerAdapter reads these view fields and the code maps, so the views
        // must be found first, and the listeners are attached after the adapters exist.
        setupJobRegisterFragment();
        setupSpinnerAction();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * フラグメントの初期設定
     * スピナーのデータを設定し、初期に表示させる項目以外を非表示にする
     */
    public void setupJobRegisterFragment(){
        //スピナーの項目
        setSpinerAdapter(JobInputStateEnum.JOB_INPUT);
        // At this point every parent key is null, so a lower spinner gets only its first resource
        // item, since a non-null map key never equals null.
        setSpinerAdapter(JobInputStateEnum.INDUSTRY_INPUT);
        setSpinerAdapter(JobInputStateEnum.MANAGEMENT_DIVISION_INPUT);
        setSpinerAdapter(JobInputStateEnum.MANAGEMENT_PRODUCE_INPUT);
        setSpinerAdapter(JobInputStateEnum.MANAGEMENT_PLANTING_SCALE);

        //業種を表示
        jobLinear.setVisibility(View.VISIBLE);
        // Only the job row starts visible; lower rows appear as valid choices are made.
        industryLinear.setVisibility(View.GONE);
        managementDivisionLinear.setVisibility(View.GONE);
        managementProduceLinear.setVisibility(View.GONE);
        managementPlantingScaleLinear.setVisibility(View.GONE);
    }

    /**
     * スピナーによる項目の参照動作
     * *各スピナーが選択されたときの動作をセットアップする
     * 後ろのスピナーの項目は、前のスピナーの値に依存する
     * Value 表示部分に表示される子に関連する項目
     * Key Mapのキーによって、次のスピナーのデータを取得するためのもの
     */
    public void setupSpinnerAction(){
        //スピナーの設定
        setupSpinnerSelectedMethod(jobSpinner,JobInputStateEnum.JOB_INPUT);
        // The enum passed with each spinner is the level the listener reports when it advances or
        // resets the chain.
        setupSpinnerSelectedMethod(industrySpinner,JobInputStateEnum.INDUSTRY_INPUT);
        setupSpinnerSelectedMethod(managementDivisionSpinner,JobInputStateEnum.MANAGEMENT_DIVISION_INPUT);
        setupSpinnerSelectedMethod(managementProduceSpinner,JobInputStateEnum.MANAGEMENT_PRODUCE_INPUT);
        setupSpinnerSelectedMethod(managementPlantingScaleSpinner,JobInputStateEnum.MANAGEMENT_PLANTING_SCALE);

    }

    /**
     * スピナーセレクトによる動作設定
     * *リスナーの設定と、各スピナーによるデータ動作を記述
     * @param spinner 設定するスピナーを指定
     * @param jobInputStateEnum どの業種(スピナー)まで進んでいるか
     */
    public void setupSpinnerSelectedMethod(Spinner spinner, JobInputStateEnum jobInputStateEnum){
        // A single anonymous listener per spinner; the branch is chosen by comparing the spinner
        // against the fields, and the captured jobInputStateEnum names the level for
        // setupJobInputFlow and nextSpinnerReset.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Label at the chosen position; position 0 is the resource item added first by
                // setSpinerAdapter.
                String spinnerParent = (String) parent.getItemAtPosition(position);

                if(spinner == jobSpinner){ //job spinner

                    //スピナーをリロード時の処理を飛ばす
                    if(isLoadingJob){
                        isLoadingJob = false;
                        return;
                    }

                    // If the label equals the one already stored, nothing runs, so a repeated
                    // callback for the same choice leaves the lower selections in place.
                    if(spinner.getSelectedItem().equals(jobcategoryCdValue)){
                        return;
                    }

                    // The literal 選択してください marks a no-choice entry; any other label starts the key
                    // lookup.
                    if(!spinnerParent.equals("選択してください")){
                        Log.d("JOB","selected");
                        // Finds the key whose label matches the selection; the job map is flat, so
                        // no parent key is needed.
                        for(Map.Entry<String,String> job: jobCategoryCd.entrySet()){

                            if(job.getValue() == spinner.getSelectedItem()){

                                jobCategoryCdKey = job.getKey();
                                jobcategoryCdValue = job.getValue();

                                // Advances only if the next map has children for this key, e.g.
                                // job key "01" advances when businessCategoryCd contains "01";
                                // otherwise the loop goes on and falls to the reset below.
                                if(nextSpinnerEnabled(jobCategoryCdKey,businessCategoryCd)){
                                    //次のスピナーで表示される値が存在する場合のみ、スピナーの次にすすむ
                                    setupJobInputFlow(jobInputStateEnum);
                                    Log.d("spinner","change");
                                    return;
                                }

                            }
                        }

                        // Reached when no label matched or the matched key has no children; in the
                        // latter case jobCategoryCdKey stays set while every lower row is hidden
                        // and cleared.
                        Log.d("spinner","end");
                        //次のスピナーで選択される値が存在しない場合、次のスピナーが選択されないようにする
                        nextSpinnerReset(jobInputStateEnum);
                    }else {
                        // Clearing this level's own key and value lets any later label pass the
                        // duplicate check above.
                        jobCategoryCdKey = null;
                        jobcategoryCdValue = null;
                        Log.d("spinner","reset");

                        //「選択してください」が選択された場合はリセットするだけ
                        nextSpinnerReset(jobInputStateEnum);
                    }

                }

                else if(spinner == industrySpinner){ //business spinner

                    //スピナーをリロード時の処理を飛ばす
                    if(isLoadingBusiness){
                        // Swallows only the first callback of the industry spinner; see
                        // isLoadingJob.
                        isLoadingBusiness = false;
                        return;
                    }

                    // Same duplicate guard as the job branch, against the stored industry label.
                    if(spinner.getSelectedItem().equals(businessCategoryCdValue)){
                        return;
                    }

                    if(!spinnerParent.equals("選択してください")){
                        Log.d("industry","selected");
                        //親キーと選択したスピナーの項目に関連するリストのキーを持っている項目のキーを取得
                        String key = jobCategoryCdKey;

                        //平衡関係にあるスピナーの項目を取得
                        for(Map.Entry<String,Map<String,String>> bCD: businessCategoryCd.entrySet()){
                            // Only the inner map under the current job key is searched, matching
                            // the filter used to fill this spinner.
                            if(bCD.getKey().equals(key)){
                                for(Map.Entry<String,String> temp1: bCD.getValue().entrySet()){
                                    if(temp1.getValue() == spinner.getSelectedItem()){
                                        businessCategoryCdKey = temp1.getKey();
                                        businessCategoryCdValue = temp1.getValue();

                                        // Division choices are keyed by the business key, so that
                                        // key decides whether the division row opens.
                                        if(nextSpinnerEnabled(businessCategoryCdKey,management_kbn)){
                                            //次のスピナーで表示される値が存在する場合のみ、スピナーの次にすすむ
                                            setupJobInputFlow(jobInputStateEnum);
                                            Log.d("spinner","change");
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        // Hides the division row and below, and clears their keys and values, when
                        // the industry has no division children.
                        Log.d("spinner","end");
                        //次のスピナーで選択される値が存在しない場合、次のスピナーが選択されないようにする
                        nextSpinnerReset(jobInputStateEnum);

                    }else {
                        // Clears only the industry pair; nextSpinnerReset then clears the levels
                        // below.
                        businessCategoryCdKey = null;
                        businessCategoryCdValue = null;
                        Log.d("spinner","reset");

                        //「選択してください」が選択された場合はリセットするだけ
                        nextSpinnerReset(jobInputStateEnum);
                    }
                }

                else if(spinner == managementDivisionSpinner){ //division spinner

                    //スピナーをリロード時の処理を飛ばす
                    if(isLoadingDivision){
                        isLoadingDivision = false;
                        return;
                    }

                    // Same duplicate guard, against the stored division label.
                    if(spinner.getSelectedItem().equals(managementKbnValue)){
                        return;
                    }

                    if(!spinnerParent.equals("選択してください")){
                        Log.d("division","selected");
                        //親キーと選択したスピナーの項目に関連するリストのキーを持っている項目のキーを取得
                        String key = businessCategoryCdKey;

                        //平衡関係にあるスピナーの項目を取得
                        for(Map.Entry<String,Map<String,String>> mKbn: management_kbn.entrySet()){
                            // Division entries are grouped under the business key chosen one level
                            // up.
                            if(mKbn.getKey().equals(key)){
                                for(Map.Entry<String,String> temp1: mKbn.getValue().entrySet()){
                                    if(temp1.getValue() == spinner.getSelectedItem()){
                                        managementKbnKey = temp1.getKey();
                                        managementKbnValue = temp1.getValue();

                                        // The produce map is keyed by the business key, so this
                                        // tests businessCategoryCdKey, matching the filter in
                                        // setSpinerAdapter for MANAGEMENT_PRODUCE_INPUT.
                                        if(nextSpinnerEnabled(businessCategoryCdKey,nosakumotuCd)){
                                            //次のスピナーで表示される値が存在する場合のみ、スピナーの次にすすむ
                                            setupJobInputFlow(jobInputStateEnum);
                                            Log.d("spinner","change");
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        // Hides the produce row and below when the check above fails for every
                        // matching entry.
                        Log.d("spinner","end");
                        //次のスピナーで選択される値が存在しない場合、次のスピナーが選択されないようにする
                        nextSpinnerReset(jobInputStateEnum);
                    }else {
                        // Clears the division pair; nextSpinnerReset clears produce and scale.
                        managementKbnKey = null;
                        managementKbnValue = null;
                        Log.d("spinner","reset");

                        //「選択してください」が選択された場合はリセットするだけ
                        nextSpinnerReset(jobInputStateEnum);
                    }
                }

                else if(spinner == managementProduceSpinner){ //produce spinner

                    //スピナーをリロード時の処理を飛ばす
                    if(isLoadingNosakumotu){
                        isLoadingNosakumotu = false;
                        return;
                    }


                    // Same duplicate guard, against the stored produce label.
                    if(spinner.getSelectedItem().equals(nosakumotuCdValue)){
                        return;
                    }

                    if(!spinnerParent.equals("選択してください")){
                        //親キーと選択したスピナーの項目に関連するリストのキーを持っている項目のキーを取得
                        String key = businessCategoryCdKey;

                        //平衡関係にあるスピナーの項目を取得
                        for(Map.Entry<String,Map<String,String>> temp: nosakumotuCd.entrySet()){
                            // Produce entries are looked up under the business key, as when the
                            // spinner was filled.
                            if(temp.getKey().equals(key)){
                                for(Map.Entry<String,String> temp1: temp.getValue().entrySet()){
                                    if(temp1.getValue() == spinner.getSelectedItem()){
                                        nosakumotuCdKey = temp1.getKey();
                                        nosakumotuCdValue = temp1.getValue();
                                        Log.d("NOSAKUMOTSU_KEY",nosakumotuCdKey);

                                        // nogyoKiboCd is checked first, so a produce key present
                                        // in both scale maps sets isNogyoKibo to true and the
                                        // listener will search the farming-scale map.
                                        if(nextSpinnerEnabled(nosakumotuCdKey,nogyoKiboCd)){
                                            //次のスピナーで表示される値が存在する場合のみ、スピナーの次にすすむ
                                            isNogyoKibo = true;
                                            setupJobInputFlow(jobInputStateEnum);
                                            Log.d("spinner","change");
                                            Log.d("isNogyoKibo","true");
                                            return;
                                        }else if(nextSpinnerEnabled(nosakumotuCdKey,rakunoKiboCd)){
                                            //次のスピナーで表示される値が存在する場合のみ、スピナーの次にすすむ
                                            isNogyoKibo = false;
                                            // Reached only when the key is missing from
                                            // nogyoKiboCd but present in rakunoKiboCd.
                                            setupJobInputFlow(jobInputStateEnum);
                                            Log.d("spinner","change");
                                            Log.d("isNogyoKibo","false");
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        // No scale map has children for this produce, so the scale row is hidden
                        // and the scale pairs cleared.
                        Log.d("spinner","end");

                        //次のスピナーで選択される値が存在しない場合、次のスピナーが選択されないようにする
                        nextSpinnerReset(jobInputStateEnum);
                    }else {
                        // Clears the produce pair; the reset clears both scale pairs.
                        nosakumotuCdKey = null;
                        nosakumotuCdValue = null;
                        Log.d("spinner","reset");

                        //「選択してください」が選択された場合はリセットするだけ
                        nextSpinnerReset(jobInputStateEnum);
                    }

                }else if(spinner == managementPlantingScaleSpinner){ //planting scale spiner

                    //スピナーをリロード時の処理を飛ばす
                    if(isLoadingScale){
                        // Swallows only the first callback of the scale spinner; see isLoadingJob.
                        isLoadingScale = false;
                        return;
                    }


                    // One scale spinner serves both kinds, so a label equal to either stored scale
                    // value counts as a repeat.
                    if(spinner.getSelectedItem().equals(nogyokiboCdValue) || spinner.getSelectedItem().equals(rakunoKiboCdValue)){
                        return;
                    }

                    if(!spinnerParent.equals("選択してください")){
                        // Picks the map decided by the last produce selection; the scale level is
                        // the last, so no further row is opened.
                        if(isNogyoKibo){
                            //親キーと選択したスピナーに親子関係を持つアイテムのキーを取得
                            String key = nosakumotuCdKey;

                            //平衡関係にあるスピナーの項目を取得
                            for(Map.Entry<String,Map<String,String>> temp: nogyoKiboCd.entrySet()){
                                if(temp.getKey().equals(key)){
                                    for(Map.Entry<String,String> temp1: temp.getValue().entrySet()){
                                        if(temp1.getValue() == spinner.getSelectedItem()){
                                            // Stores the farming-scale pair and nulls the dairy
                                            // pair, so at most one scale kind is held at a time.
                                            String key1 = temp1.getKey();
                                            nogyokiboCdKey = key1;
                                            rakunoKiboCdKey = null;
                                            nogyokiboCdValue = temp1.getValue();
                                            rakunoKiboCdValue = null;
                                            Log.d("NOGYO_KEY_SAVE",key1);
                                        }
                                    }
                                }
                            }
                        }else {
                            //親キーと選択したスピナーに親子関係を持つアイテムのキーを取得
                            String key = nosakumotuCdKey;

                            //平衡関係にあるスピナーの項目を取得
                            for(Map.Entry<String,Map<String,String>> temp: rakunoKiboCd.entrySet()){
                                if(temp.getKey().equals(key)){
                                    for(Map.Entry<String,String> temp1: temp.getValue().entrySet()){
                                        if(temp1.getValue() == spinner.getSelectedItem()){
                                            String key1 = temp1.getKey();
                                            // Mirror of the farming branch: stores the dairy-scale
                                            // pair and nulls the farming pair.
                                            nogyokiboCdKey = null;
                                            rakunoKiboCdKey = key1;
                                            nogyokiboCdValue = null;
                                            rakunoKiboCdValue = temp1.getValue();
                                            Log.d("RAKUNO_KIBO_SAVE",key1);
                                        }
                                    }
                                }
                            }
                        }
                    }else {
                        // Clears both scale pairs; the reset for MANAGEMENT_PLANTING_SCALE only
                        // keeps all rows visible.
                        nogyokiboCdKey = null;
                        rakunoKiboCdKey = null;
                        nogyokiboCdValue = null;
                        rakunoKiboCdValue = null;
                        Log.d("spinner","reset");

                        //「選択してください」が選択された場合はリセットするだけ
                        nextSpinnerReset(jobInputStateEnum);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //何も選択されていない場合

            }
        });
    }

    /**
     * Fragmentの各スピナーにセットする内容
     * @param jobInputStateEnum 項目をセットするスピナー
     */
    public void setSpinerAdapter(JobInputStateEnum jobInputStateEnum){
        Log.d("SETSPINNERADAPTER","CALLED");

        ArrayAdapter<String> adapter;
        // A new adapter is built on every call, so the spinner returns to its first item;
        // getContext needs the fragment to be attached.
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        switch (jobInputStateEnum){

            case JOB_INPUT:

                // Added first, so it sits at position 0 and every map label is shifted by one;
                // positions passed to the *SpinnerSelect methods count it.
                adapter.add(getString(R.string.kp_no_komari_card_select_attention));

                jobList = new ArrayList<>();

                //スピナーの値をAdapterにセットする
                for (Map.Entry<String,String> job: jobCategoryCd.entrySet()){
                        // Item order follows the map's iteration order, which the listener does
                        // not rely on because it matches by label.
                        jobList.add(job.getValue());
                }

                for(String temp: jobList){
                    adapter.add(temp);
                }

                jobSpinner.setAdapter(adapter);

                break;

            case INDUSTRY_INPUT:

                adapter.add(getString(R.string.kp_no_komari_card_select_attention));

                industryList = new ArrayList<>();

                for (Map.Entry<String,Map<String,String>> bCD: businessCategoryCd.entrySet()){

                    // Keeps only the children of the current job key, e.g. job key "01" lists
                    // businessCategoryCd.get("01") values; a null key lists nothing.
                    if(bCD.getKey().equals(jobCategoryCdKey)){
                        for(Map.Entry<String,String> temp1: bCD.getValue().entrySet()){
                            industryList.add(temp1.getValue());
                        }
                    }

                }

                for(String temp: industryList){
                    adapter.add(temp);
                }

                industrySpinner.setAdapter(adapter);

                break;

            case MANAGEMENT_DIVISION_INPUT:

                adapter.add(getString(R.string.kp_no_komari_card_select_attention));

                managementDivisionList = new ArrayList<>();

                for (Map.Entry<String,Map<String,String>> mkbn: management_kbn.entrySet()){
                   // Filters by the stored business key; nothing but the first item is listed when
                   // it is null.
                   if(mkbn.getKey().equals(businessCategoryCdKey)){

                       for(Map.Entry<String,String> temp1: mkbn.getValue().entrySet()){
                           managementDivisionList.add(temp1.getValue());
                       }

                   }
                }

                for(String temp: managementDivisionList){
                    adapter.add(temp);
                }

                managementDivisionSpinner.setAdapter(adapter);

                break;

            case MANAGEMENT_PRODUCE_INPUT:

                adapter.add(getString(R.string.kp_no_komari_card_select_attention));

                managementProduceList = new ArrayList<>();

                for(Map.Entry<String,Map<String,String>> nCD: nosakumotuCd.entrySet()){

                    // Filtered by the business key, the same parent the division spinner uses.
                    if(nCD.getKey().equals(businessCategoryCdKey)){

                        for(Map.Entry<String,String> temp1: nCD.getValue().entrySet()){
                            managementProduceList.add(temp1.getValue());
                        }

                    }
                }

                for(String temp: managementProduceList){
                    adapter.add(temp);
                }

                managementProduceSpinner.setAdapter(adapter);

                break;

            case MANAGEMENT_PLANTING_SCALE:

                adapter.add(getString(R.string.kp_no_komari_card_select_attention));

                managementPlantingScaleList = new ArrayList<>();

                // Both scale maps are scanned against the produce key, and the label tells the
                // user which kind is shown.
                for(Map.Entry<String,Map<String,String>> nkCD: nogyoKiboCd.entrySet()){

                    if(nkCD.getKey().equals(nosakumotuCdKey)){
                        nogyoKiboTextView.setText("農業規模"); //スピナーの名称を変更

                        for(Map.Entry<String,String> temp1: nkCD.getValue().entrySet()){
                            managementPlantingScaleList.add(temp1.getValue());
                        }
                    }
                }

                // Runs even when the first loop matched, so a produce key in both maps lists both
                // sets and leaves the label as 酪農規模.
                for(Map.Entry<String,Map<String,String>> rkCD: rakunoKiboCd.entrySet()){
                    if(rkCD.getKey().equals(nosakumotuCdKey)){
                        nogyoKiboTextView.setText("酪農規模"); //スピナーの名称を変更

                        for(Map.Entry<String,String> temp1: rkCD.getValue().entrySet()){
                            managementPlantingScaleList.add(temp1.getValue());
                        }
                    }

                }

                for(String temp: managementPlantingScaleList){
                    adapter.add(temp);
                }

                // Setting the adapter resets the scale spinner to position 0.
                managementPlantingScaleSpinner.setAdapter(adapter);

                break;

            default:
                break;
        }
    }


    /**
     * スピナーの動きによって変動する項目
     *
     * @param inputJobStateEnum 選択されたスピナー
     */

    public void setupJobInputFlow(JobInputStateEnum inputJobStateEnum) {
        // Opens the row just below the given level and refills every lower adapter from the
        // currently stored keys, e.g. INDUSTRY_INPUT shows job, industry and division and rebuilds
        // division, produce and scale.
        switch (inputJobStateEnum){
            case JOB_INPUT:

                jobLinear.setVisibility(View.VISIBLE);
                industryLinear.setVisibility(View.VISIBLE);
                managementDivisionLinear.setVisibility(View.GONE);
                managementProduceLinear.setVisibility(View.GONE);
                managementPlantingScaleLinear.setVisibility(View.GONE);

                // Refilling every lower spinner, not just the next one, drops items that belonged
                // to the previous parent.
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

                // Only the scale spinner is below produce, so it alone is refilled.
                setSpinerAdapter(JobInputStateEnum.MANAGEMENT_PLANTING_SCALE);

                break;

            // Last level: there is no row below to open or adapter to rebuild.
            case MANAGEMENT_PLANTING_SCALE:

                jobLinear.setVisibility(View.VISIBLE);
                industryLinear.setVisibility(View.VISIBLE);
                managementDivisionLinear.setVisibility(View.VISIBLE);
                managementProduceLinear.setVisibility(View.VISIBLE);
                managementPlantingScaleLinear.setVisibility(View.VISIBLE);

                break;

            default:
                break;
        }
    }

    /**
     * Hides every row below the given level and nulls the key and value fields of those levels,
     * keeping the given level's own pair; the adapters are left untouched.
     */
    private void nextSpinnerReset(JobInputStateEnum jobInputStateEnum){

        switch (jobInputStateEnum){
            case JOB_INPUT:

                jobLinear.setVisibility(View.VISIBLE);
                industryLinear.setVisibility(View.GONE);
                managementDivisionLinear.setVisibility(View.GONE);
                managementProduceLinear.setVisibility(View.GONE);
                managementPlantingScaleLinear.setVisibility(View.GONE);

                // Every level below job is cleared, so stale keys cannot feed a later filter.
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

                // Keeps the job and industry pairs and clears division, produce and both scale
                // pairs.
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

                // Keeps the pairs down to division and clears produce and both scale pairs.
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

                // Only the scale pairs lie below produce.
                nogyokiboCdKey = null;
                rakunoKiboCdKey = null;
                nogyokiboCdValue = null;
                rakunoKiboCdValue = null;

                break;

            // Nothing lies below the scale level, so this only keeps every row visible; the scale
            // listener clears its own pairs first.
            case MANAGEMENT_PLANTING_SCALE:

                jobLinear.setVisibility(View.VISIBLE);
                industryLinear.setVisibility(View.VISIBLE);
                managementDivisionLinear.setVisibility(View.VISIBLE);
                managementProduceLinear.setVisibility(View.VISIBLE);
                managementPlantingScaleLinear.setVisibility(View.VISIBLE);

                break;

            default:
                break;
        }
    }

    /**
     * Linear scan that returns true on the first outer key equal to keyStr, e.g. keys "01","02"
     * with keyStr "02" return true on the second entry; keyStr must be non-null because equals is
     * called on it, and an empty map gives false.
     */
    private boolean nextSpinnerEnabled(String keyStr,Map<String,Map<String,String>> map){
        for(Map.Entry<String,Map<String,String>> reMap: map.entrySet()){
            // Logs each key visited until a match is found.
            Log.d("JOB_METHOD",reMap.getKey());
            if(keyStr.equals(reMap.getKey())){
                return true;
            }
        }
        return false;
    }


    /**
     * Selecting by position lets the spinner's listener run the same cascade as a user choice once
     * its isLoading flag is cleared; pos counts the first adapter item.
     */
    public void jobSpinnerSelect(int pos,String jKey,String jVal){
        jobSpinner.setSelection(pos);
    }

    /**
     * Shows the row before selecting, so it is visible even when the listener returns early.
     */
    public void businessSpinnerSelect(int pos,String bKey,String bVal){
        industryLinear.setVisibility(View.VISIBLE);
        industrySpinner.setSelection(pos);
    }

    /**
     * Same as businessSpinnerSelect for the division row.
     */
    public void divisionSpinnerSelect(int pos,String dKey,String dVal){
        managementDivisionLinear.setVisibility(View.VISIBLE);
        managementDivisionSpinner.setSelection(pos);
    }

    /**
     * Same as businessSpinnerSelect for the produce row.
     */
    public void produceSpinnerSelect(int pos,String pKey,String pVal){
        managementProduceLinear.setVisibility(View.VISIBLE);
        managementProduceSpinner.setSelection(pos);
    }


    /**
     * Sets the label from the argument only; the isNogyoKibo field the scale listener reads is not
     * changed here.
     */
    public void plantingScaleSpinnerSelect(int pos,boolean isNogyokibo,String bKey,String bVal){
        managementPlantingScaleLinear.setVisibility(View.VISIBLE);
        managementPlantingScaleSpinner.setSelection(pos);
        if(isNogyokibo){
            nogyoKiboTextView.setText("農業規模");
        }else {
            nogyoKiboTextView.setText("酪農規模");
        }
    }

}
