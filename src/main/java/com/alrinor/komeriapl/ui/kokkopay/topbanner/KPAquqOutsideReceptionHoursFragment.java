/*
 * Shows a notice screen with two buttons. One returns to the previous screen through the base
 * class's backButtonPressed, and the other sends a go-home request to the host activity. The host
 * receives that request only when it implements KPAquqOutsideReceptionHoursFragmentListener, which
 * is checked when the fragment attaches. If it does not, the listener stays null and tapping the
 * home button does nothing. The fragment reads no arguments and keeps no other state.
 */
package com.alrinor.komeriapl.ui.kokkopay.topbanner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayNavBaseFragment;

//受付時間外の案内画面
public class KPAquqOutsideReceptionHoursFragment extends KokkopayNavBaseFragment{
    KPAquqOutsideReceptionHoursFragmentListener kpAquqOutsideReceptionHoursFragmentListener;

    public KPAquqOutsideReceptionHoursFragment() {
        // Required empty public constructor
    }

    public static KPAquqOutsideReceptionHoursFragment newInstance(String param1, String param2) {
        KPAquqOutsideReceptionHoursFragment fragment = new KPAquqOutsideReceptionHoursFragment();
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is not rejected, and the field simply stays
        // null.
        if(context instanceof KPAquqOutsideReceptionHoursFragmentListener){
            kpAquqOutsideReceptionHoursFragmentListener=(KPAquqOutsideReceptionHoursFragmentListener)context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_k_p_aquq_outside_reception_hours, container, false);

        v.findViewById(R.id.button_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });

        v.findViewById(R.id.button_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a host that never supplied a listener, so the tap is ignored
                // rather than failing.
                if(kpAquqOutsideReceptionHoursFragmentListener!=null){
                    kpAquqOutsideReceptionHoursFragmentListener.kpBackHomeButtonTapped();
                }
            }
        });

        return v;
    }


    /**
     * The host activity implements this to react when the user asks to go back to the home screen
     * from this notice.
     */
    public interface KPAquqOutsideReceptionHoursFragmentListener {
        void kpBackHomeButtonTapped();
    }
}
