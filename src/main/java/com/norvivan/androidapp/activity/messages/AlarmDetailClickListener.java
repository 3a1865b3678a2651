/*
 * Routes taps on the alarm detail screen to AlarmDetailFragment by a fixed action code. The
 * actions step to the next or previous alarm, open the report full screen, send a custom answer,
 * show the map, open a web edit page, open the alarm's message channel, or go back. Each case
 * reads or writes the fragment's fields directly. Cases 2, 7 and 8 depend on mAlarmitem being
 * loaded and report a null item instead of acting.
 */
package com.norvivan.androidapp.activity.messages;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norvivan.androidapp.helper.Logger;
import com.norvivan.androidapp.models.Alarmitem;

import io.sentry.Sentry;

/**
 * action picks what a tap does. 0, 6 and any unknown value go back, and 4 and 5 both show the map.
 */
public final class AlarmDetailClickListener implements View.OnClickListener {
    // Selects which view action this listener performs.
    public final int action;
    public final AlarmDetailFragment fragment;

    public AlarmDetailClickListener(AlarmDetailFragment alarmDetailFragment, int action) {
        this.action = action;
        this.fragment = alarmDetailFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // Going through the back dispatcher runs any registered back callbacks before the
                // default back behaviour.
                this.fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1:
                // Steps to the alarm id held in the static nextAlarmID. The id and the focus flag
                // are set before fill runs so the redraw uses them.
                this.fragment.mAlarmID = AlarmDetailFragment.nextAlarmID;
                this.fragment.etNoteHasFocus = 0;
                this.fragment.fill();
                return;
            case 2:
                Alarmitem alarmitem = this.fragment.mAlarmitem;
                // With no loaded item the problem is reported and the tap does nothing.
                if (alarmitem == null) {
                    Logger.reportException(Log.ERROR, "AlarmDetailFragment", "mItem is null", "mItem is null");
                    return;
                }
                FullscreenDialog fullscreenDialog = new FullscreenDialog();
                Bundle bundle = new Bundle();
                // The full screen dialog gets the title and report text as arguments under the
                // keys a_title and a_message.
                bundle.putString("a_title", alarmitem.title);
                bundle.putString("a_message", alarmitem.report);
                fullscreenDialog.setArguments(bundle);
                Activity activity = this.fragment.getActivity();
                if (activity == null) {
                    Logger.reportNoActivity();
                    return;
                }
                // Only AppCompatActivity provides the support fragment manager that the dialog is
                // shown with, so any other activity is logged and reported to Sentry.
                if (!(activity instanceof AppCompatActivity)) {
                    Logger.log("AlarmDetailFragment", Log.ERROR, "not AppCompatActivity");
                    Sentry.captureException(new ClassCastException());
                    return;
                }
                Logger.log("AlarmDetailFragment", Log.DEBUG, "AppCompatActivity");
                // A dialog is not shown on an activity that is finishing; the case is logged and
                // reported instead.
                if (activity.isFinishing()) {
                    Logger.log("AlarmDetailFragment", Log.ERROR, "activity is finishing on show fullscreen");
                    Sentry.captureException(new Exception("Activity is finishing on show fullscreendialog"));
                    return;
                } else {
                    fullscreenDialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "FullscreenDialog");
                    return;
                }
            case 3:
                this.fragment.customAnswerET.clearFocus();
                this.fragment.sendCustomAnswer();
                return;
            case 4:
                this.fragment.showMap();
                return;
            case 5:
                this.fragment.showMap();
                return;
            case 6:
                this.fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                return;
            case 7:
                Alarmitem editAlarmitem = this.fragment.mAlarmitem;
                if (editAlarmitem != null) {
                    // The page anchor is built from the alarm id; for example, id 42 gives
                    // alarmierungen.html#!#alarm-42.
                    this.fragment.editForSuper("*SERVER*/meldungen/alarmierungen.html#!#alarm-" + editAlarmitem.id);
                } else {
                    Logger.reportNull("mAlarmitem in onclick");
                }
                return;
            case 8:
                if (this.fragment.mAlarmitem == null) {
                    Logger.reportNull("mAlarmitem in onclick");
                    return;
                }
                // Same pattern as the list editor: an existing MESSENGER_TAG dialog is removed,
                // the transaction is put on the back stack, and show commits it for the alarm's
                // message channel.
                FragmentTransaction transaction = this.fragment.getFragmentManager().beginTransaction();
                Fragment existing = this.fragment.getFragmentManager().findFragmentByTag("MESSENGER_TAG");
                if (existing != null) {
                    transaction.remove(existing);
                }
                transaction.addToBackStack(null);
                MessageDetailFragment.newInstance(this.fragment.mAlarmitem.messageChannelID).show(transaction, "MESSENGER_TAG");
                return;
            case 9:
                // Mirrors action 1, using the static prevAlarmID instead.
                this.fragment.mAlarmID = AlarmDetailFragment.prevAlarmID;
                this.fragment.etNoteHasFocus = 0;
                this.fragment.fill();
                return;
            default:
                this.fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                return;
        }
    }
}
