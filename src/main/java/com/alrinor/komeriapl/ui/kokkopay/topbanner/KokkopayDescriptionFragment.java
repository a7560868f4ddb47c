/*
 * Shows an introduction page in a WebView before registration, or skips it when the shared
 * TopBannerViewModel marks the flow as a transfer. onCreateView fetches the view model first, so
 * onViewCreated can check it before anything else is set up. In top banner mode the next button
 * opens the terms screen and back closes the activity. In the other mode next opens the reference
 * screen and back pops one entry.
 */
package com.alrinor.komeriapl.ui.kokkopay.topbanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayNavBaseFragment;
import com.alrinor.komeriapl.util.AppUtility;

public class KokkopayDescriptionFragment extends KokkopayNavBaseFragment {
    WebView descriptionWebView;
    /**
     * Read from the application context when the instance is constructed, so it does not need the
     * fragment to be attached.
     */
    private final SharedPreferences mAlrinorPref = AppUtility.getContext().getSharedPreferences("ALRINOR_MG", Context.MODE_PRIVATE);
    private TopBannerViewModel topBannerViewModel;

    public KokkopayDescriptionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Activity scoped, so the transfer flag read in onViewCreated is the one shared with the
        // activity's other fragments.
        topBannerViewModel = new ViewModelProvider(requireActivity()).get(TopBannerViewModel.class);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_kokkopay_description, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        /**
         * 振込の場合はDescriptionをスキップする
         */
        super.onViewCreated(view, savedInstanceState);
        // The early return leaves the WebView unloaded and both buttons without listeners, since
        // the screen is left right away.
        if (topBannerViewModel.getTransfer()) {
            NavHostFragment.findNavController(this).navigate(R.id.description_to_transfer);
            return;
        }

        descriptionWebView = view.findViewById(R.id.description_webview);

        // Top banner mode and card mode load two different pages from the same site.
        String url = isTopbanner() ? "https://www.shop.example/contents/pay/pay_slider/" : "https://www.shop.example/contents/pay/card_slider/";
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        descriptionWebView.setWebViewClient(new WebViewClient());
        descriptionWebView.getSettings().setJavaScriptEnabled(true);
        descriptionWebView.loadUrl(url);

        // back ボタン
        view.findViewById(R.id.button_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });

        // next ボタン
        view.findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTopbanner()) {
                    Bundle bundle = new Bundle();
                    // In top banner mode the terms screen receives HAVE_ALRINOR_CARD under the key
                    // "RegisterSelect".
                    bundle.putSerializable("RegisterSelect", RegisterSelectEnum.HAVE_ALRINOR_CARD);
                    NavHostFragment.findNavController(KokkopayDescriptionFragment.this).navigate(R.id.description_to_terms_of_service, bundle);
                } else {
                    NavHostFragment.findNavController(KokkopayDescriptionFragment.this).navigate(R.id.description_to_reference);
                }
            }
        });
    }

    @Override
    public void backButtonPressed() {
        /**
         * トップバナーの場合はActivityを閉じる
         */
        if (isTopbanner()) {
            requireActivity().finish();
        } else {
            NavHostFragment.findNavController(this).popBackStack();
        }
    }
}
