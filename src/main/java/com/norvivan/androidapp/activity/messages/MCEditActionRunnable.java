/*
 * Sends the channel title form body through actionCall. MCEditFragment picks action 0 when mMCID >
 * 0 and 1 otherwise. mMCID and mUcr are read from the fragment when run executes.
 */
package com.norvivan.androidapp.activity.messages;

import com.norvivan.androidapp.activity.MainActivity;

/**
 * Runnable for the channel form. 0 updates channel mMCID with method code 3; any other value
 * creates a channel with code 2. Both pass MCCREATE.
 */
public final class MCEditActionRunnable implements Runnable {
    public final int action;
    public final MCEditFragment fragment;
    public final MainActivity activity;
    public final String body;

    public MCEditActionRunnable(MCEditFragment mcEditFragment, MainActivity mainActivity, String body, int action) {
        this.action = action;
        this.fragment = mcEditFragment;
        this.activity = mainActivity;
        this.body = body;
    }

    @Override
    public final void run() {
        MCEditFragment mcEditFragment = this.fragment;
        switch (this.action) {
            // Example: mMCID 12 and mUcr 5 give ".../message-channels/12?ucr=5".
            case 0:
                this.activity.actionCall("*SERVER*/api/v2/message-channels/" + mcEditFragment.mMCID + "?ucr=" + mcEditFragment.mUcr, 3, this.body, 0, MainActivity.FragmentEnum.MCCREATE);
                return;
            // mMCID is not used here, so the new-channel URL carries only the ucr.
            default:
                this.activity.actionCall("*SERVER*/api/v2/message-channels?ucr=" + mcEditFragment.mUcr, 2, this.body, 0, MainActivity.FragmentEnum.MCCREATE);
                return;
        }
    }
}
