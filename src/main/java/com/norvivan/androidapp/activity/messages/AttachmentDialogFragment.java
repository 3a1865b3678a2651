/*
 * Shows a dialog that lists one message's attachments and, when one is tapped, opens it from local
 * storage or downloads it with the system DownloadManager first. onCreateDialog finds the message
 * by the channel and message ids in the arguments, fills a RecyclerView whose AttachmentAdapter
 * calls back into onMethodCallback, and starts a thread that loads the EncKeys of the channel's
 * cluster. onMethodCallback uses those keys for encrypted files, or loads them on its own thread
 * when they are missing or belong to another cluster. For a download it registers a receiver that
 * opens the file once that download completes. clusterID, encKeys and bestandsdaten are fields
 * shared by dialog creation, the tap handler and these worker threads.
 */
package com.norvivan.androidapp.activity.messages;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivan.androidapp.Bestandsdaten;
import com.norvivan.androidapp.R;
import com.norvivan.androidapp.activity.MainActivity;
import com.norvivan.androidapp.adapter.AttachmentAdapter;
import com.norvivan.androidapp.helper.Logger;
import com.norvivan.androidapp.models.Attachment;
import com.norvivan.androidapp.models.EncKeys;
import com.norvivan.androidapp.models.Message;
import com.norvivan.androidapp.models.Messengerchannel;
import com.norvivan.androidapp.models.Messengerchannelobject;

