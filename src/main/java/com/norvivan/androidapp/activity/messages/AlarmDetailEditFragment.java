/*
 * Alarm form built on the shared edit form. It looks the alarm up by id in the pulled list and
 * fills title, report and attachments, or opens empty. Saving goes through
 * AlarmDetailEditActionRunnable. A tapped attachment gets a dialog whose open and delete buttons
 * are AlarmDetailEditAttachmentClickListener with actions 0 and 1.
 */
package com.norvivan.androidapp.activity.messages;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.norvivan.androidapp.Bestandsdaten;
import com.norvivan.androidapp.R;
import com.norvivan.androidapp.activity.MainActivity;
import com.norvivan.androidapp.models.Alarmitem;
import com.norvivan.androidapp.models.Attachment;

import java.util.ArrayList;

/** The alarm form: a new alarm (mAlarmID 0) or alarm mAlarmID. */
public class AlarmDetailEditFragment extends AbstractANEEditFragment {
    public int mAlarmID;

    /** copy: every caller passes false; the form has no copy mode. */
    public static AlarmDetailEditFragment newInstance(int alarmID, boolean copy, int ucr) {
        AlarmDetailEditFragment fragment = new AlarmDetailEditFragment();
        // Only the id and UCR go into the arguments; copy is dropped.
        fragment.setArguments(MCSettingsDialog.args(alarmID, ucr));
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mAlarmID = requireArguments().getInt("id");
        for (Alarmitem alarm : Bestandsdaten.getInstance(requireContext(), false).alarms) {
            if (alarm.id == mAlarmID) {
                // The alarm's report fills the form's text field.
                return form("Alarm", alarm.title, alarm.report, alarm.attachments);
            }
        }
        // An id missing from the list also gets an empty form, yet itemID() still returns it, so
        // saving counts as an edit.
        return form("Alarm", "", "", new ArrayList<>());
    }

    @Override
    int itemID() {
        // 0 makes form() choose the create actions 2 or 3, any positive id the edit actions 0 or
        // 1.
        return mAlarmID;
    }

    @Override
    Runnable saveRunnable(MainActivity mainActivity, String body, int action) {
        return new AlarmDetailEditActionRunnable(this, mainActivity, body, action);
    }

    @Override
    void attachmentClicked(Attachment attachment) {
        new AlertDialog.Builder(requireContext(), R.style.DiveraAlertDialogTheme)
                .setTitle(attachment.title)
                .setPositiveButton(R.string.open, new AlarmDetailEditAttachmentClickListener(this, attachment, requireContext(), 0))
                .setNegativeButton(R.string.delete, new AlarmDetailEditAttachmentClickListener(this, attachment, requireContext(), 1))
                .show();
    }
}
