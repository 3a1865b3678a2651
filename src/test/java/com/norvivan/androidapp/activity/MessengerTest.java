/*
 * Tests of the messenger channel dialog and its attachments. open() clicks list row 0, taps the
 * messenger button and keeps the MESSENGER_TAG fragment in channel, so every test must call it
 * before reading that field. The tests check several things in turn: read marking against the
 * channel, Bestandsdaten's central object 3 and the server's stored channel 7; sending a message;
 * opening, downloading and failing to open attachments through Robolectric shadows; and deleting,
 * renaming, notification settings and channel creation.
 */
package com.norvivan.androidapp.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.norvivan.androidapp.AppTest;
import com.norvivan.androidapp.Bestandsdaten;
import com.norvivan.androidapp.R;
import com.norvivan.androidapp.activity.messages.AttachmentDialogFragment;
import com.norvivan.androidapp.activity.messages.MessageDetailFragment;

import java.io.File;

import org.junit.Test;

public class MessengerTest extends AppTest {
    /**
     * Null until open() runs; each test gets a fresh instance, so this is set again per test.
     */
    private MessageDetailFragment channel;

    private ListView open() {
        list().performItemClick(null, 0, 0);
        idle();
        click(R.id.messenger);
        channel = fragment("MESSENGER_TAG");
        // Returns the message list inside the dialog, not the activity's channel list.
        return channel.getDialog().findViewById(R.id.list);
    }

    private void clickIn(DialogFragment fragment, int id) {
        fragment.getDialog().findViewById(id).performClick();
        // The idle call lets work posted by the click run before the caller goes on.
        idle();
    }

    private int centralUnread() {
        // The unread count of the central object with key 3, which should track the open channel's
        // own count.
        return Bestandsdaten.getInstance(activity, false).getCentralMCobject(3).unread;
    }

    /** Opens the attachments of message 31 and taps row. */
    private void tapAttachment(ListView messages, int row) {
        // Row 1 of the message list is the message whose attachments are used; row picks an
        // attachment view by child index.
        messages.performItemClick(null, 1, 0);
        this.<AttachmentDialogFragment>fragment("ATTACHMENT_TAG").attachmentView.getChildAt(row).performClick();
        idle();
    }

    @Test
    public void showsTheMessagesAndMarksThemRead() throws Exception {
        assertEquals(3, open().getCount());
        // Opening the channel marks it read. The central count, the channel count and the server's
        // channel 7 all drop to 0, and lastMessageID moves to 32.
        await(() -> centralUnread() == 0);
        assertEquals(0, channel.messengerchannel.unread);
        assertEquals(32, channel.messengerchannel.selfAccess.lastMessageID);
        assertEquals(0, item("message_channels", 7).optInt("unread"));
    }

    @Test
    public void marksReadOnlyAfterHttp200() throws Exception {
        signIn("expired");
        open();
        await(() -> server.requests.contains("POST /api/v2/message-channels/activity/7"));
        // The fixed wait and idle give any reply time to be handled before the test asserts that
        // both counts are still 2.
        Thread.sleep(200);
        idle();
        assertEquals(2, channel.messengerchannel.unread);
        assertEquals(2, centralUnread());
    }

    @Test
    public void sendMessage() throws Exception {
        ListView messages = open();
        ((EditText) channel.getDialog().findViewById(R.id.message)).setText("On site");
        clickIn(channel, R.id.send);
        // Sending appends the text as a fourth row at index 3.
        await(() -> messages.getCount() == 4);
        assertEquals("On site", messages.getItemAtPosition(3).toString());
    }

    @Test
    public void attachmentsOpenDownloadedCachedOrDecryptedAndStayInTheDownloadFolder() throws Exception {
        ListView messages = open();
        // Attachment 0 needs a download before it opens and is served as 22_codes.txt from the
        // download folder.
        tapAttachment(messages, 0);
        download();
        assertEquals("content://com.norvivan.androidapp.provider/download/22_codes.txt", started());
        tapAttachment(messages, 1);
        download();
        assertEquals("content://com.norvivan.androidapp.provider/download/plan.pdf", started());
        // A second look must find no further started activity, so the plan.pdf download opened it
        // just once.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Tapping attachment 1 again opens it with no download step.
        tapAttachment(messages, 1);
        assertEquals("content://com.norvivan.androidapp.provider/download/plan.pdf", started());
        // The file stored as "22" is removed, yet attachment 0 still opens at the same URI with no
        // download call.
        new File(activity.getExternalFilesDir("Download"), "22").delete();
        tapAttachment(messages, 0);
        assertEquals("content://com.norvivan.androidapp.provider/download/22_codes.txt", started());
        tapAttachment(messages, 2);
        // Tapping attachment 2 closes the attachment dialog instead of opening anything.
        assertNull(fragment("ATTACHMENT_TAG"));
        // Only the two downloads so far went to DownloadManager.
        assertEquals(2, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
        new File(activity.getExternalFilesDir("Download"), "plan.pdf").delete();
        // With checkActivities(true), Robolectric starts only activities that resolve, so viewing
        // the fresh PDF finds no handler and a snackbar reports it.
        shadowOf(activity.getApplication()).checkActivities(true);
        tapAttachment(messages, 1);
        download();
        assertEquals("No app can show application/pdf", snackbar());
        // No receiver for ACTION_DOWNLOAD_COMPLETE may stay registered once the downloads are
        // done.
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
    }

    @Test
    public void deleteAfterConfirming() throws Exception {
        open();
        clickIn(channel, R.id.delete);
        // Deleting needs a confirmation. After the positive button, channel 7 disappears from the
        // server and the dialog fragment is gone.
        fillAndPress(latest(), 0, null, BUTTON_POSITIVE);
        await(() -> item("message_channels", 7) == null);
        assertNull(fragment("MESSENGER_TAG"));
    }

    @Test
    public void editCreateAndNotificationSettings() throws Exception {
        open();
        clickIn(channel, R.id.edit);
        // Renaming, the notification setting and a new channel each go through a dialog with
        // android.R.id.edit, and each result is awaited on channel or on the central object's
        // channel array.
        fillAndPress(this.<DialogFragment>fragment("EDIT_TAG").getDialog(), android.R.id.edit, "Ops", BUTTON_POSITIVE);
        await(() -> "Ops".equals(channel.messengerchannel.title));
        clickIn(channel, R.id.settings);
        fillAndPress(this.<DialogFragment>fragment("SETTINGS_TAG").getDialog(), android.R.id.edit, "none", BUTTON_POSITIVE);
        await(() -> "none".equals(channel.messengerchannel.notification));
        click(R.id.new_channel);
        fillAndPress(this.<DialogFragment>fragment("EDIT_TAG").getDialog(), android.R.id.edit, "Logistics", BUTTON_POSITIVE);
        await(() -> Bestandsdaten.getInstance(activity, false).getCentralMCobject(3).messengerchannels.length == 2);
    }
}
