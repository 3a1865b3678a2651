/*
 * Handles the buttons of an attachment dialog in the alarm editor. Opening a local, not yet
 * uploaded file (negative id) views its content uri directly. Otherwise the code looks in the
 * app's external Downloads folder for a cached copy and opens it: plain copies directly, and
 * encrypted copies with the fragment's stored key or through AlarmDetailEditKeyThread. If no
 * usable copy exists, it downloads the file with DownloadManager and leaves the rest to
 * AlarmDetailEditDownloadReceiver. Deleting a local file removes it from the fragment's files and
 * attachments lists, while a server attachment first asks for confirmation through
 * AttachmentDeleteClickListener.
 */
package com.norvivan.androidapp.activity.messages;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.norvivan.androidapp.Bestandsdaten;
import com.norvivan.androidapp.R;
import com.norvivan.androidapp.helper.Logger;
import com.norvivan.androidapp.models.Attachment;
import com.norvivan.androidapp.models.EncKeys;
import com.norvivan.androidapp.models.NewFile;

import io.sentry.Sentry;

import java.io.File;
import java.util.ArrayList;

/**
 * Dialog button handler for one attachment. action 0 opens it, downloading first if needed; any
 * other value deletes it.
 */
public final class AlarmDetailEditAttachmentClickListener implements DialogInterface.OnClickListener {
    // 0 opens or downloads the attachment, any other value deletes it.
    public final int action;
    public final AlarmDetailEditFragment fragment;
    public final Attachment attachment;
    public final Context context;

