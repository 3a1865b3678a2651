package com.norvivan.androidapp.activity.messages;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.norvivan.androidapp.Bestandsdaten;
import com.norvivan.androidapp.R;

/**
 * Click listener. With $r8$classId 0 it marks all events read; any other value opens the export
 * confirmation dialog.
 */
public final class EventReadExportClickListener implements View.OnClickListener {
    public final int $r8$classId;
    public final EventFragment f$0;
    public final Context f$1;

    public EventReadExportClickListener(EventFragment eventFragment, FragmentActivity fragmentActivity, int i) {
        this.$r8$classId = i;
        this.f$0 = eventFragment;
        this.f$1 = fragmentActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.$r8$classId;
        Context context = this.f$1;
        EventFragment eventFragment = this.f$0;
        switch (i) {
            case 0:
                // 4 is View.INVISIBLE, so the button is hidden but keeps its space in the layout.
                eventFragment.unreadAll.setVisibility(4);
                Bestandsdaten bestandsdaten = Bestandsdaten.getInstance(eventFragment.getContext(), false);
                // The ucr parameter is added only when the account has more than one UCR;
                // otherwise the plain read-all path is used.
                if (bestandsdaten.multipleUCR) {
                    eventFragment.new Action(context).execute(new String[]{"*SERVER*/api/v2/events/read-all?ucr=" + bestandsdaten.activeUCR});
                    return;
                } else {
                    eventFragment.new Action(context).execute(new String[]{"*SERVER*/api/v2/events/read-all"});
                    return;
                }
            default:
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DiveraAlertDialogTheme));
                builder.setTitle(R.string.event_export_title);
                builder.setMessage(R.string.event_export_message);
                // Lets back or an outside tap close the dialog without exporting.
                builder.setCancelable(true);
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
