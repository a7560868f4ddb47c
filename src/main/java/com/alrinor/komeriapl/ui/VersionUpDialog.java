/*
 * A non-cancelable update prompt that a Builder configures by writing straight into one dialog
 * instance before showDialog() adds it through the activity's fragment manager. onCreateView
 * inflates the layout, sets the message, attaches the store-button listener and wraps the close
 * listener so the dialog always dismisses afterwards. In force mode the close button is hidden and
 * disabled, so the dialog cannot be closed from its own controls. onCreateDialog removes the title
 * bar and makes the window background transparent.
 */
package com.alrinor.komeriapl.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.alrinor.komeriapl.R;

public class VersionUpDialog extends DialogFragment {
    private Button positiveBtn, closeBtn;
    /**
     * Read in onCreateView; setIsForceVersion() on the Builder is the only thing that sets it.
     */
    private boolean isForceVersion = false;
    private View.OnClickListener positiveBtnClickLiser;
    private View.OnClickListener closeBtnClickListener;
    private TextView txtMessage;
    /**
     * Shown as-is in the message view; empty unless setMessage was called.
     */
    private String versionUpMessage = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_up_version, container, false);
        txtMessage = view.findViewById(R.id.version_message);
        positiveBtn = view.findViewById(R.id.go_to_store_btn);
        closeBtn = view.findViewById(R.id.close_button);

        txtMessage.setText(versionUpMessage);
        positiveBtn.setOnClickListener(positiveBtnClickLiser);

        // The callback runs first, then dismiss() always follows, even with no callback set.
        closeBtn.setOnClickListener(view2 -> {
            if (closeBtnClickListener != null) closeBtnClickListener.onClick(view2);
            dismiss();
        });

        // Applied after the views are bound, because it works on closeBtn.
        if (isForceVersion) setIsForceVersion();
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_up_version);
        // Back presses and outside touches do not close the dialog. Only the close button
        // dismisses it, while the store button leaves it open.
        setCancelable(false);
        return dialog;
    }

    private void setIsForceVersion() {
        // INVISIBLE keeps the button's space in the layout; disabling it also blocks clicks.
        closeBtn.setVisibility(View.INVISIBLE);
        closeBtn.setEnabled(false);
    }

    public void showDialog(AppCompatActivity activity) {
        // Adds the fragment under the tag "dialog".
        show(activity.getSupportFragmentManager(), "dialog");
    }

    public static class Builder {
        /**
         * One instance per Builder: every setter writes into it, and build() returns that same
         * object each time.
         */
        private VersionUpDialog dialog = new VersionUpDialog();

        Builder setPositiveButtonClickListener(View.OnClickListener listener) {
            dialog.positiveBtnClickLiser = listener;
            return this;
        }

        public Builder setCloseButtonClickListener(View.OnClickListener listener) {
            dialog.closeBtnClickListener = listener;
            return this;
        }

        public Builder setIsForceVersion() {
            dialog.isForceVersion = true;
            return this;
        }

        public Builder setMessage(String message) {
            dialog.versionUpMessage = message;
            return this;
        }

        public VersionUpDialog build() {
            return dialog;
        }
    }
}
