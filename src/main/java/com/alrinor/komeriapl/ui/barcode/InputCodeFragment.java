/*
 * Manual entry tab: tapping the button reads the typed text. Empty text shows an alert dialog and
 * nothing is returned. Any other text goes to the inherited mListener with save set to true, so
 * the activity stores it in history and finishes.
 */
package com.alrinor.komeriapl.ui.barcode;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.util.AppUtility;

/**
 * A simple {@link Fragment} subclass.
 */
public class InputCodeFragment extends BarCodeBaseFragment {

    public static final String TAG = "InputCodeFragment";

    private EditText mEditText;

    private final View.OnClickListener mClickListener = view -> {
        final String code = mEditText.getText().toString();
        // isEmpty checks only the length, so whitespace such as "  " (length 2) is sent as a code.
        if (TextUtils.isEmpty(code)) {
            AppUtility.showDialog(getActivity(), R.string.no_input_alert,
                    R.string.btn_ok, 0, null, null);
        } else {
            // true asks the activity to record the code in history.
            mListener.returnResult(code, true);
        }
    };

    public InputCodeFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_input_code, container, false);

        // init views and set action when click next button
        mEditText = view.findViewById(R.id.input_code);
        final Button button = view.findViewById(R.id.btn_input_code);
        button.setOnClickListener(mClickListener);

        return view;
    }
}
