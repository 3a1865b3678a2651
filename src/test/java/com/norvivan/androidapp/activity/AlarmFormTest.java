/*
 * Drives the alarm edit form against the test server that AppTest starts: saving edits and new
 * alarms with or without a picked file, opening picked, downloaded and encrypted attachments, and
 * deleting attachments. Each test reaches the form through form(), works attachment rows through
 * tap() and checks both the app's state and what the server recorded.
 */
package com.norvivan.androidapp.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.norvivan.androidapp.AppTest;
import com.norvivan.androidapp.Bestandsdaten;
import com.norvivan.androidapp.R;
import com.norvivan.androidapp.activity.messages.AlarmDetailEditFragment;
import com.norvivan.androidapp.models.Alarmitem;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class AlarmFormTest extends AppTest {
    /**
     * A negative position opens an empty form via the new-alarm button; otherwise long-pressing
     * that list row opens the alarm for editing.
     */
    private AlarmDetailEditFragment form(int position) {
        if (position < 0) {
            click(R.id.alarm_new);
        } else {
            list().getOnItemLongClickListener().onItemLongClick(list(), null, position, 0);
        }
        return fragment("EDIT_TAG");
    }

    /** Taps attachment row position and presses open (positive) or delete (negative). */
    private void tap(AlarmDetailEditFragment form, int position, int which) {
        ListView rows = form.getDialog().findViewById(R.id.list);
        rows.performItemClick(null, position, 0);
        // With text null fillAndPress fills no field, so id 0 is never looked up and only the
        // button is pressed.
        fillAndPress(latest(), 0, null, which);
    }

    private File downloaded(String name) {
        return new File(activity.getExternalFilesDir("Download"), name);
    }

    @Test
    public void saveEditsOrCreatesWithOrWithoutFiles() throws Exception {
        String[] requests = {"PUT /api/v2/alarms/2?ucr=3", "PUT /api/v2/alarms/2?ucr=3", "POST /api/v2/alarms?ucr=3", "POST /api/v2/alarms?ucr=3"};
        for (int variant = 0; variant < 4; variant++) {
            // Variants 0 and 1 edit the alarm at list row 1 (PUT to alarm 2), variants 2 and 3
            // create one (POST); even variants pick a file first.
            Dialog form = form(variant < 2 ? 1 : -1).getDialog();
            if (variant % 2 == 0) {
                pick(form, new File(activity.getCacheDir(), "note" + variant + ".txt"));
            }
            String title = "Variant " + variant;
            fillAndPress(form, R.id.title, title, BUTTON_POSITIVE);
            await(() -> Bestandsdaten.getInstance(activity, false).alarms.stream().anyMatch(alarm -> alarm.title.equals(title)));
            Alarmitem saved = Bestandsdaten.getInstance(activity, false).alarms.stream().filter(alarm -> alarm.title.equals(title)).findFirst().get();
            assertEquals(variant == 3 ? 0 : 1, saved.attachments.size());
            // variant & 2 names the expected file: variant 1 gives 0, so the edit without a pick
            // still carries note0.txt from variant 0, and variant 2 gives note2.txt.
            assertTrue(variant == 3 || saved.attachments.get(0).name.equals("note" + (variant & 2) + ".txt"));
            assertTrue(server.requests.contains(requests[variant]));
        }
    }

    @Test
    public void openLocalCachedAndDownloadedFilesOrSayThereIsNoViewer() throws Exception {
        AlarmDetailEditFragment form = form(0);
        String local = pick(form.getDialog(), new File(activity.getCacheDir(), "local.txt")).toString();
        // Row 2 is the picked file after the two uploaded attachments; it opens by its own file
        // URI.
        tap(form, 2, BUTTON_POSITIVE);
        assertEquals(local, started());
        tap(form, 0, BUTTON_POSITIVE);
        download();
        assertEquals("content://com.norvivan.androidapp.provider/download/plan.pdf", started());
        assertEquals("%PDF-1.4 site plan of the school", Files.readString(downloaded("plan.pdf").toPath()));
        tap(form, 0, BUTTON_POSITIVE);
        assertEquals("content://com.norvivan.androidapp.provider/download/plan.pdf", started());
        // Opening plan.pdf again reuses the downloaded file, so the download manager still holds
        // one request.
        assertEquals(1, shadowOf(activity.getSystemService(android.app.DownloadManager.class)).getRequestCount());
        // From here Robolectric resolves no activity for the intent, so openFile returns false and
        // the form says so.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(form, 0, BUTTON_POSITIVE);
        assertEquals("No app can show application/pdf", snackbar());
    }

    @Test
    public void openEncryptedFileWithTheClusterKeys() throws Exception {
        AlarmDetailEditFragment form = form(0);
        tap(form, 1, BUTTON_POSITIVE);
        download();
        assertEquals("content://com.norvivan.androidapp.provider/download/22_codes.txt", started());
        assertEquals("Gate code 4711, key box at the side entrance.", Files.readString(downloaded("22_codes.txt").toPath()));
        // The form loaded the keys of cluster 5; the copy's name is file reference 22 plus the
        // attachment name.
        assertEquals(5, form.encKeys.clusterID);
        downloaded("22_codes.txt").delete();
        tap(form, 1, BUTTON_POSITIVE);
        assertEquals("content://com.norvivan.androidapp.provider/download/22_codes.txt", started());
        // After the decrypted copy and then the file named 22 are deleted, each tap still ends at
        // the same decrypted copy's URI.
        downloaded("22").delete();
        tap(form, 1, BUTTON_POSITIVE);
        assertEquals("content://com.norvivan.androidapp.provider/download/22_codes.txt", started());
    }

    @Test
    public void deleteLocalAtOnceAndUploadedAfterConfirming() throws Exception {
        AlarmDetailEditFragment form = form(0);
        pick(form.getDialog(), new File(activity.getCacheDir(), "local.txt"));
        // A file not yet uploaded is removed at once, with no confirmation dialog.
        tap(form, 2, BUTTON_NEGATIVE);
        assertEquals(2, form.attachments.size());
        assertTrue(form.files.isEmpty());
        tap(form, 0, BUTTON_NEGATIVE);
        // An uploaded attachment first asks; confirming removes it on the server, leaving alarm 1
        // one attachment.
        fillAndPress(latest(), 0, null, BUTTON_POSITIVE);
        await(() -> form.attachments.size() == 1);
        assertEquals(1, item("alarms", 1).optJSONArray("attachments").length());
    }
}
