/*
 * Sends the alarm editor's request body to the alarms API through MainActivity.actionCall. Cases 0
 * and 1 update an existing alarm at alarms/<id>?ucr=… and pass 3 as the mode. Case 2 and the
 * default create an alarm at alarms?ucr=… and pass 2. The fragment's id, UCR and file list are
 * read when run executes, not when the runnable is built.
 */
package com.norvivan.androidapp.activity.messages;

import com.norvivan.androidapp.activity.MainActivity;
import com.norvivan.androidapp.models.NewFile;

import java.util.ArrayList;

public final class AlarmDetailEditActionRunnable implements Runnable {
    // Selects which save request this runnable sends.
    public final int action;
    public final AlarmDetailEditFragment fragment;
    public final MainActivity activity;
    public final String body;

    public AlarmDetailEditActionRunnable(AlarmDetailEditFragment alarmDetailEditFragment, MainActivity mainActivity, String str, int action) {
        this.action = action;
        this.fragment = alarmDetailEditFragment;
        this.activity = mainActivity;
        this.body = str;
    }

    @Override
    public final void run() {
        AlarmDetailEditFragment alarmDetailEditFragment = this.fragment;
        switch (this.action) {
            case 0:
                // Example: mAlarmID 17 and mUcr 5 give the path 17?ucr=5, appended to the alarms
                // URL.
                String alarmPath = alarmDetailEditFragment.mAlarmID
                        + "?ucr="
                        + alarmDetailEditFragment.mUcr;
                ArrayList<NewFile> files = alarmDetailEditFragment.files;
                int alarmID = alarmDetailEditFragment.mAlarmID;
                // The pending files and the alarm id are passed along, with ALARMCREATE as the
                // target fragment value.
                this.activity.actionCall(
                        "*SERVER*/api/v2/alarms/" + alarmPath,
                        3,
                        this.body,
                        0,
                        MainActivity.FragmentEnum.ALARMCREATE,
                        files,
                        alarmID);
                return;
            case 1:
                String messageEditPath = alarmDetailEditFragment.mAlarmID
                        + "?ucr="
                        + alarmDetailEditFragment.mUcr;
                // Uses the same URL and mode as case 0, but sends no files and uses MESSAGEEDIT as
                // the target.
                this.activity.actionCall(
                        "*SERVER*/api/v2/alarms/" + messageEditPath, 3, this.body, 0, MainActivity.FragmentEnum.MESSAGEEDIT);
                return;
            case 2:
                String createUrl = "*SERVER*/api/v2/alarms?ucr=" + alarmDetailEditFragment.mUcr;
                ArrayList<NewFile> newFiles = alarmDetailEditFragment.files;
                // 0 is passed where case 0 passes mAlarmID, because this path creates a new alarm.
                this.activity.actionCall(
                        createUrl,
                        2,
                        this.body,
                        0,
                        MainActivity.FragmentEnum.ALARMCREATE,
                        newFiles,
                        0);
                return;
            // Any action other than 0 to 2 lands here. The URL and mode match case 2, without
            // files.
            default:
                String messageCreateUrl = "*SERVER*/api/v2/alarms?ucr=" + alarmDetailEditFragment.mUcr;
                this.activity.actionCall(messageCreateUrl, 2, this.body, 0, MainActivity.FragmentEnum.ALARMCREATE);
                return;
        }
    }
}
