/*
 * Tests of the events screen, driven through the AppTest helpers against the server the base class
 * exposes. The @Before step opens the events list and waits for its two rows, so every test starts
 * there with row 0 being "Training". Each test clicks views or fills and confirms dialogs, then
 * checks list text, view visibility, the URL that was started, fragment fields or the request
 * lines the server recorded. Results that depend on a server answer are checked through await, not
 * a direct assert.
 */
package com.norvivan.androidapp.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.norvivan.androidapp.AppTest;
import com.norvivan.androidapp.Bestandsdaten;
import com.norvivan.androidapp.R;
import com.norvivan.androidapp.activity.messages.EventDetailEditFragment;
import com.norvivan.androidapp.activity.messages.EventReminderFragment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

public class EventTest extends AppTest {
    @Before
    public void showEvents() throws Exception {
        click(R.id.nav_events);
        // Later tests index rows 0 and 1 directly, so the list must be filled before any of them
        // runs.
        await(() -> list().getCount() == 2);
    }

    @Test
    public void markAllRead() throws Exception {
        // A leading U+25CF dot marks an unread row; once read-all succeeds, the same row shows the
        // bare title.
        assertEquals("\u25CF Training", list().getItemAtPosition(0));
        click(R.id.unread_all);
        await(() -> list().getItemAtPosition(0).equals("Training"));
        // The read-all button hides itself once everything has been marked read.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.unread_all).getVisibility());
        assertTrue(server.requests.contains("POST /api/v2/events/read-all"));
    }

    @Test
    public void markAllReadWithSeveralUcrsShowsTheButtonAgainOnFailure() throws Exception {
        // Turning on multipleUCR in the shared Bestandsdaten instance makes the read-all request
        // carry ucr=3, as checked below. After signing in with "expired", the test expects the
        // button to come back and the row to keep its unread dot.
        Bestandsdaten.getInstance(activity, false).multipleUCR = true;
        signIn("expired");
        click(R.id.unread_all);
        await(() -> activity.findViewById(R.id.unread_all).getVisibility() == View.VISIBLE);
        assertTrue(server.requests.contains("POST /api/v2/events/read-all?ucr=3"));
        assertEquals("\u25CF Training", list().getItemAtPosition(0));
    }

    @Test
    public void exportOpensTheFeed() throws Exception {
        click(R.id.export);
        // Confirms the export dialog with its positive button and fills in nothing (view id 0,
        // null text).
        fillAndPress(latest(), 0, null, BUTTON_POSITIVE);
        assertEquals(server.url() + "/api/v2/events/ics", started());
    }

    @Test
    public void newEventInTheAppOrOnTheWeb() throws Exception {
        click(R.id.event_new);
        // The form opened by the new-event button carries event ID 0.
        assertEquals(0, this.<EventDetailEditFragment>fragment("EDIT_TAG").mEventID);
        click(R.id.event_new_web);
        assertEquals(server.url() + "/meldungen/termin/neu.html", started());
    }

    @Test
    public void saveEditWithFileAndCreate() throws Exception {
        // Clicking row 0 opens the edit form for that event; a cache file is attached before the
        // changed title is saved.
        list().performItemClick(null, 0, 0);
        EventDetailEditFragment form = fragment("EDIT_TAG");
        pick(form.getDialog(), new File(activity.getCacheDir(), "agenda.txt"));
        fillAndPress(form.getDialog(), R.id.title, "Training at night", BUTTON_POSITIVE);
        await(() -> list().getItemAtPosition(0).equals("\u25CF Training at night"));
        // The saved event, looked up through item with key 1, must list the picked file as its
        // first attachment.
        assertEquals("agenda.txt", item("events", 1).optJSONArray("attachments").optJSONObject(0).optString("name"));
        click(R.id.event_new);
        fillAndPress(this.<EventDetailEditFragment>fragment("EDIT_TAG").getDialog(), R.id.title, "Party", BUTTON_POSITIVE);
        await(() -> list().getCount() == 3);
        // Creating "Party" grows the list to three rows and sends a POST tagged with ucr=3.
        assertTrue(server.requests.contains("POST /api/v2/events?ucr=3"));
    }

    @Test
    public void reminder() throws Exception {
        // A long click on row 1 opens the reminder dialog; the chosen text is then awaited in the
        // events array that Bestandsdaten holds at index 1.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 1, 0);
        fillAndPress(this.<EventReminderFragment>fragment("REMINDER_TAG").getDialog(), android.R.id.edit, "1 hour", BUTTON_POSITIVE);
        await(() -> "1 hour".equals(Bestandsdaten.getInstance(activity, false).events.get(1).optString("reminder")));
    }
}
