/*
 * Click listener for two buttons of the event screen: action 0 opens the event editor as a dialog,
 * and any other value passes the new-event page to createForSuper.
 */
package com.norvivan.androidapp.activity.messages;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public final class EventClickListener implements View.OnClickListener {
    public final int action;
    public final EventFragment fragment;

    public EventClickListener(EventFragment eventFragment, int action) {
        this.action = action;
        this.fragment = eventFragment;
    }

    @Override
    public final void onClick(View view) {
        EventFragment eventFragment = this.fragment;
        switch (this.action) {
            case 0:
                FragmentTransaction transaction = eventFragment.getFragmentManager().beginTransaction();
                // Any editor already shown under "EDIT_TAG" is removed in the same transaction, so
                // only one editor dialog is open at a time.
                Fragment existing = eventFragment.getFragmentManager().findFragmentByTag("EDIT_TAG");
                if (existing != null) {
                    transaction.remove(existing);
                }
                // Putting the transaction on the back stack lets the back button undo it.
                transaction.addToBackStack(null);
                // DialogFragment.show with a transaction adds the dialog under the tag and commits
                // that transaction.
                EventDetailEditFragment.newInstance(0, false, eventFragment.bestandsdaten.activeUCR).show(transaction, "EDIT_TAG");
                return;
            default:
                eventFragment.createForSuper("*SERVER*/meldungen/termin/neu.html");
                return;
        }
    }
}
