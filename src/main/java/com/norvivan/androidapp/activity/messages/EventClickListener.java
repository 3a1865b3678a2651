package com.norvivan.androidapp.activity.messages;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Click listener. 0 opens the edit dialog on a new transaction; any other value calls
 * createForSuper with the event page path.
 */
public final class EventClickListener implements View.OnClickListener {
    public final int $r8$classId;
    public final EventFragment f$0;

    public EventClickListener(EventFragment eventFragment, int i) {
        this.$r8$classId = i;
        this.f$0 = eventFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.$r8$classId;
        EventFragment eventFragment = this.f$0;
        switch (i) {
            case 0:
                FragmentTransaction transaction = eventFragment.getFragmentManager().beginTransaction();
                // Removing an existing "EDIT_TAG" fragment in the same transaction keeps two edit
                // dialogs from stacking. The back stack entry lets back undo the show.
                Fragment existing = eventFragment.getFragmentManager().findFragmentByTag("EDIT_TAG");
                if (existing != null) {
                    transaction.remove(existing);
                }
                transaction.addToBackStack(null);
                EventDetailEditFragment.newInstance(0, false, eventFragment.bestandsdaten.activeUCR).show(transaction, "EDIT_TAG");
                return;
            default:
                eventFragment.createForSuper("*SERVER*/meldungen/termin/neu.html");
                return;
        }
    }
}
