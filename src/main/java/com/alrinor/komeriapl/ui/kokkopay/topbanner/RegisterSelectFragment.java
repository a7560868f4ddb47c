/*
 * Offers the registration choices on one screen. Each option button stores its RegisterSelectEnum
 * in the activity-scoped TopBannerViewModel and then follows its own navigation action, so later
 * screens in the same activity can read the choice. The back button goes through backButtonPressed
 * from the base class. HAVE_NEW_AQUA_CARD has no button here.
 */
package com.alrinor.komeriapl.ui.kokkopay.topbanner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayNavBaseFragment;

public class RegisterSelectFragment extends KokkopayNavBaseFragment {

    private TopBannerViewModel topBannerViewModel;

    public RegisterSelectFragment() {
        // Required empty public constructor
    }

    public static RegisterSelectFragment newInstance(String param1, String param2) {
        RegisterSelectFragment fragment = new RegisterSelectFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_select, container, false);

        // back button
        view.findViewById(R.id.button_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });

        // Scoped to the activity, so this is the same instance TopBannerActivity creates, and any
        // sibling fragment that asks the same way shares the choice across navigation.
        topBannerViewModel = new ViewModelProvider(requireActivity()).get(TopBannerViewModel.class);

        view.findViewById(R.id.have_alrinor_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is stored before navigating, so the destination can already read it
                // from the shared view model.
                topBannerViewModel.setRegisterSelectEnum(RegisterSelectEnum.HAVE_ALRINOR_CARD);
                NavHostFragment.findNavController(RegisterSelectFragment.this).navigate(R.id.select_to_have_alrinor_card);

            }
        });

        // The remaining options follow the same pattern: record the choice, then navigate along
        // the matching action.
        view.findViewById(R.id.have_old_aquq_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topBannerViewModel.setRegisterSelectEnum(RegisterSelectEnum.HAVE_OLD_AQUA_CARD);
                NavHostFragment.findNavController(RegisterSelectFragment.this).navigate(R.id.select_to_have_old_aquq_card);

            }
        });

        view.findViewById(R.id.not_have_alrinor_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topBannerViewModel.setRegisterSelectEnum(RegisterSelectEnum.NOT_HAVE_ALRINOR_CARD);
                NavHostFragment.findNavController(RegisterSelectFragment.this).navigate(R.id.select_to_no_alrinor_card);

            }
        });

        view.findViewById(R.id.already_register_kokkopay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topBannerViewModel.setRegisterSelectEnum(RegisterSelectEnum.ALREADY_REGISTER_KOKKOPAY);
                NavHostFragment.findNavController(RegisterSelectFragment.this).navigate(R.id.select_to_registered_kokkopay);

            }
        });


        return view;
    }
}
