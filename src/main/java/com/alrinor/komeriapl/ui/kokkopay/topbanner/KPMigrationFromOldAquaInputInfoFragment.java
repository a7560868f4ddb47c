/*
 * Collects a customer's last and first names, birth date and old customer number, checks them, and
 * sends a registration request through the shared repository. The three text fields are checked as
 * the user types through afterTextChanged, and checked again together when the next button is
 * tapped. The birth date comes from three spinners filled in onCreateView. doneButtonTapped builds
 * a new model, shows the progress bar and starts the request. The reply arrives through
 * kokkopayRegisterSuccess or kokkopayRegisterFailed, which both hide the bar. On success the
 * model, now holding the returned temporary customer number, is handed to the activity-scoped view
 * model before navigating onward.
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
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.KokkopayRegisterRepository;
import com.alrinor.komeriapl.data.local.entity.KokkopayRegistModel;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.data.remote.entity.KokkopayError;
import com.alrinor.komeriapl.data.remote.entity.KokkopayRegister;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayNavBaseFragment;
import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KokkopayApiEnum;
import com.alrinor.komeriapl.util.AppUtility;
import com.alrinor.komeriapl.util.ValidationManager;

import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 */
public class KPMigrationFromOldAquaInputInfoFragment extends KokkopayNavBaseFragment implements TextWatcher, KokkopayRegisterRepository.KokkopayRegisterRepositoryCallback {
    /**
     * Scoped to the activity in onCreateView, so later screens in the same activity read the model
     * this screen stores in it.
     */
    KokkopayRegisterViewModel kokkopayRegisterViewModel;
    EditText lastNameInputEditText;
    EditText firstNameInputEditText;
    EditText oldCustomerNumEditText;
    Spinner yearSpinner;
    Spinner monthSpinner;
    Spinner daySpinner;
    /**
     * Stays null until the first valid tap on the next button, and is replaced by a new model on
     * each such tap. The success callback writes the temporary customer number into whichever
     * model is current.
     */
    KokkopayRegistModel kokkopayRegistModel;
    ProgressBar progressBar;

    /**
     * Obtained in onCreate, where this fragment registers itself for replies, and unregistered in
     * onDestroy.
     */
    KokkopayRegisterRepository mKokkopayRegisterRepository;

