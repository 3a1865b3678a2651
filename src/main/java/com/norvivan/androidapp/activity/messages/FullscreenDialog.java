/*
 * Shows the title and message from the "a_title" and "a_message" arguments in an alert dialog. Its
 * single back button only closes it.
 */
package com.norvivan.androidapp.activity.messages;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvivan.androidapp.R;

/** Shows a whole text: a_title and a_message. */
public class FullscreenDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if the dialog was created without arguments. A missing key makes
        // getString return null.
        return new AlertDialog.Builder(requireContext(), R.style.DiveraAlertDialogTheme)
                .setTitle(requireArguments().getString("a_title"))
                .setMessage(requireArguments().getString("a_message"))
                .setPositiveButton(R.string.back, null)
                .create();
    }
}
