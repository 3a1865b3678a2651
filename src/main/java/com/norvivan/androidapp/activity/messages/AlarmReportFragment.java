/*
 * Report dialog built by MCSettingsDialog.fieldDialog. It starts with empty text and sends the
 * "report" field inside an "Alarm" object. The send runs through DialogActionRunnable with action
 * 1.
 */
package com.norvivan.androidapp.activity.messages;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.norvivan.androidapp.R;

/** Closes alarm mAlarmID with a report. */
public class AlarmReportFragment extends DialogFragment {
    public int mAlarmID;
    public int mUcr;

    public static AlarmReportFragment newInstance(int alarmID, int ucr) {
        AlarmReportFragment fragment = new AlarmReportFragment();
        fragment.setArguments(MCSettingsDialog.args(alarmID, ucr));
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both fields are set from the arguments before the dialog exists, so they are filled by
        // the time save runs.
        mAlarmID = requireArguments().getInt("id");
        mUcr = requireArguments().getInt("ucr");
        return MCSettingsDialog.fieldDialog(this, R.string.report, "", "Alarm", "report",
                (mainActivity, body) -> new DialogActionRunnable(this, mainActivity, body, 1));
    }
}
