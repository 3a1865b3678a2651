/*
 * Checks the alarm list and the alarm detail fragment in MainActivity against AppTest's test
 * server: the seeded list, both ways to start a new alarm, every detail button, the null guards of
 * report and messenger, and that an answer and a closing report are stored on the server.
 */
package com.norvivan.androidapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.norvivan.androidapp.AppTest;
import com.norvivan.androidapp.Bestandsdaten;
import com.norvivan.androidapp.R;
import com.norvivan.androidapp.activity.messages.AlarmDetailEditFragment;
import com.norvivan.androidapp.activity.messages.AlarmDetailFragment;
import com.norvivan.androidapp.activity.messages.AlarmFragment;
import com.norvivan.androidapp.activity.messages.AlarmReportFragment;
import com.norvivan.androidapp.activity.messages.FullscreenDialog;
import com.norvivan.androidapp.activity.messages.MessageDetailFragment;

import org.junit.Test;

public class AlarmTest extends AppTest {
    private AlarmDetailFragment open(int position) {
        list().performItemClick(null, position, 0);
        idle();
        // The detail fragment replaces the list in R.id.container, so it is looked up there rather
        // than by tag.
        return (AlarmDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startListsTheSeededAlarms() {
        // No marker after the title: the first seeded alarm starts open.
        assertEquals("Fire at the school", list().getItemAtPosition(0).toString());
    }

    @Test
    public void newAlarmInTheAppOrOnTheWeb() throws Exception {
        click(R.id.alarm_new);
        // A new alarm form carries alarm id 0.
        assertEquals(0, this.<AlarmDetailEditFragment>fragment("EDIT_TAG").mAlarmID);
        click(R.id.alarm_new_web);
        assertEquals(server.url() + "/meldungen/alarm/neu.html", started());
    }

    @Test
    public void detailButtons() throws Exception {
        open(0);
        assertEquals("Fire at the school", text(R.id.title));
        click(R.id.next);
        assertEquals("Traffic accident", text(R.id.title));
        click(R.id.previous);
        assertEquals("Smoke from the roof of the gym", text(R.id.report));
        click(R.id.map);
        // The address is URL-encoded into a geo query: spaces become %20 and the comma %2C.
        assertEquals("geo:0,0?q=Schulstrasse%204%2C%20Musterstadt", started());
        click(R.id.edit_on_web);
        assertEquals(server.url() + "/meldungen/alarmierungen.html#!#alarm-1", started());
        click(R.id.messenger);
        // The messenger opens the alarm's message channel, 7 here.
        assertEquals(7, this.<MessageDetailFragment>fragment("MESSENGER_TAG").messageChannelID);
        click(R.id.report);
        assertEquals("Fire at the school", this.<FullscreenDialog>fragment("FullscreenDialog").requireArguments().getString("a_title"));
        click(R.id.back);
        // Back removes the messenger fragment again.
        assertNull(fragment("MESSENGER_TAG"));
        click(R.id.done);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AlarmFragment);
    }

    @Test
    public void reportAndMessengerNeedTheAlarmAndTheReportALiveActivity() {
        AlarmDetailFragment detail = open(0);
        // Without an alarm, report and messenger open nothing.
        detail.mAlarmitem = null;
        click(R.id.report);
        assertNull(fragment("FullscreenDialog"));
        click(R.id.messenger);
        assertNull(fragment("MESSENGER_TAG"));
        detail.fill();
        // With the alarm restored by fill() but the activity finishing, report still opens
        // nothing.
        activity.finish();
        click(R.id.report);
        assertNull(fragment("FullscreenDialog"));
    }

    @Test
    public void answerAndCloseWithReportReachTheServer() throws Exception {
        open(0);
        ((EditText) activity.findViewById(R.id.answer)).setText("Coming in 5");
        click(R.id.send);
        await(() -> "Coming in 5".equals(item("alarms", 1).optString("answer")));
        click(R.id.close_report);
        // The closing report is a one-field dialog, filled through android.R.id.edit.
        fillAndPress(this.<AlarmReportFragment>fragment("REPORT_TAG").getDialog(), android.R.id.edit, "All clear", DialogInterface.BUTTON_POSITIVE);
        // Closing shows both locally, in the first alarm's closed flag, and on the server, whose
        // alarm 1 keeps the text under report.
        await(() -> Bestandsdaten.getInstance(activity, false).alarms.get(0).closed);
        assertEquals("All clear", item("alarms", 1).optString("report"));
    }
}
