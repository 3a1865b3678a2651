/*
 * Deletes an uploaded attachment on the server from a dialog button. The activity and service
 * handler are taken on the click thread, and the call and pull run on a new thread. Only a 200
 * answer changes the form: pull first, then the attachment leaves the list on the UI thread.
 * Failure changes nothing and shows nothing.
 */
package com.norvivan.androidapp.activity.messages;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Pair;

import com.norvivan.androidapp.models.Attachment;
import com.norvivan.androidapp.service.ServiceHandler;

import java.net.HttpURLConnection;

/**
 * Dialog button listener: with action 1 (the only variant) it deletes the uploaded attachment on
 * the server in the background, then from the fragment's list.
 */
public final class AttachmentDeleteClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final AbstractANEEditFragment fragment;
    public final Attachment attachment;

    public AttachmentDeleteClickListener(AbstractANEEditFragment fragment, Attachment attachment, int action) {
        this.action = action;
        this.fragment = fragment;
        this.attachment = attachment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Taken before the thread starts, while the fragment is still attached; the thread only
        // uses this reference.
        Activity activity = fragment.requireActivity();
        ServiceHandler serviceHandler = new ServiceHandler(activity);
        new Thread(() -> {
            Pair<String, Integer> answer = serviceHandler.makeServiceCall(4, "*SERVER*/api/v2/attachments/" + attachment.id, null, true);
            if (answer != null && answer.second == HttpURLConnection.HTTP_OK) {
                // The pull blocks this thread and broadcasts before the local list is changed.
                fragment.bestandsdaten.pull();
                activity.runOnUiThread(() -> {
                    fragment.attachments.remove(attachment);
                    fragment.attachmentSetup();
                });
            }
        }).start();
    }
}
