/*
 * Dialog that edits one event's reminder text. newInstance stores id and ucr, and onCreateDialog
 * reads them back into the fields that DialogActionRunnable case 2 uses for its URL. fieldDialog
 * builds the one-field form, and saving sends {"Event": {"reminder": text}}.
 */
package com.norvivan.androidapp.activity.messages;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.norvivan.androidapp.R;

import org.json.JSONObject;

/** Sets the reminder of event mEventID. */
public class EventReminderFragment extends DialogFragment {
    public int mEventID;
    public int mUcr;

    public static EventReminderFragment newInstance(int eventID, int ucr) {
        EventReminderFragment fragment = new EventReminderFragment();
        fragment.setArguments(MCSettingsDialog.args(eventID, ucr));
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // These fields must be set before the user can save, since the runnable reads mEventID and
        // mUcr when it runs.
        mEventID = requireArguments().getInt("id");
        mUcr = requireArguments().getInt("ucr");
        JSONObject event = EventDetailEditFragment.event(requireContext(), mEventID);
        // When the event is not cached, the field starts empty.
        return MCSettingsDialog.fieldDialog(this, R.string.reminder, event != null ? event.optString("reminder") : "", "Event", "reminder",
                (mainActivity, body) -> new DialogActionRunnable(this, mainActivity, body, 2));
    }
}
