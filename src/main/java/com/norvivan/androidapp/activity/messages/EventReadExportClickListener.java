/*
 * Wires the event screen's mark-all-read and export buttons. The read path runs the fragment's
 * Action task against the read-all endpoint. The export path asks for confirmation and hands the
 * confirm button to ConfirmClickListener.
 */
package com.norvivan.androidapp.activity.messages;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.norvivan.androidapp.Bestandsdaten;
import com.norvivan.androidapp.R;

/**
 * Click listener. With action 0 it marks all events read; any other value opens the export
 * confirmation dialog.
 */
public final class EventReadExportClickListener implements View.OnClickListener {
    public final int action;
    public final EventFragment fragment;
    /**
     * The activity passed in, used both to run the Action task and as the base context for the
     * themed confirmation dialog.
     */
    public final Context context;

    public EventReadExportClickListener(EventFragment eventFragment, FragmentActivity fragmentActivity, int action) {
        this.action = action;
        this.fragment = eventFragment;
        this.context = fragmentActivity;
    }

    @Override
    public final void onClick(View view) {
        EventFragment eventFragment = this.fragment;
        switch (this.action) {
            case 0:
                // The button is hidden but keeps its space in the layout.
                eventFragment.unreadAll.setVisibility(View.INVISIBLE);
                // Bestandsdaten is fetched again through getInstance rather than taken from the
                // fragment's field.
                Bestandsdaten bestandsdaten = Bestandsdaten.getInstance(eventFragment.getContext(), false);
                // The ucr parameter is added only when the user has more than one UCR, for example
                // "read-all?ucr=3"; otherwise the bare read-all address is used.
                if (bestandsdaten.multipleUCR) {
                    eventFragment.new Action(context).execute(new String[]{"*SERVER*/api/v2/events/read-all?ucr=" + bestandsdaten.activeUCR});
                    return;
                } else {
                    eventFragment.new Action(context).execute(new String[]{"*SERVER*/api/v2/events/read-all"});
                    return;
                }
            default:
                // The ContextThemeWrapper applies the alert dialog style to the dialog built from
                // the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DiveraAlertDialogTheme));
                builder.setTitle(R.string.event_export_title);
                builder.setMessage(R.string.event_export_message);
                builder.setCancelable(true);
                // A null listener makes the cancel button only close the dialog.
                builder.setNegativeButton(R.string.cancel, null);
                // The confirm button runs variant 0 of ConfirmClickListener,
                // which opens the ICS feed.
                builder.setPositiveButton(R.string.event_export_positive, new ConfirmClickListener(eventFragment, 0));
                AlertDialog dialog = builder.create();
                dialog.show();
                return;
        }
    }
}
