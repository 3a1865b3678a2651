/*
 * Runs when the encrypted attachment's keys are missing or belong to another cluster. It builds
 * EncKeys for clusterID on this thread and stores them in the fragment, where the download
 * receiver reuses them for later files of the same cluster. Then it opens the file with them; a
 * failed open is reported on context, the activity.
 */
package com.norvivan.androidapp.activity.messages;

import android.content.Context;
import android.net.Uri;

import com.norvivan.androidapp.models.Attachment;
import com.norvivan.androidapp.models.EncKeys;

import java.io.File;

/** Loads the keys of cluster clusterID for the form, then opens the encrypted file with them. */
public final class AlarmDetailEditKeyThread extends Thread {
    private final AlarmDetailEditFragment fragment;
    private final int clusterID;
    private final Context context;
    private final Attachment attachment;
    private final File file;

    public AlarmDetailEditKeyThread(AlarmDetailEditFragment fragment, int clusterID, Context context, Attachment attachment, File file) {
        this.fragment = fragment;
        this.clusterID = clusterID;
        this.context = context;
        this.attachment = attachment;
        this.file = file;
    }

    @Override
    public void run() {
        // Replaces any keys of another cluster before the open is tried.
        fragment.encKeys = new EncKeys(clusterID, context);
        if (!attachment.openFile(context, Uri.fromFile(file), fragment.encKeys.getEncryptionKey())) {
            fragment.error(context, attachment.mimeType);
        }
    }
}
