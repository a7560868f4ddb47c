package com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alrinor.komeriapl.R;

/**
 * Page 1 of WebActivity's ViewPager2: hosts the Kokkopay barcode navigation graph, which starts at
 * KokkopayFragment.
 */
public class KBNavBaseFragment extends Fragment {

    public KBNavBaseFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_k_b_nav_base, container, false);
    }
}