    /**
     * Factory method to create a new instance of this fragment.
     * The parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment KPMigrationFromOldAquaInputInfoFragment.
     */
    public static KPMigrationFromOldAquaInputInfoFragment newInstance(String param1, String param2) {
        KPMigrationFromOldAquaInputInfoFragment fragment = new KPMigrationFromOldAquaInputInfoFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs once per fragment instance. The callback is registered again before each request in
        // doneButtonTapped.
        mKokkopayRegisterRepository = KokkopayRegisterRepository.getInstance(
                ApiHelper.getAlrinorApi("https://payment-api.example/")
        );
        mKokkopayRegisterRepository.setCallbacks(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The repository is a singleton; a reply after this no longer reaches this screen.
        mKokkopayRegisterRepository.removeCallbacks(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_k_p_migration_from_old_aqua_input_info, container, false);

        // View Model
        kokkopayRegisterViewModel = new ViewModelProvider(this.requireActivity()).get(KokkopayRegisterViewModel.class);

        lastNameInputEditText = root.findViewById(R.id.last_name_input);
        firstNameInputEditText = root.findViewById(R.id.first_name_input);
        oldCustomerNumEditText = root.findViewById(R.id.old_customer_num_input);

        // One watcher serves all three fields; afterTextChanged tells them apart by comparing
        // Editable instances.
        lastNameInputEditText.addTextChangedListener(this);
        firstNameInputEditText.addTextChangedListener(this);
        oldCustomerNumEditText.addTextChangedListener(this);

        progressBar = root.findViewById(R.id.progressBar);

        root.findViewById(R.id.button_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });


        root.findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneButtonTapped();
            }
        });

        // Each adapter shows plain items when closed and a dropdown layout when open. All items
        // are strings, so getSelectedItem().toString() returns the displayed text.
        ArrayAdapter<String> adapterForYear = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
        adapterForYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> adapterForMonth = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
        adapterForMonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> adapterForDay = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
        adapterForDay.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Date.getYear counts from 1900, so 1900 is added back; the list then ends at the current
        // year, since maxyear is one past it.
        Date today = new Date();
        int toyear = today.getYear()+1900;
        int i;
        int maxyear = toyear + 1;
        // Adds years from 1921 up to and including the current year, oldest first, so position 0
        // is 1921 and is selected by default.
        for (i = 1921; i < maxyear; i++) {
            adapterForYear.add(new Integer(i).toString());
        }

        int j;
        // Months and days are zero-padded to two digits, for example 4 becomes "04", so the
        // birthday string built later always has eight characters.
        for (j = 1; j < 13; j++) {
            adapterForMonth.add(String.format("%02d", j));
        }

        int k;
        // Offers days 1 to 31 for every month; month and day are not checked against each other
        // here.
        for (k = 1; k < 32; k++) {
            adapterForDay.add(String.format("%02d", k));
        }

        yearSpinner = root.findViewById(R.id.birthday_edit_year);
        yearSpinner.setAdapter(adapterForYear);

        monthSpinner = root.findViewById(R.id.birthday_edit_month);
        monthSpinner.setAdapter(adapterForMonth);

        daySpinner = root.findViewById(R.id.birthday_edit_day);
        daySpinner.setAdapter(adapterForDay);

        return root;
    }

    /**
     * Reads all fields and builds a new model, then fires an asynchronous request whose result
     * reaches the two repository callbacks. Returns early, with no request, if any field fails
     * validation.
     */
    public void doneButtonTapped() {
        String lastNameValidationResult = ValidationManager.validationNameInput(lastNameInputEditText.getText().toString(), 10);
        String firstNameValidationResult = ValidationManager.validationNameInput(firstNameInputEditText.getText().toString(), 10);
        String customerNumValidationResult = ValidationManager.validationCustomerNumber(oldCustomerNumEditText.getText().toString(), 10);

        // The validators return null on success and an error message otherwise. Any failure shows
        // one shared dialog rather than the per-field messages.
        if (lastNameValidationResult != null || firstNameValidationResult != null || customerNumValidationResult != null) {
            AppUtility.showDialog(getActivity(), R.string.no_alrinor_card_validation, 0, R.string.dialog_close_btn, null, null);
            return;
        }

        kokkopayRegistModel = new KokkopayRegistModel();

        kokkopayRegistModel.setLastName(lastNameInputEditText.getText().toString());
        kokkopayRegistModel.setFirstName(firstNameInputEditText.getText().toString());
        // Spinners always have a selection once their adapters are filled, so these are never
        // empty.
        String year = yearSpinner.getSelectedItem().toString();
        String month = monthSpinner.getSelectedItem().toString();
        String day = daySpinner.getSelectedItem().toString();
        kokkopayRegistModel.setYear(year);
        kokkopayRegistModel.setMonth(month);
        kokkopayRegistModel.setDay(day);
        kokkopayRegistModel.setCustomerNoOld(oldCustomerNumEditText.getText().toString());

        String shinsaFlg = "1";   // fix value
        String customerAttribute = "3";  // fix value
        String operation = "01";  // fix value

        // Concatenates the padded spinner values, for example "1980" + "04" + "07" gives
        // "19800407".
        String birthday = year + month + day;

        // The bar is hidden again by either callback, or by the catch block below if the request
        // call itself throws.
        this.setProgressVisible();
        try {
            // Only the names, birth date and old customer number were set above. The other getters
            // read the newly created model. The SMS code screen takes over the repository's
            // callback, so it is set back here.
            mKokkopayRegisterRepository.setCallbacks(this);
            mKokkopayRegisterRepository.requestKokkopayRegistWithBody(shinsaFlg, kokkopayRegistModel.getTempCustomerNo(), customerAttribute, kokkopayRegistModel.getLastName(), kokkopayRegistModel.getFirstName(),
                    kokkopayRegistModel.getLastNameKana(), kokkopayRegistModel.getFirstNameKana(), birthday, kokkopayRegistModel.getGender(), kokkopayRegistModel.getPostalCode(),
                    kokkopayRegistModel.getAddress(), kokkopayRegistModel.getHouseNum(), kokkopayRegistModel.getBuildingName(), kokkopayRegistModel.getAddressKana(), null, null,
                    kokkopayRegistModel.getJob(), kokkopayRegistModel.getIndustry(), kokkopayRegistModel.getManagementDivision(), kokkopayRegistModel.getManagementProduce(), kokkopayRegistModel.getNogyoKibo(),
                    kokkopayRegistModel.getRakunoKibo(), null, null, kokkopayRegistModel.getCustomerNoOld(), operation
            );
        } catch(Exception e) {
            // Only exceptions thrown synchronously by the request call land here; server-side
            // errors come back through kokkopayRegisterFailed.
            Log.d("KOKKOPAY_REGIST_EXCEPTION", e.toString());
            this.setProgressInvisible();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Identity comparison works because each EditText hands its own Editable to the watcher.
        // An error is shown only when validation returns a message; a valid value makes no
        // setError call here.
        if (s == lastNameInputEditText.getEditableText()) {
            String descriptionValidationResult = ValidationManager.validationNameInput(s.toString(), 10);
            if (descriptionValidationResult != null) {
                lastNameInputEditText.setError(descriptionValidationResult);
            }
        } else if (s == firstNameInputEditText.getEditableText()) {
            String descriptionValidationResult = ValidationManager.validationNameInput(s.toString(), 10);
            if (descriptionValidationResult != null) {
                firstNameInputEditText.setError(descriptionValidationResult);
            }
        } else if (s == oldCustomerNumEditText.getEditableText()) {
            String descriptionValidationResult = ValidationManager.validationCustomerNumber(s.toString(), 10);
            if (descriptionValidationResult != null) {
                oldCustomerNumEditText.setError(descriptionValidationResult);
            }
        }
    }

    @Override
    public void kokkopayRegisterSuccess(KokkopayRegister res) {
        this.setProgressInvisible();
        // Any result code other than "000" is treated as an error even though the call succeeded.
        // The dialog text has three lines: status, code and message.
        if (!res.getResult_cd().equals("000")) {
            String errorMsg = "STATUS:" + res.getStatus() + "\n"
                    + "CD:" + res.getResult_cd() + "\n"
                    + "MSG:" + res.getResult_msg();
            AppUtility.showKokkopayErrorDialog(this, KokkopayApiEnum.REGIST, res.getResult_cd(), errorMsg);
            return;
        }

        // Parsing and printing again drops leading zeros, so "00123" is stored as "123".
        int tempCustomerNumber = Integer.valueOf(res.getKokkopayRegisterData().getTemp_customer_no());
        String tempCustomerNo = Integer.valueOf(tempCustomerNumber).toString();
        kokkopayRegistModel.setTempCustomerNo(tempCustomerNo);
        // The model must be published before navigating, so the next screen can read it from the
        // shared view model.
        kokkopayRegisterViewModel.setKokkopayRegistModel(kokkopayRegistModel);
        NavController controller = NavHostFragment.findNavController(KPMigrationFromOldAquaInputInfoFragment.this);
        controller.navigate(R.id.aquq_input_info_to_input_phone_number);
    }

    @Override
    public void kokkopayRegisterFailed(KokkopayError res) {
        this.setProgressInvisible();
        // Uses the same three-line format as the non-"000" branch of kokkopayRegisterSuccess.
        String errorMsg = "STATUS:" + res.getStatus() + "\n"
                + "CD:" + res.getResult_cd() + "\n"
                + "MSG:" + res.getResult_msg();
        AppUtility.showKokkopayErrorDialog(this, KokkopayApiEnum.REGIST, res.getResult_cd(), errorMsg);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the visibility change runs on a later
     * pass of that thread's message queue, not right away. setProgressInvisible works the same
     * way.
     */
    public void setProgressVisible() {
        new Handler().post(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }
    public void setProgressInvisible() {
        new Handler().post(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
