package com.alrinor.komeriapl.ui.barcode;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
interface OnFragmentInteractionListener {

    /**
     * Return input code.
     * @param code input code
     * @param save whether save to database or not
     */
    void returnResult(String code, boolean save);
}
