/*
 * Shows the terms-of-use screen: the kokkopay_terms.txt asset is read into a scrollable body, and
 * the next button stays disabled until the agree checkbox is ticked. Tapping next opens a
 * confirmation dialog, and only its approve choice navigates on to the selection screen. Touch
 * listeners on the scroll view and on the body decide which of them handles a drag. An optional
 * RegisterSelectEnum argument is read and logged in onCreate.
 */
package com.alrinor.komeriapl.ui.kokkopay.topbanner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayNavBaseFragment;
import com.alrinor.komeriapl.util.AppUtility;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class KokkopayTermsFragment extends KokkopayNavBaseFragment {

    private RegisterSelectEnum registerSelectEnum;

    public KokkopayTermsFragment() {
        // Required empty public constructor
    }

    public static KokkopayTermsFragment newInstance(String param1, String param2) {
        KokkopayTermsFragment fragment = new KokkopayTermsFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; when present, the enum is expected as a Serializable under the
        // "RegisterSelect" key.
        if (getArguments() != null) {
            registerSelectEnum = (RegisterSelectEnum) getArguments().getSerializable("RegisterSelect");
            Log.d("enum", registerSelectEnum.name());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kokkopay_terms, container, false);

        ScrollView sv = view.findViewById(R.id.terms_scrollview);
        TextView textView = view.findViewById(R.id.terms_body);
        // Touching the outer scroll area lets the body's parent chain intercept gestures again,
        // undoing the request made below; returning false keeps normal touch handling.
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                textView.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // Touching the body asks its parent chain not to intercept the gesture, so the surrounding
        // scroll view does not take it over.
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                textView.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
            
        Button btn = view.findViewById(R.id.button_next);
        // Starts disabled; only the agree checkbox below enables it.
        btn.setEnabled(false);

        // back button
        view.findViewById(R.id.button_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });

        CheckBox agreeBox = view.findViewById(R.id.agree_check_box);
        agreeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The button state follows the checkbox, so unticking disables it again.
                if (checked) {
                    btn.setEnabled(true);
                }
                else {
                    btn.setEnabled(false);
                }
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second confirmation is required: only the approve choice navigates, and the
                // cancel choice has no listener.
                AppUtility.showDialog(getActivity(),R.string.biometric_use_alert, R.string.btn_approval, R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NavHostFragment.findNavController(KokkopayTermsFragment.this).navigate(R.id.terms_to_select);
                    }
                }, null);

            }
        });

        // The asset is read synchronously while the view is built; a read failure leaves the body
        // empty.
        textView.setText(getKokkopayTerms());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Reads the asset line by line and appends a newline after each line, so a file holding "A\nB"
     * yields "A\nB\n". Any exception, including a missing asset or no attached activity, is logged
     * and gives an empty string.
     */
    public String getKokkopayTerms() {

        InputStream is = null;
        BufferedReader reader = null;

        try {
            String str_all = "";

            try {
                is = getActivity().getAssets().open("kokkopay_terms.txt"); //読み込むファイルを指定する
                reader = new BufferedReader(new InputStreamReader(is));

                String str_buf = "";

                do {
                    str_buf = reader.readLine();
                    if(str_buf != null) {
                        str_all += str_buf + "\n";
                    } else {
                        break;
                    }
                } while(true);
            }

            finally {
                // Both are closed even when reading fails; an exception from close is caught by
                // the outer catch.
                if (is != null) is.close();
                if (reader != null) reader.close();
            }

            return str_all;
        }

        catch (Exception e) {
            Log.d("TERMS_READ_ERROR", e.toString());
            return "";
        }
    }


}
