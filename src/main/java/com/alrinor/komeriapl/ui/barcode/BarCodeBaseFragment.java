/*
 * Fragments derived from this class hold their host activity as mListener for exactly as long as
 * they stay attached.
 */
package com.alrinor.komeriapl.ui.barcode;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Base of the BarCodeActivity pages; hands each code back to the activity through mListener.
 */
public abstract class BarCodeBaseFragment extends Fragment {

    protected OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener interface fails at attach time instead of leaving mListener
        // null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment keeps no activity alive; anything that reports after
        // detach finds null.
        mListener = null;
    }
}