import io.sentry.Sentry;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class AttachmentDialogFragment extends DialogFragment implements AttachmentAdapter.AdapterCallback {
    /**
     * Set in onCreateDialog; 0 means no messenger channel was found. Every path that uses encKeys
     * first checks that encKeys.clusterID equals this value.
     */
    public int clusterID;
    /**
     * Built only when the message is found; otherwise it is never assigned and the dialog shows
     * just its title and cancel button.
     */
    public RecyclerView attachmentView;
    /**
     * Written from worker threads in onCreateDialog and onMethodCallback, and read on the main
     * thread and in the download receiver, so it may still be null or belong to another cluster
     * when a tap arrives.
     */
    public EncKeys encKeys;
    public Bestandsdaten bestandsdaten;
    public Thread waithread;
    /**
     * Holds the key-loading thread started by onCreateDialog, so that thread can be reached after
     * the dialog is built.
     */
    public Thread keyThread;

    /**
     * The framework recreates fragments through a public no-argument constructor, so the ids come
     * through getArguments rather than constructor parameters.
     */
    public AttachmentDialogFragment() {
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. For example, folder /d/Download with name "../x" resolves to /d/x, which does not
     * start with "/d/Download/" and fails. Adding the separator keeps a sibling such as
     * /d/Download2 from matching, and a path equal to the folder itself fails too. A null folder
     * falls back to the canonical current directory, and any IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String basePath = (folder != null ? folder : new File("")).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shows a snackbar on activity naming the MIME type that has no viewer. Under any other
     * activity, or with none, it reports to Sentry instead.
     */
    public void error(Activity activity, String mimeType) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).snackbarMessage(2, activity.getString(R.string.snackbar_download_failed_noviewer, mimeType), false);
            return;
        }
        Sentry.captureException(new ClassCastException("fail unkown activity " + (activity != null ? activity.getLocalClassName() : "activity null")));
    }

    /**
     * Builds the dialog even when lookups fail. Each failure is only logged, and the dialog then
     * has no list to tap.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getContext();
        final Bundle args = getArguments();

        if (context != null && args != null) {
            bestandsdaten = Bestandsdaten.getInstance(context, false);

            // Bundle.getInt returns 0 for a missing key, so absent ids select a message with id 0
            // in channel 0.
            int messageId = args.getInt("a_id");
            int channelId = args.getInt("a_channel");

            // The central channel object of the active UCR is used only as a non-empty check here
            // and, later, to find the channel that carries the cluster id.
            Messengerchannelobject mc = bestandsdaten.getCentralMCobject(bestandsdaten.activeUCR);
            if (mc == null || mc.messengerchannels == null || mc.messengerchannels.length < 1) {
                Logger.log("AttachmentDialog", Log.ERROR, "no channels");
            } else {
                StringBuilder logBuilder = new StringBuilder("mc.length: ");
                Logger.logAppended(mc.messengerchannels.length, Log.DEBUG, "AttachmentDialog", logBuilder);
                // The query text is built from the two integer ids, and only the list in the
                // pair's first element is used. If several messages match, the first one wins.
                List<Message> data = Message.createFromJson(bestandsdaten, "message_channel_id = " + channelId + " AND message_id = " + messageId).first;

                if (data == null || data.size() <= 0) {
                    Logger.log("AttachmentDialog", Log.ERROR, "no messages");
                } else {
                    Message m = data.get(0);
                    attachmentView = new RecyclerView(getContext(), null);
                    attachmentView.setLayoutManager(new LinearLayoutManager(getContext()));
                    // Passing this as the callback routes every tap in the list to
                    // onMethodCallback.
                    attachmentView.setAdapter(new AttachmentAdapter(context,m.attachments,this));
                    clusterID = 0;

                    // A cluster id is taken only when the first attachment's foreignType is
                    // MESSENGER. Any other type leaves clusterID at 0, so no keys are loaded.
                    if (m.attachments != null && m.attachments.length > 0 && m.attachments[0] != null) {
                        if (m.attachments[0].foreignType == Attachment.ForeignType.MESSENGER) {
                            Messengerchannel mcc = mc.getMessengerchannel(channelId);
                            if (mcc != null) {
                                Logger.log("AttachmentDialog", Log.DEBUG, "messengerchannel found " + mcc);
                                clusterID = mcc.clusterId;
                            }
                        }
                    }

                    // Keys are loaded again only when none exist or they belong to another
                    // cluster. The reuse branch applies when the same fragment instance builds its
                    // dialog again.
                    if (clusterID > 0) {
                        if (encKeys == null || !(encKeys.clusterID == clusterID)) {
                            keyThread = new Thread() {
                                // EncKeys is built on this worker thread, and the checks are
                                // posted to attachmentView so the logging runs on the UI thread. A
                                // tap before this thread finishes sees encKeys null or mismatched
                                // and loads its own keys.
                                @Override
                                public void run() {
                                    encKeys = new EncKeys(clusterID, context);
                                    attachmentView.post(() -> {
                                        if (encKeys.dhSecret == null) {
                                            Logger.log("AttachmentDialog", Log.ERROR, "no dhSecret");
                                        }
                                        if (encKeys.hmacSecret == null) {
                                            Logger.log("AttachmentDialog", Log.ERROR, "no hmacSecret");
                                        }
                                        if (encKeys.group == null) {
                                            Logger.log("AttachmentDialog", Log.ERROR, "no group");
                                        }
                                    });
                                }
                            };
                            keyThread.start();
                        } else {
                            Logger.log("AttachmentDialog", Log.DEBUG, "encKeys already there");
                        }
                    } else {
                        // Also reached for non-messenger attachments. Plain files still open and
                        // download without keys, so only encrypted ones depend on this value.
                        Logger.reportMessage(Log.ERROR, "AttachmentDialog", "clusterID == 0", "clusterID == 0");
                    }
                }
            }
        } else {
            Logger.log("AttachmentDialog", Log.ERROR, "no context or extras");
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DiveraAlertDialogTheme);
        builder.setTitle(R.string.messenger_attachment_title);
        builder.setView(attachmentView);
        // Buttons of an AlertDialog dismiss it on their own, so the empty handler just closes the
        // dialog.
        builder.setNegativeButton(android.R.string.cancel, (DialogInterface dialog, int which) -> {

        });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Handles a tap with three outcomes, in order: open the stored file, open an earlier decrypted
     * copy of an encrypted file, or download it. Every outcome ends in dismiss, and any work still
     * pending runs in threads or in the receiver.
     */
    @Override
    public void onMethodCallback(Attachment attachment) {
        // Copied into a local so the threads and the receiver below use the cluster id as it was
        // at tap time.
        int clusterID = this.clusterID;
        if (bestandsdaten == null && attachment.encrypted) {
            Logger.log("AttachmentDialog", Log.ERROR, "dl bestandsdaten null and encrypted");
            return;
        }
        String url;
        String fileName = attachment.name;
        String mimeType = attachment.mimeType;
        int mFileReferenceId = attachment.fileReferenceId;
        boolean encrypted = attachment.encrypted;

        Logger.log("AttachmentDialog", Log.DEBUG, "download " + fileName);
        Context c = getContext();
        if (c != null) {
            File downloadDir = c.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // Encrypted files are stored under their file reference id and plain ones under their
            // own name, for example "4711" for an encrypted file whose reference id is 4711. The
            // download destination below uses the same name, so this File is also where the
            // downloaded bytes land.
            File file = new File(downloadDir, encrypted ? "" + mFileReferenceId : fileName);
            // The name comes with the attachment and may contain path segments. Any name that
            // resolves outside the downloads folder ends the tap here.
            if (!isInsideFolder(downloadDir, file)) {
                Logger.log("AttachmentDialog", Log.ERROR, "invalid file name " + fileName);
                this.dismiss();
                return;
            }
            if (file.exists()) {
                Logger.log("AttachmentDialog", Log.DEBUG, "file available");
                // Plain files are shared as a content Uri from the FileProvider with authority
                // "<package>.provider". A false result from openFile shows the no-viewer message.
                if (!encrypted) {
                    Uri contentUri = FileProvider.getUriForFile(c, c.getApplicationContext().getPackageName() + ".provider", file);
                    if (!attachment.openFile(c, contentUri)) {
                        error(getActivity(), mimeType);
                    }
                } else {
                    // An encrypted file gets a file Uri plus the cluster's encryption key. The
                    // result of this openFile call is not checked, so no error snackbar appears on
                    // this path.
                    if (encKeys != null && encKeys.clusterID == clusterID) {
                        attachment.openFile(c, Uri.fromFile(file), this.encKeys.getEncryptionKey());
                    } else {
                        // The thread captures c and file and keeps running after the dismiss
                        // below. It also replaces the shared encKeys with keys for this tap's
                        // cluster.
                        Logger.log("AttachmentDialog", Log.ERROR, "encry file available but no or wrong key!");
                        // load the keys of the cluster in the background, then open the file
                        new Thread() {
                            @Override
                            public void run() {
                                encKeys = new EncKeys(clusterID, c);
                                attachment.openFile(c, Uri.fromFile(file), encKeys.getEncryptionKey());
                            }
                        }.start();
                    }
                }
                this.dismiss();
                return;
            }
            // Without the raw file, an encrypted attachment may still have a decrypted copy named
            // by decFilename from an earlier open. That copy is checked against the folder and
            // then opened like a plain file.
            if (encrypted) {
                File decFile = new File(downloadDir, attachment.decFilename());
                if (!isInsideFolder(downloadDir, decFile)) {
                    Logger.log("AttachmentDialog", Log.ERROR, "invalid file name " + fileName);
                    this.dismiss();
                    return;
                }
                if (decFile.exists()) {
                    Logger.log("AttachmentDialog", Log.DEBUG, "decFile available ");
                    Uri contentUri = FileProvider.getUriForFile(c, c.getApplicationContext().getPackageName() + ".provider", decFile);
                    if (!attachment.openFile(c, contentUri)) {
                        error(getActivity(), mimeType);
                    }
                    this.dismiss();
                    return;
                }
            }
            try {
                // The file reference id and the active UCR form the path tail. For example, id 12
                // with UCR 3 gives "file/open/12?ucr=3". The catch at the end of this block also
                // covers a null bestandsdaten, since activeUCR and getJWT are read from it.
                url = (bestandsdaten != null ? bestandsdaten.replaceServer("*SERVER*/api/v2/file/open/") : "*SERVER*/api/v2/file/open/") + mFileReferenceId + "?ucr=" + bestandsdaten.activeUCR;
                Logger.log("AttachmentDialog", Log.DEBUG, "url: " + url);
                final Uri downloadUri = Uri.parse(url);
                // The spinner stays until the receiver handles this download's broadcast.
                // Cancelling it only closes the spinner; the download and the receiver go on.
                ProgressDialog progress = new ProgressDialog(getContext(), R.style.DivProgressDialog);
                progress.setMessage(attachment.description);
                progress.setTitle(attachment.title);
                progress.setIndeterminate(true);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setCancelable(true);
                progress.show();
                DownloadManager manager = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(
                        downloadUri);
                // The request carries the token from getJWT(false) as a bearer Authorization
                // header.
                request.addRequestHeader("Authorization", "Bearer " + bestandsdaten.getJWT(false));
                // The destination is the app's external Downloads folder under the same name as
                // file, which the receiver later opens.
                request.setDestinationInExternalFilesDir(getActivity(), Environment.DIRECTORY_DOWNLOADS, encrypted ? "" + mFileReferenceId : fileName);
                // This dialog is dismissed at the end of the tap, so the receiver shows its messages
                // on the activity of the tap. downloadId[0] is set by enqueue below.
                Activity activity = getActivity();
                // A one-element array lets the receiver, created before enqueue returns, read the
                // id assigned afterwards, because captured locals cannot be reassigned.
                long[] downloadId = new long[1];
                // receiver for download complete
                BroadcastReceiver onComplete = new BroadcastReceiver() {
                    // Runs on the main thread for each ACTION_DOWNLOAD_COMPLETE broadcast while
                    // the receiver is registered.
                    @Override
                    public void onReceive(Context context1, Intent intent) {
                        Logger.log("AttachmentDialog", Log.DEBUG, "broadcast rec " + intent);
                        String action = intent.getAction();
                        // Every completed download reaches this receiver. Only this one's is
                        // handled, and the receiver is released with it.
                        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId[0]) {
                            c.unregisterReceiver(this);
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(downloadId[0]);
                            // If the query finds no row for the id, nothing is opened or shown,
                            // but the cursor is still closed and the spinner dismissed.
                            Cursor cursor = manager.query(query);
                            if (cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                                if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                                    try {
                                        // The receiver's own context1 opens the file, since the
                                        // fragment has been dismissed by now. Any exception while
                                        // opening is logged and sent to Sentry instead of leaving
                                        // onReceive.
                                        if (!attachment.encrypted) {
                                            if (!attachment.openFile(context1, FileProvider.getUriForFile(context1, context1.getApplicationContext().getPackageName() + ".provider", file))) {
                                                error(activity, attachment.mimeType);
                                            }
                                        } else {
                                            // The shared encKeys may have been loaded in the
                                            // meantime by the thread started in onCreateDialog.
                                            // Otherwise a new thread loads keys for the cluster id
                                            // captured at tap time.
                                            if (encKeys != null && encKeys.clusterID == clusterID) {
                                                attachment.openFile(context1, Uri.fromFile(file), encKeys.getEncryptionKey());
                                            } else {
                                                Logger.log("AttachmentDialog", Log.ERROR, "encry file available but no or wrong key!");
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        encKeys = new EncKeys(clusterID, context1);
                                                        attachment.openFile(context1, Uri.fromFile(file), encKeys.getEncryptionKey());
                                                    }
                                                }.start();
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger.log("AttachmentDialog", Log.ERROR, "exec activity " + e);
                                        Sentry.captureException(e);
                                    }
                                } else {
                                    // The reason code is only logged. The snackbar text depends on
                                    // whether bestandsdaten reports multiple UCRs, and with a null
                                    // activity nothing is shown at all.
                                    int message = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                                    Logger.log("AttachmentDialog", Log.ERROR, "Error: Download failed, message: " + message);
                                    if (bestandsdaten != null && bestandsdaten.multipleUCR) {
                                        if (activity != null) {
                                            if (activity instanceof MainActivity) {
                                                ((MainActivity) activity).snackbarMessage(2, activity.getString(R.string.snackbar_download_failed_ownusergroup), false);
                                            } else {
                                                Sentry.captureException(new ClassCastException("fail unkown activity " + activity.getLocalClassName()));
                                            }
                                        }
                                    } else {
                                        if (activity != null) {
                                            if (activity instanceof MainActivity) {
                                                ((MainActivity) activity).snackbarMessage(2, activity.getString(R.string.snackbar_download_failed), true);
                                            } else {
                                                Sentry.captureException(new ClassCastException("fail unkown activity " + activity.getLocalClassName()));
                                            }
                                        }
                                    }
                                }
                            }
                            cursor.close();
                            // Runs for this download's broadcast, successful or not.
                            progress.dismiss();
                        }
                    }
                };
                // register receiver for download completion; the broadcast comes from the system download provider
                ContextCompat.registerReceiver(c, onComplete,
                        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);
                // enqueue puts the download request in the queue. The broadcast comes on this
                // thread, so after the id is set.
                downloadId[0] = manager.enqueue(request);
            } catch (NullPointerException e) {
                Logger.log("AttachmentDialog", Log.ERROR, "npe " + e);
                Sentry.captureException(e);
            }
        } else {
            Logger.log("AttachmentDialog", Log.ERROR, "Context null!");
        }
        this.dismiss();
    }
}
