package com.norvivan.androidapp.activity.messages;

import com.norvivan.androidapp.activity.MainActivity;

/**
 * Runnable that sends the event form data str through MainActivity.actionCall. $r8$classId picks
 * one of four calls.
 */
public final class EventDetailEditActionRunnable implements Runnable {
    public final int $r8$classId;
    public final MainActivity f$1;
    public final String f$2;
    public final EventDetailEditFragment f$0;

    public EventDetailEditActionRunnable(EventDetailEditFragment eventDetailEditFragment, MainActivity mainActivity, String str, int i) {
        this.$r8$classId = i;
        this.f$0 = eventDetailEditFragment;
        this.f$1 = mainActivity;
        this.f$2 = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.$r8$classId;
        String str = this.f$2;
        MainActivity mainActivity = this.f$1;
        EventDetailEditFragment eventDetailEditFragment = this.f$0;
        switch (i) {
            // Cases 0 and 1 send to the existing event mEventID with method code 3. Case 2 and the
            // default send to the collection with code 2. Only cases 0 and 2 pass the attached
            // files.
            case 0:
                mainActivity.actionCall("*SERVER*/api/v2/events/" + eventDetailEditFragment.mEventID + "?ucr=" + eventDetailEditFragment.mUcr, 3, str, 0, MainActivity.FragmentEnum.EVENTCREATE, eventDetailEditFragment.files, eventDetailEditFragment.mEventID);
                return;
            case 1:
                mainActivity.actionCall("*SERVER*/api/v2/events/" + eventDetailEditFragment.mEventID + "?ucr=" + eventDetailEditFragment.mUcr, 3, str, 0, MainActivity.FragmentEnum.MESSAGEEDIT);
                return;
            case 2:
                mainActivity.actionCall("*SERVER*/api/v2/events?ucr=" + eventDetailEditFragment.mUcr, 2, str, 0, MainActivity.FragmentEnum.EVENTCREATE, eventDetailEditFragment.files, 0);
                return;
            default:
                mainActivity.actionCall("*SERVER*/api/v2/events?ucr=" + eventDetailEditFragment.mUcr, 2, str, 0, MainActivity.FragmentEnum.EVENTCREATE);
                return;
        }
    }
}
