/*
 * Handles the completion broadcast for one download started from the alarm form. It ignores other
 * ids, then unregisters itself and reads the download's status from DownloadManager. It then picks
 * how to open the file: through a FileProvider URI when plain, with the form's EncKeys when they
 * match clusterID, or through AlarmDetailEditKeyThread otherwise. The progress dialog is dismissed
 * after the query in every handled case, even while a key thread is still running.
 */
package com.norvivan.androidapp.activity.messages;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.norvivan.androidapp.R;
import com.norvivan.androidapp.activity.MainActivity;
import com.norvivan.androidapp.helper.Logger;
import com.norvivan.androidapp.models.Attachment;

import java.io.File;

/**
 * Waits for the download of an attachment of the alarm form: opens the file once it is there (an
 * encrypted one with the cluster's keys, loaded first when missing) or shows the failure.
 */
public final class AlarmDetailEditDownloadReceiver extends BroadcastReceiver {
    /**
     * Holds encKeys and error(), both shared with AlarmDetailEditKeyThread.
     */
    private final AlarmDetailEditFragment fragment;
    /** The activity of the tap: the form may be closed when the download ends. */
    private final Context activity;
    private final ProgressDialog progressDialog;
    private final DownloadManager downloadManager;
    private final int clusterID;
    private final Attachment attachment;
    private final File file;
    /** The id enqueue gave; completions of other downloads are not this receiver's. */
    public long downloadId;

    public AlarmDetailEditDownloadReceiver(AlarmDetailEditFragment fragment, ProgressDialog progressDialog, DownloadManager downloadManager, int clusterID, Attachment attachment, File file) {
        this.fragment = fragment;
        // requireActivity throws when the fragment is detached, so the receiver must be built
        // while the form is attached.
        this.activity = fragment.requireActivity();
        this.progressDialog = progressDialog;
        this.downloadManager = downloadManager;
        this.clusterID = clusterID;
        this.attachment = attachment;
        this.file = file;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Completions of other downloads return here without unregistering, so the receiver keeps
        // waiting for its own.
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
            return;
        }
        // Unregistering first means one completion is handled once, whatever happens below.
        context.unregisterReceiver(this);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        try (Cursor cursor = downloadManager.query(query)) {
            // An empty cursor, for example a download that was removed, takes the failure branch
            // like any unsuccessful status.
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                if (!attachment.encrypted) {
                    // The authority is the package name plus ".provider" and has to match a
                    // declared FileProvider for getUriForFile to succeed.
                    if (!attachment.openFile(context, FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file))) {
                        fragment.error(activity, attachment.mimeType);
                    }
                } else if (fragment.encKeys != null && fragment.encKeys.clusterID == clusterID) {
                    attachment.openFile(context, Uri.fromFile(file), fragment.encKeys.getEncryptionKey());
                } else {
                    // Missing or other-cluster keys are loaded on a new thread, which then opens
                    // the file.
                    new AlarmDetailEditKeyThread(fragment, clusterID, activity, attachment, file).start();
                }
            } else {
                Logger.log("AlarmDetailEdit", Log.ERROR, "Error: Download failed");
                ((MainActivity) activity).snackbarMessage(2, activity.getString(R.string.snackbar_download_failed), true);
            }
        }
        progressDialog.dismiss();
    }
}
