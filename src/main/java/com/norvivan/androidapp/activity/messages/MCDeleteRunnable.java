/*
 * Deletes the channel shown in a MessageDetailFragment. run builds the channel URL from the
 * fragment's messageChannelID and active UCR, then hands it to MainActivity.actionCall with method
 * code 4 and no body.
 */
package com.norvivan.androidapp.activity.messages;

import com.norvivan.androidapp.activity.MainActivity;

/** Runnable: with action 0 (the only variant) it deletes the fragment's channel through actionCall. */
public final class MCDeleteRunnable implements Runnable {
    public final int action;
    public final MessageDetailFragment fragment;
    public final MainActivity activity;

    public MCDeleteRunnable(MessageDetailFragment messageDetailFragment, MainActivity mainActivity, int action) {
        this.action = action;
        this.fragment = messageDetailFragment;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MessageDetailFragment messageDetailFragment = this.fragment;
        // action is not consulted. The id and UCR are read when run executes, not when the
        // runnable is built.
        this.activity.actionCall("*SERVER*/api/v2/message-channels/" + messageDetailFragment.messageChannelID + "?ucr=" + messageDetailFragment.bestandsdaten.activeUCR,
                4, null, 0, MainActivity.FragmentEnum.MCCREATE);
    }
}
