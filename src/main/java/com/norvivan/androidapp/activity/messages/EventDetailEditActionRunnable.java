/*
 * Cases 0 and 1 address an existing event by mEventID, while case 2 and the default case post to
 * the event collection. Cases 0 and 2 also pass the fragment's files together with an event id:
 * mEventID for case 0 and 0 for case 2. For example, mEventID 42 with mUcr 3 gives the path
 * "events/42?ucr=3".
 */
package com.norvivan.androidapp.activity.messages;

import com.norvivan.androidapp.activity.MainActivity;

/**
 * Runnable that sends the event form data body through MainActivity.actionCall. action picks
 * one of four calls.
 */
public final class EventDetailEditActionRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;
    public final String body;
    public final EventDetailEditFragment fragment;

    public EventDetailEditActionRunnable(EventDetailEditFragment eventDetailEditFragment, MainActivity mainActivity, String body, int action) {
        this.action = action;
        this.fragment = eventDetailEditFragment;
        this.activity = mainActivity;
        this.body = body;
    }

    @Override
    public final void run() {
        EventDetailEditFragment eventDetailEditFragment = this.fragment;
        switch (this.action) {
            case 0:
                // Cases 0 and 1 use the same URL. Case 0 adds the files and reports under
                // EVENTCREATE; case 1 sends no files and reports under MESSAGEEDIT.
                this.activity.actionCall("*SERVER*/api/v2/events/" + eventDetailEditFragment.mEventID + "?ucr=" + eventDetailEditFragment.mUcr, 3, this.body, 0, MainActivity.FragmentEnum.EVENTCREATE, eventDetailEditFragment.files, eventDetailEditFragment.mEventID);
                return;
            case 1:
                this.activity.actionCall("*SERVER*/api/v2/events/" + eventDetailEditFragment.mEventID + "?ucr=" + eventDetailEditFragment.mUcr, 3, this.body, 0, MainActivity.FragmentEnum.MESSAGEEDIT);
                return;
            case 2:
                // Cases 2 and the default case differ only in whether files are sent, with 0
                // passed where case 0 passes the event id.
                this.activity.actionCall("*SERVER*/api/v2/events?ucr=" + eventDetailEditFragment.mUcr, 2, this.body, 0, MainActivity.FragmentEnum.EVENTCREATE, eventDetailEditFragment.files, 0);
                return;
            default:
                this.activity.actionCall("*SERVER*/api/v2/events?ucr=" + eventDetailEditFragment.mUcr, 2, this.body, 0, MainActivity.FragmentEnum.EVENTCREATE);
                return;
        }
    }
}
