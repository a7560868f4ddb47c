/*
 * Shows the details of one usage-history row handed over by the list screen, and offers three ways
 * back. onCreate reads the RowData from the arguments. onCreateView copies its date, store name,
 * price and balance into text views, then sets the payment-method label and the balance row's
 * visibility from the row's card flag. rowData is read without a null check, so the
 * SELECTED_ROW_DATA argument is required.
 */
package com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayNavBaseFragment;

public class KBUseLogDetailFragment extends KokkopayNavBaseFragment {

    TextView dateTextView;
    TextView storeNameTextView;
    TextView priceTextView;
    TextView paymentMethodTextView;
    TextView balanceTextView;
    KBUseLogListFragment.RowData rowData;
    LinearLayout balanceLinear;

    public static KBUseLogDetailFragment newInstance(String param1, String param2) {
        KBUseLogDetailFragment fragment = new KBUseLogDetailFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
           // The object arrives through the Bundle, so RowData must stay Serializable.
           rowData = (KBUseLogListFragment.RowData) getArguments()
                   .getSerializable("SELECTED_ROW_DATA");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_k_b_use_log_detail, container, false);

        dateTextView = view.findViewById(R.id.date_value);
        storeNameTextView = view.findViewById(R.id.store_name_value);
        paymentMethodTextView = view.findViewById(R.id.payment_method);
        priceTextView = view.findViewById(R.id.price_value);
        balanceTextView = view.findViewById(R.id.balance_value);

        dateTextView.setText(rowData.useDate);
        storeNameTextView.setText(rowData.storeName);
        priceTextView.setText(rowData.price);
        balanceTextView.setText(rowData.balance);


        balanceLinear = view.findViewById(R.id.detail_balance_liner);
        // Alrinor card rows hide the balance row. Rows for the other card show it.
        if(rowData.isAlrinor){
            paymentMethodTextView.setText("\u30b3\u30e1\u30ea\u30ab\u30fc\u30c9");
            balanceLinear.setVisibility(View.GONE);
        }else{
            paymentMethodTextView.setText("\u30a2\u30af\u30a2\u30ab\u30fc\u30c9");
            balanceLinear.setVisibility(View.VISIBLE);
            balanceTextView.setText(rowData.balance);
        }

        // The nav-bar arrow uses the base class's back handling, not a direct call to the
        // navigation controller.
        view.findViewById(R.id.button_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });

        Button backToListButton = view.findViewById(R.id.back_list_button);
        backToListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops only this screen, which returns to the list it was opened from.
                Navigation.findNavController(v).popBackStack();
            }
        });

        Button backToHomeButton = view.findViewById(R.id.back_home_button);
        backToHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops every destination above kokkopay_fragment, including this one. Because
                // inclusive is false, kokkopay_fragment itself stays and becomes the current
                // screen.
                NavHostFragment.findNavController(KBUseLogDetailFragment.this)
                        .popBackStack(R.id.kokkopay_fragment,false);
            }
        });


        return view;
    }
}
