package com.norvivan.androidapp.activity.messages;

import com.norvivan.androidapp.activity.MainActivity;

/**
 * Runnable for the channel form. 0 updates channel mMCID with method code 3; any other value
 * creates a channel with code 2. Both pass MCCREATE.
 */
public final class MCEditActionRunnable implements Runnable {
    public final int $r8$classId;
    public final MCEditFragment f$0;
    public final MainActivity f$1;
    public final String f$2;

    public MCEditActionRunnable(MCEditFragment mcEditFragment, MainActivity mainActivity, String str, int i) {
        this.$r8$classId = i;
        this.f$0 = mcEditFragment;
        this.f$1 = mainActivity;
        this.f$2 = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.$r8$classId;
        String str = this.f$2;
        MainActivity mainActivity = this.f$1;
        MCEditFragment mcEditFragment = this.f$0;
        switch (i) {
            case 0:
                mainActivity.actionCall("*SERVER*/api/v2/message-channels/" + mcEditFragment.mMCID + "?ucr=" + mcEditFragment.mUcr, 3, str, 0, MainActivity.FragmentEnum.MCCREATE);
                return;
            default:
                mainActivity.actionCall("*SERVER*/api/v2/message-channels?ucr=" + mcEditFragment.mUcr, 2, str, 0, MainActivity.FragmentEnum.MCCREATE);
                return;
        }
    }
}
