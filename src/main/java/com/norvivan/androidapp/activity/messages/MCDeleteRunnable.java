package com.norvivan.androidapp.activity.messages;

import com.norvivan.androidapp.activity.MainActivity;

/** Runnable: with $r8$classId 0 (the only variant) it deletes f$0's channel through actionCall. */
public final class MCDeleteRunnable implements Runnable {
    public final int $r8$classId;
    public final MessageDetailFragment f$0;
    public final MainActivity f$1;

    public MCDeleteRunnable(MessageDetailFragment messageDetailFragment, MainActivity mainActivity, int i) {
        this.$r8$classId = i;
        this.f$0 = messageDetailFragment;
        this.f$1 = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MessageDetailFragment messageDetailFragment = this.f$0;
        this.f$1.actionCall("*SERVER*/api/v2/message-channels/" + messageDetailFragment.messageChannelID + "?ucr=" + messageDetailFragment.bestandsdaten.activeUCR,
                4, null, 0, MainActivity.FragmentEnum.MCCREATE);
    }
}
