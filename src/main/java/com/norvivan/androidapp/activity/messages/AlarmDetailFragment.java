/*
 * Detail screen for one alarm. fill() finds mAlarmID in the pulled list, shows it and records its
 * neighbours. It runs at creation and again from MainActivity on each new-data broadcast. Each
 * button gets AlarmDetailClickListener with its index in the id array. close_report opens
 * AlarmReportFragment. sendCustomAnswer goes through MainActivity.actionCall on a new thread. That
 * call's pull refills the screen, and the focus flag keeps a half-typed answer from being
 * overwritten.
 */
package com.norvivan.androidapp.activity.messages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvivan.androidapp.Bestandsdaten;
import com.norvivan.androidapp.R;
import com.norvivan.androidapp.activity.MainActivity;
import com.norvivan.androidapp.helper.Logger;
import com.norvivan.androidapp.models.Alarmitem;

import java.util.Collections;
import java.util.List;

/** One alarm, mAlarmID; its buttons carry AlarmDetailClickListener. */
public class AlarmDetailFragment extends Fragment {
    /** The neighbours of the shown alarm in the list; the first and last are their own. */
    public static int nextAlarmID;
    /**
     * Static, so all detail screens share the last computed neighbours.
     */
    public static int prevAlarmID;
    public int mAlarmID;
    public Alarmitem mAlarmitem;
    /** 1 while the answer field has focus, so that fill() keeps what is being typed. */
    public int etNoteHasFocus;
    public EditText customAnswerET;
    private Bestandsdaten bestandsdaten;
    private TextView title;
    private TextView report;
    private TextView address;

    public static AlarmDetailFragment newInstance(int alarmID) {
        AlarmDetailFragment fragment = new AlarmDetailFragment();
        fragment.setArguments(MCSettingsDialog.args(alarmID, 0));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_detail, container, false);
        bestandsdaten = Bestandsdaten.getInstance(requireContext(), false);
        // Once set, a recreated view keeps the current id instead of going back to the argument's.
        if (mAlarmID == 0) {
            mAlarmID = requireArguments().getInt("id");
        }
        title = view.findViewById(R.id.title);
        report = view.findViewById(R.id.report);
        address = view.findViewById(R.id.address);
        customAnswerET = view.findViewById(R.id.answer);
        customAnswerET.setOnFocusChangeListener((v, hasFocus) -> etNoteHasFocus = hasFocus ? 1 : 0);
        // the position of a view's id is its listener's action
        int[] ids = {R.id.back, R.id.next, R.id.report, R.id.send, R.id.address, R.id.map, R.id.done, R.id.edit_on_web, R.id.messenger, R.id.previous};
        for (int i = 0; i < ids.length; i++) {
            // The listener tells the buttons apart by i alone, so reordering ids changes what each
            // button does.
            view.findViewById(ids[i]).setOnClickListener(new AlarmDetailClickListener(this, i));
        }
        view.findViewById(R.id.close_report).setOnClickListener(v ->
                AlarmReportFragment.newInstance(mAlarmID, bestandsdaten.activeUCR).show(getParentFragmentManager(), "REPORT_TAG"));
        fill();
        return view;
    }

    /** Shows alarm mAlarmID and finds its neighbours. */
    public void fill() {
        List<Alarmitem> alarms = bestandsdaten.alarms;
        // An alarm gone after a pull leaves mAlarmitem null, while the views keep their old text;
        // showMap then only logs.
        mAlarmitem = null;
        for (int i = 0; i < alarms.size(); i++) {
            if (alarms.get(i).id == mAlarmID) {
                mAlarmitem = alarms.get(i);
                // Example: ids [5, 8, 9] with 8 shown give next 9 and previous 5; with 9 shown the
                // next is 9 again.
                nextAlarmID = alarms.get(Math.min(i + 1, alarms.size() - 1)).id;
                prevAlarmID = alarms.get(Math.max(i - 1, 0)).id;
                title.setText(mAlarmitem.title);
                report.setText(mAlarmitem.report);
                address.setText(mAlarmitem.address);
                // Skipped while the field has focus, so a refill during typing keeps the text.
                if (etNoteHasFocus == 0) {
                    customAnswerET.setText(mAlarmitem.answer);
                }
            }
        }
    }

    /** Sends the text of customAnswerET as the user's answer to the alarm. */
    public void sendCustomAnswer() {
        String body = MCSettingsDialog.wrap("Alarm", Collections.singletonMap("answer", customAnswerET.getText().toString()));
        MainActivity mainActivity = (MainActivity) requireActivity();
        // actionCall blocks on the network, hence the thread. Type 0 with no files: send, pull,
        // success or failure snackbar.
        new Thread(() -> mainActivity.actionCall("*SERVER*/api/v2/alarms/answer?id=" + mAlarmID + "&ucr=" + bestandsdaten.activeUCR,
                2, body, 0, MainActivity.FragmentEnum.MESSAGEEDIT)).start();
    }

    /** Shows the alarm's address in a map app. */
    public void showMap() {
        if (mAlarmitem == null) {
            Logger.reportNull("mAlarmitem in showMap");
            return;
        }
        // The 0,0 position is paired with the encoded address as the search query for the map app.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(mAlarmitem.address))));
    }

    /** Opens the server's page url in the browser. */
    public void editForSuper(String url) {
        // The *SERVER* marker in url becomes the stored server address.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bestandsdaten.replaceServer(url))));
    }
}
