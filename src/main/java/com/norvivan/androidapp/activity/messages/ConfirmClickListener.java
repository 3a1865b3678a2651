/*
 * Handles the confirm button of two dialogs: opening the events ICS feed in another app, or
 * deleting the open message channel on a worker thread.
 */
package com.norvivan.androidapp.activity.messages;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.norvivan.androidapp.Bestandsdaten;
import com.norvivan.androidapp.activity.MainActivity;
import com.norvivan.androidapp.helper.Logger;

import io.sentry.Sentry;

/**
 * Dialog button listener shared by two screens. 0 exports EventFragment's events; any other value
 * deletes MessageDetailFragment's channel. fragment is cast to match, so action and the fragment
 * type must agree or a ClassCastException follows.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Fragment fragment;

    public ConfirmClickListener(Fragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                // The dialog is dismissed before the viewer is started, so it is gone when the
                // user returns.
                EventFragment eventFragment = (EventFragment) fragment;
                dialogInterface.dismiss();
                StringBuilder builder = new StringBuilder();
                Bestandsdaten bestandsdaten = eventFragment.bestandsdaten;
                // The result of getUCR() is appended right after "/ics", with no separator added
                // here.
                Uri uri = Uri.parse(builder.append(bestandsdaten != null ? bestandsdaten.replaceServer("*SERVER*/api/v2/events") : "*SERVER*/api/v2/events").append("/ics").append(eventFragment.bestandsdaten.getUCR()).toString());
                Logger.log("EventFragment", Log.DEBUG, "event ics " + uri.toString());
                // ACTION_VIEW hands the ICS address to whatever installed app handles that Uri.
                eventFragment.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return;
            default:
                MessageDetailFragment messageDetailFragment = (MessageDetailFragment) fragment;
                Activity activity = messageDetailFragment.getActivity();
                StringBuilder logBuilder = new StringBuilder("delete mc: ");
                Logger.logAppended(messageDetailFragment.messageChannelID, Log.DEBUG, "MessageDetFrag", logBuilder);
                if (activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) activity;
                    // MCDeleteRunnable variant 0 does the deletion on a new thread. The detail
                    // fragment is dismissed at once, without waiting for that thread.
                    new Thread(new MCDeleteRunnable(messageDetailFragment, mainActivity, 0)).start();
                    messageDetailFragment.dismiss();
                    return;
                }
                // Under any activity other than MainActivity nothing is deleted; the case is only
                // reported to Sentry, and the detail fragment stays open.
                Sentry.captureException(new ClassCastException(activity.getLocalClassName()));
                return;
        }
    }
}
