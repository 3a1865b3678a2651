/*
 * Handles taps on the alarm screen using the action code fixed at construction. Code 0 shows the
 * in-app editor as a dialog fragment, and any other code passes a web editor path to the
 * fragment's createForSuper.
 */
package com.norvivan.androidapp.activity.messages;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public final class AlarmClickListener implements View.OnClickListener {
    // 0 opens the in-app editor, any other value opens the web editor.
    public final int action;
    public final AlarmFragment fragment;

    public AlarmClickListener(AlarmFragment alarmFragment, int action) {
        this.action = action;
        this.fragment = alarmFragment;
    }

    @Override
    public final void onClick(View view) {
        AlarmFragment alarmFragment = this.fragment;
        switch (this.action) {
            case 0:
                FragmentTransaction transaction = alarmFragment.getFragmentManager().beginTransaction();
                // Any editor already shown under EDIT_TAG is removed in the same transaction, so
                // repeated taps leave a single editor, and the back stack entry lets the back
                // button dismiss it.
                Fragment existing = alarmFragment.getFragmentManager().findFragmentByTag("EDIT_TAG");
                if (existing != null) {
                    transaction.remove(existing);
                }
                transaction.addToBackStack(null);
                // The editor receives 0, false and the active UCR from bestandsdaten, and
                // show(transaction, tag) commits the prepared transaction.
                AlarmDetailEditFragment.newInstance(0, false, alarmFragment.bestandsdaten.activeUCR).show(transaction, "EDIT_TAG");
                return;
            default:
                // Any action other than 0 opens the web page for creating a new alarm.
                alarmFragment.createForSuper("*SERVER*/meldungen/alarm/neu.html");
                return;
        }
    }
}
