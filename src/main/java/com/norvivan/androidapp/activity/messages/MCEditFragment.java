/*
 * One-field dialog for a channel's title. onCreateDialog reads id and ucr, prefills the title from
 * the cached channel found by MCSettingsDialog.channel, and on save starts MCEditActionRunnable on
 * a new thread.
 */
package com.norvivan.androidapp.activity.messages;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.norvivan.androidapp.R;
import com.norvivan.androidapp.models.Messengerchannel;

/** Edits the title of channel mMCID, or creates a channel when mMCID is 0. */
public class MCEditFragment extends DialogFragment {
    public int mMCID;
    public int mUcr;

    public static MCEditFragment newInstance(int mcID, int ucr) {
        MCEditFragment fragment = new MCEditFragment();
        fragment.setArguments(MCSettingsDialog.args(mcID, ucr));
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mMCID = requireArguments().getInt("id");
        mUcr = requireArguments().getInt("ucr");
        Messengerchannel channel = MCSettingsDialog.channel(this, mMCID);
        // The action is picked when save is pressed. Example: mMCID 12 gives 0 (update), while 0
        // or a negative id gives 1 (create). An unknown channel leaves the field empty.
        return MCSettingsDialog.fieldDialog(this, R.string.title, channel != null ? channel.title : "", "MessageChannel", "title",
                (mainActivity, body) -> new MCEditActionRunnable(this, mainActivity, body, mMCID > 0 ? 0 : 1));
    }
}
