/*
 * Builds a non-cancelable AlertDialog from its argument strings, with one optional button per
 * label. Each button tap publishes the button's name through the activity-level fragment result
 * API instead of calling a listener directly.
 */
package com.alrinor.komeriapl.ui.kokkopay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Kokkopay dialog. Arguments TITLE, MESSAGE, POSITIVE, NEGATIVE and CLOSE; an empty label shows no
 * button. A tap is reported as the fragment result "KOKKOPAY_DIALOG_EVENT" on the activity's
 * FragmentManager, with DIALOG_BUTTON_KEY set to POSITIVE, NEGATIVE or CLOSE.
 */
public class KokkopayCustomDialogFragment extends DialogFragment {

    public static final String REQUEST_KEY = "KOKKOPAY_DIALOG_EVENT";
    public static final String DIALOG_BUTTON_KEY = "DIALOG_BUTTON_KEY";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Showing this dialog without an arguments Bundle throws IllegalStateException here.
        Bundle arguments = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        String title = arguments.getString("TITLE");
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(arguments.getString("MESSAGE"));
        String positive = arguments.getString("POSITIVE");
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, (dialog, which) -> sendResult("POSITIVE"));
        }
        String negative = arguments.getString("NEGATIVE");
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, (dialog, which) -> sendResult("NEGATIVE"));
        }
        String close = arguments.getString("CLOSE");
        if (!TextUtils.isEmpty(close)) {
            builder.setNeutralButton(close, (dialog, which) -> sendResult("CLOSE"));
        }
        // Back presses and outside taps do nothing, so with at least one label set the dialog ends
        // only through a button, and every button sends a result first.
        setCancelable(false);
        return builder.create();
    }

    private void sendResult(String button) {
        Bundle result = new Bundle();
        result.putString(DIALOG_BUTTON_KEY, button);
        // A result set while no listener is registered for REQUEST_KEY is held until one
        // registers, and a later result under the same key replaces it.
        requireActivity().getSupportFragmentManager().setFragmentResult(REQUEST_KEY, result);
    }
}
