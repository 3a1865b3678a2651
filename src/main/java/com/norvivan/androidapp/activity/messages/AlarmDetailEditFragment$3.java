package com.norvivan.androidapp.activity.messages;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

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
public final class AlarmDetailEditFragment$3 extends BroadcastReceiver {
    private final AlarmDetailEditFragment fragment;
    private final ProgressDialog progressDialog;
    private final DownloadManager downloadManager;
    private final int clusterID;
    private final Attachment attachment;
    private final File file;

    public AlarmDetailEditFragment$3(AlarmDetailEditFragment fragment, ProgressDialog progressDialog, DownloadManager downloadManager, int clusterID, Attachment attachment, File file) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
        this.downloadManager = downloadManager;
        this.clusterID = clusterID;
        this.attachment = attachment;
        this.file = file;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.unregisterReceiver(this);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
        try (Cursor cursor = downloadManager.query(query)) {
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                if (!attachment.encrypted) {
                    if (!attachment.openFile(context, FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file))) {
                        fragment.error(attachment.mimeType);
                    }
                } else if (fragment.encKeys != null && fragment.encKeys.clusterID == clusterID) {
                    attachment.openFile(context, Uri.fromFile(file), fragment.encKeys.getEncryptionKey());
                } else {
                    new AlarmDetailEditFragment$2(fragment, clusterID, context, attachment, file).start();
                }
            } else {
                Logger.log("AlarmDetailEdit", 6, "Error: Download failed");
                ((MainActivity) fragment.requireActivity()).snackbarMessage(2, fragment.getString(R.string.snackbar_download_failed), true);
            }
        }
        progressDialog.dismiss();
    }
}