    public AlarmDetailEditAttachmentClickListener(AlarmDetailEditFragment alarmDetailEditFragment, Attachment attachment, Context context, int action) {
        this.action = action;
        this.fragment = alarmDetailEditFragment;
        this.attachment = attachment;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // index is used only by the delete branch, when it scans the attachments list.
        int index = 0;
        AlarmDetailEditFragment alarmDetailEditFragment = this.fragment;
        switch (this.action) {
            case 0:
                ArrayList<NewFile> files = alarmDetailEditFragment.files;
                int attachmentID = attachment.id;
                boolean encrypted = attachment.encrypted;
                if (attachmentID < 0) {
                    // Negative ids are local files that have not been uploaded yet
                    for (int j = 0; j < files.size(); j++) {
                        NewFile newFile = files.get(j);
                        if (newFile != null && newFile.id == attachment.id) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(newFile.uri);
                            // The viewer app may read the content uri.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Logger.log("AlarmDetailEdit", Log.ERROR, "openFile aNFE " + e);
                                Sentry.captureException(e);
                            }
                        }
                    }
                    return;
                }
                // centralCluster is read on every server attachment, so it must be non-null here;
                // its id decides whether the stored key fits.
                int clusterID = alarmDetailEditFragment.centralCluster.id;
                // Encrypted files need bestandsdaten, so opening stops here when it is null.
                if (alarmDetailEditFragment.bestandsdaten == null && encrypted) {
                    Logger.log("AlarmDetailEdit", Log.ERROR, "dl bestandsdaten null and encrypted");
                    return;
                }
                String name = attachment.name;
                String mimeType = attachment.mimeType;
                int attachmentRefID = attachment.fileReferenceId;
                Logger.log("AlarmDetailEdit", Log.DEBUG, "download " + name);
                Context fragmentContext = alarmDetailEditFragment.getContext();
                if (fragmentContext == null) {
                    Logger.log("AlarmDetailEdit", Log.ERROR, "Context null!");
                    return;
                }
                // Encrypted files are cached under their file reference id, for example 812, and
                // plain files under their name; the decrypted copy uses decFilename.
                String fileName = encrypted ?  attachmentRefID + "" : name;
                File file = new File(fragmentContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
                // First case: the downloaded file itself is already cached.
                if (file.exists()) {
                    Logger.log("AlarmDetailEdit", Log.DEBUG, "file available");
                    if (!encrypted) {
                        // Plain files are shared through the FileProvider authority
                        // <package>.provider; if openFile returns false, error is called with the
                        // mime type.
                        if (!attachment.openFile(fragmentContext, FileProvider.getUriForFile(fragmentContext, fragmentContext.getApplicationContext().getPackageName() + ".provider", file))) {
                            alarmDetailEditFragment.error(fragmentContext, mimeType);
                            return;
                        }
                        return;
                    }
                    EncKeys encKeys = alarmDetailEditFragment.encKeys;
                    // The stored key is used only if it belongs to the same cluster as
                    // centralCluster. Otherwise AlarmDetailEditKeyThread is started with the
                    // cluster id and the cached file.
                    if (encKeys != null && encKeys.clusterID == clusterID) {
                        attachment.openFile(fragmentContext, Uri.fromFile(file), alarmDetailEditFragment.encKeys.getEncryptionKey());
                        return;
                    }
                    Logger.log("AlarmDetailEdit", Log.ERROR, "encry file available but no or wrong key!");
                    new AlarmDetailEditKeyThread(alarmDetailEditFragment, clusterID, fragmentContext, attachment, file).start();
                    return;
                } else if (!encrypted || !new File(fragmentContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), attachment.decFilename()).exists()) {
                    try {
                        Bestandsdaten bestandsdaten = alarmDetailEditFragment.bestandsdaten;
                        // Example: reference id 812 and activeUCR 5 give a URL ending in
                        // file/open/812?ucr=5. *SERVER* is replaced through bestandsdaten when it
                        // is present.
                        String url = (bestandsdaten != null ? bestandsdaten.replaceServer("*SERVER*/api/v2/file/open/") : "*SERVER*/api/v2/file/open/") + attachmentRefID + "?ucr=" + alarmDetailEditFragment.bestandsdaten.activeUCR;
                        Uri uri = Uri.parse(url);
                        Logger.log("AlarmDetailEdit", Log.DEBUG, "url: " + uri);
                        // An indeterminate, cancelable spinner shows the attachment's title and
                        // description, and the dialog is handed to the download receiver.
                        ProgressDialog progressDialog = new ProgressDialog(alarmDetailEditFragment.getContext(), R.style.DivProgressDialog);
                        progressDialog.setMessage(attachment.description);
                        progressDialog.setTitle(attachment.title);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        DownloadManager downloadManager = (DownloadManager) fragmentContext.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        // DownloadManager makes the request itself, so the JWT has to be attached
                        // as an Authorization header.
                        request.addRequestHeader("Authorization", "Bearer " + alarmDetailEditFragment.bestandsdaten.getJWT(false));
                        // The download is saved under the same fileName that the exists check
                        // above looks for, so a later tap finds the cached copy.
                        request.setDestinationInExternalFilesDir(alarmDetailEditFragment.getActivity(), Environment.DIRECTORY_DOWNLOADS, fileName);
                        // The receiver is registered before enqueue so the completion broadcast
                        // cannot be missed. It is exported, because DOWNLOAD_COMPLETE is sent by the
                        // download manager, not this app.
                        AlarmDetailEditDownloadReceiver onComplete = new AlarmDetailEditDownloadReceiver(alarmDetailEditFragment, progressDialog, downloadManager, clusterID, attachment, file);
                        ContextCompat.registerReceiver(fragmentContext, onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);
                        // The broadcast comes on this thread, so after the id is set.
                        onComplete.downloadId = downloadManager.enqueue(request);
                        return;
                    } catch (NullPointerException e) {
                        Logger.log("AlarmDetailEdit", Log.ERROR, "npe " + e);
                        Sentry.captureException(e);
                        return;
                    }
                } else {
                    // Third case: the file is encrypted and its decrypted copy is on disk, so it
                    // opens through the FileProvider like a plain file.
                    Logger.log("AlarmDetailEdit", Log.DEBUG, "decFile available ");
                    if (!attachment.openFile(fragmentContext, FileProvider.getUriForFile(fragmentContext, fragmentContext.getApplicationContext().getPackageName() + ".provider", new File(fragmentContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), attachment.decFilename())))) {
                        alarmDetailEditFragment.error(fragmentContext, mimeType);
                        return;
                    }
                    return;
                }
            default:
                ArrayList<NewFile> newFiles = alarmDetailEditFragment.files;
                Attachment attachmentToDelete = this.attachment;
                int deleteID = attachmentToDelete.id;
                // Negative ids are local files, so they are removed without asking for
                // confirmation.
                if (deleteID < 0) {
                    int j = 0;
                    // Only the first entry in files with a matching id is removed.
                    while (true) {
                        if (j >= newFiles.size()) {
                            break;
                        }
                        NewFile newFile = newFiles.get(j);
                        if (newFile != null && newFile.id == deleteID) {
                            newFiles.remove(j);
                            break;
                        }
                        j++;
                    }
                    // Only the first matching attachment is removed, and attachmentSetup is called
                    // only when a match is found; with no match, the method returns with nothing
                    // changed.
                    while (true) {
                        if (index >= alarmDetailEditFragment.attachments.size()) {
                            return;
                        }
                        Attachment existing = alarmDetailEditFragment.attachments.get(index);
                        if (existing != null && existing.id == deleteID) {
                            alarmDetailEditFragment.attachments.remove(index);
                            alarmDetailEditFragment.attachmentSetup();
                            return;
                        }
                        index++;
                    }
                } else {
                    // Server attachments need confirmation. The dialog names the attachment's
                    // title, and its delete button hands the attachment to
                    // AttachmentDeleteClickListener with action 1.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DiveraAlertDialogTheme);
                    builder.setTitle(R.string.delete);
                    builder.setMessage(alarmDetailEditFragment.getString(R.string.attachment_confirm_delete, attachmentToDelete.title));
                    builder.setPositiveButton(R.string.delete, new AttachmentDeleteClickListener(alarmDetailEditFragment, attachmentToDelete, 1));
                    builder.setIcon(R.drawable.ic_delete_white_36dp);
                    builder.show();
                    return;
                }
        }
    }
}
