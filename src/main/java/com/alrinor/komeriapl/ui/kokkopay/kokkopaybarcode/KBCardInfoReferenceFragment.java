/*
 * Shows the card reference screen from its layout and wires its buttons. The back button defers to
 * the inherited backButtonPressed, and the register button moves to the registration screen
 * through the navigation graph. The fragment keeps no state of its own and sends no requests.
 */
package com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.fragment.NavHostFragment;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayNavBaseFragment;

/**
 * A screen in the Kokkopay navigation graph. All of its behaviour is set up in onCreateView, so
 * each newly created view gets fresh listeners.
 */
public class KBCardInfoReferenceFragment extends KokkopayNavBaseFragment {

    public static KBCardInfoReferenceFragment newInstance(String param1, String param2) {
        KBCardInfoReferenceFragment fragment = new KBCardInfoReferenceFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_k_b_card_info_reference, container, false);

        // Handle back button
        view.findViewById(R.id.button_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });

        // Handle registration button
        view.findViewById(R.id.alrinor_card_register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("button","tapped");
                // Navigates with no argument bundle, so the destination gets no KB_FLOW value from
                // here, whereas the registered-card screen always passes one.
                NavHostFragment.findNavController(KBCardInfoReferenceFragment.this).navigate(R.id.reference_info_to_alrinor_register);
            }
        });

        // Handle registered card update button
        view.findViewById(R.id.registered_card_update_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("button","tapped");
            }
        });

        // Handle registered card delete button
        view.findViewById(R.id.registered_card_delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("button","tapped");
            }
        });

        // The view is inflated with the attach flag false, so the container attaches it rather
        // than the inflater.
        return view;
    }
}
