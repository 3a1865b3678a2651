package com.norvivan.androidapp.activity.messages;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Pair;

import com.norvivan.androidapp.models.Attachment;
import com.norvivan.androidapp.service.ServiceHandler;

/**
 * Dialog button listener: with $r8$classId 1 (the only variant) it deletes the uploaded attachment
 * f$1 on the server in the background, then from f$0's list.
 */
public final class AttachmentDeleteClickListener implements DialogInterface.OnClickListener {
    public final int $r8$classId;
    public final AbstractANEEditFragment f$0;
    public final Attachment f$1;

    public AttachmentDeleteClickListener(AbstractANEEditFragment fragment, Attachment attachment, int i) {
        this.$r8$classId = i;
        this.f$0 = fragment;
        this.f$1 = attachment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        AbstractANEEditFragment fragment = this.f$0;
        Attachment attachment = this.f$1;
        Activity activity = fragment.requireActivity();
        ServiceHandler serviceHandler = new ServiceHandler(activity);
        new Thread(() -> {
            Pair<String, Integer> answer = serviceHandler.makeServiceCall(4, "*SERVER*/api/v2/attachments/" + attachment.id, null, true);
            if (answer != null && answer.second == 200) {
                fragment.bestandsdaten.pull();
                activity.runOnUiThread(() -> {
                    fragment.attachments.remove(attachment);
                    fragment.attachmentSetup();
                });
            }
        }).start();
    }
}
