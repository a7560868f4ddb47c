/*
 * Hosts a layout and sends back presses to its NavController. The back handler is added in
 * onResume and removed in onPause, so it acts only while this fragment is resumed.
 */
package com.alrinor.komeriapl.ui.kokkopay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.ui.kokkopay.topbanner.TopBannerActivity;

public class KokkopayNavBaseFragment extends Fragment {

    private OnBackPressedCallback mBackButtonCallback;

    public KokkopayNavBaseFragment() {
        // Required empty public constructor
    }

    public static KokkopayNavBaseFragment newInstance(String param1, String param2) {
        KokkopayNavBaseFragment fragment = new KokkopayNavBaseFragment();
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
        View view = inflater.inflate(R.layout.fragment_kokkopay_nav_base, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh callback is created on each resume because onPause removes the previous one.
        mBackButtonCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Each back press pops one entry from this fragment's NavController back stack.
                backButtonPressed();
            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(this, mBackButtonCallback);

    }

    @Override
    public void onPause() {
        super.onPause();
        mBackButtonCallback.remove();
    }


    // backボタン処理
    public void backButtonPressed() {
        //戻る処理
        NavHostFragment.findNavController(this).popBackStack();
    }

    // TopBannerActivity上で表示されているかどうか
    public Boolean isTopbanner() {
        // True only when the hosting activity is a TopBannerActivity; also false before
        // attachment, when getActivity() is null.
        if (getActivity() instanceof TopBannerActivity) {
            return true;
        } else {
            return false;
        }
    }

}
