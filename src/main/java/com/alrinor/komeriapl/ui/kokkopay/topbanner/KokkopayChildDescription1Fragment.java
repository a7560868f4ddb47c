/*
 * A fixed page of the description pager: it only inflates its layout and keeps no state.
 */
package com.alrinor.komeriapl.ui.kokkopay.topbanner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alrinor.komeriapl.R;

/**
 * One page of the Kokkopay description pager (DescriptionVP2Adapter).
 */
public class KokkopayChildDescription1Fragment extends Fragment {

    /**
     * The framework recreates fragments through this public no-argument constructor, so it has to
     * stay.
     */
    public KokkopayChildDescription1Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kokkopay_child_description1, container, false);
    }
}
