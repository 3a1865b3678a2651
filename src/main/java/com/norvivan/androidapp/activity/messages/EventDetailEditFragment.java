/*
 * Builds the event form dialog from the event cached in Bestandsdaten and sends saving through
 * EventDetailEditActionRunnable. newInstance stores the id and ucr through MCSettingsDialog.args.
 * onCreateDialog reads the id back, looks up the cached event and passes its title, text and
 * attachments to the inherited form. itemID and saveRunnable are the overrides that give the
 * inherited form the id and the save runnable.
 */
package com.norvivan.androidapp.activity.messages;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.norvivan.androidapp.Bestandsdaten;
import com.norvivan.androidapp.activity.MainActivity;
import com.norvivan.androidapp.models.Attachment;

import org.json.JSONObject;

/** The event form: a new event (mEventID 0) or event mEventID. */
public class EventDetailEditFragment extends AbstractANEEditFragment {
    /**
     * Set from the "id" argument in onCreateDialog and stays 0 until then.
     */
    public int mEventID;

    /** copy: every caller passes false; the form has no copy mode. */
    public static EventDetailEditFragment newInstance(int eventID, boolean copy, int ucr) {
        EventDetailEditFragment fragment = new EventDetailEditFragment();
        fragment.setArguments(MCSettingsDialog.args(eventID, ucr));
        return fragment;
    }

    /** The pulled event with id, or null. */
    static JSONObject event(Context context, int id) {
        // Linear scan of the shared events list, where the first match wins. An event without "id"
        // reads as 0 through optInt, so a lookup for id 0 can match it.
        for (JSONObject event : Bestandsdaten.getInstance(context, false).events) {
            if (event.optInt("id") == id) {
                return event;
            }
        }
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mEventID = requireArguments().getInt("id");
        JSONObject event = event(requireContext(), mEventID);
        // A missing event, such as on a new form with id 0, falls back to an empty object, so
        // title and text come out as "".
        JSONObject item = event != null ? event : new JSONObject();
        return form("Event", item.optString("title"), item.optString("text"), Attachment.list(item));
    }

    @Override
    int itemID() {
        return mEventID;
    }

    @Override
    Runnable saveRunnable(MainActivity mainActivity, String body, int action) {
        return new EventDetailEditActionRunnable(this, mainActivity, body, action);
    }
}
