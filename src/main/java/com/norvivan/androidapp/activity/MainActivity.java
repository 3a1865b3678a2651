/*
 * Launcher activity that swaps the alarm and event lists into R.id.container and starts a
 * background pull of the server's data when it is created. Each pull ends in an ACTION_NEW_DATA
 * broadcast, which the receiver registered in onCreate turns into a fill() on every shown list or
 * detail screen. Other screens call actionCall from their own threads. It sends a request, uploads
 * any picked files to the resulting item, pulls again and reports the outcome with
 * snackbarMessage, which moves itself onto the UI thread.
 */
package com.norvivan.androidapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.norvivan.androidapp.Bestandsdaten;
import com.norvivan.androidapp.R;
import com.norvivan.androidapp.activity.messages.AlarmDetailFragment;
import com.norvivan.androidapp.activity.messages.AlarmFragment;
import com.norvivan.androidapp.activity.messages.EventFragment;
import com.norvivan.androidapp.activity.messages.MCEditFragment;
import com.norvivan.androidapp.activity.messages.MCSettingsDialog;
import com.norvivan.androidapp.activity.messages.MessageDetailFragment;
import com.norvivan.androidapp.helper.Logger;
import com.norvivan.androidapp.models.NewFile;
import com.norvivan.androidapp.service.ServiceHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** The launcher: the alarms first, the events a tap away; pulls the server's data at start. */
public class MainActivity extends AppCompatActivity {
    /** What a request was sent for; alarms and events take uploads. */
    public enum FragmentEnum { ALARMCREATE, MESSAGEEDIT, EVENTCREATE, MCCREATE, MCSETTING, EVENTREMINDER, MESSENGERCREATE }

    /** After each pull the screens that are shown read the data again. */
    private final BroadcastReceiver newData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only these four fragment types are refilled; any other fragment, dialogs included,
            // ignores the broadcast.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof AlarmFragment) {
                    ((AlarmFragment) fragment).fill();
                } else if (fragment instanceof AlarmDetailFragment) {
                    ((AlarmDetailFragment) fragment).fill();
                } else if (fragment instanceof EventFragment) {
                    ((EventFragment) fragment).fill();
                } else if (fragment instanceof MessageDetailFragment) {
                    ((MessageDetailFragment) fragment).fill();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.nav_alarms).setOnClickListener(v -> show(new AlarmFragment()));
        findViewById(R.id.nav_events).setOnClickListener(v -> show(new EventFragment()));
        // The channel form gets id 0 and the active UCR as last pulled; nothing is pulled for it
        // here.
        findViewById(R.id.new_channel).setOnClickListener(v ->
                MCEditFragment.newInstance(0, Bestandsdaten.getInstance(this, false).activeUCR).show(getSupportFragmentManager(), "EDIT_TAG"));
        // The receiver is not exported, so it only hears the in-app broadcast that pull() sends
        // with this package set. It is registered before the pull thread starts, so the first
        // pull's broadcast is not missed.
        ContextCompat.registerReceiver(this, newData, new IntentFilter("ACTION_NEW_DATA"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // After a recreation the fragment manager restores the shown fragment itself, so only a
        // fresh start adds the alarm list.
        if (savedInstanceState == null) {
            show(new AlarmFragment());
        }
        // getInstance with pull true does the network call on the calling thread, so it runs on a
        // new one; results reach the screens through the broadcast.
        new Thread(() -> Bestandsdaten.getInstance(this, true)).start();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(newData);
        super.onDestroy();
    }

    private void show(Fragment fragment) {
        // No back stack entry is added, so Back does not undo a switch between the alarm and event
        // lists.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void actionCall(String url, int method, String body, int type, FragmentEnum fragmentEnum) {
        // No files and id 0: only the request, the pull and the snackbar.
        actionCall(url, method, body, type, fragmentEnum, null, 0);
    }

    /**
     * Sends the request (call it off the main thread); after success uploads files to the item id
     * (taken from the answer when id is 0) and pulls again. A snackbar of the given type tells the
     * outcome.
     */
    public void actionCall(String url, int method, String body, int type, FragmentEnum fragmentEnum, ArrayList<NewFile> files, int id) {
        ServiceHandler serviceHandler = new ServiceHandler(this);
        Pair<String, Integer> answer = serviceHandler.makeServiceCall(method, url, body, true);
        // 0 stands for "no answer" and shows up as the number in the failure text.
        int status = answer != null ? answer.second : 0;
        try {
            // The loop runs only while every call so far returned 200. A failed upload stops it,
            // and its status decides the snackbar; the remaining files are not sent.
            for (int i = 0; status == HttpURLConnection.HTTP_OK && files != null && i < files.size(); i++) {
                if (id == 0) {
                    // For a new item the id is read once from the answer's data.id; later files
                    // reuse it.
                    id = new JSONObject(answer.first).getJSONObject("data").getInt("id");
                }
                NewFile file = files.get(i);
                Map<String, String> fields = new HashMap<>();
                fields.put("name", file.name);
                fields.put("mime_type", getContentResolver().getType(file.uri));
                fields.put("data", Base64.encodeToString(ServiceHandler.readAll(getContentResolver().openInputStream(file.uri)), Base64.NO_WRAP));
                // Every enum value other than EVENTCREATE uploads into the alarms folder.
                String folder = fragmentEnum == FragmentEnum.EVENTCREATE ? "events/" : "alarms/";
                Pair<String, Integer> upload = serviceHandler.makeServiceCall(2, "*SERVER*/api/v2/file/upload/" + folder + id, MCSettingsDialog.wrap("File", fields), true);
                status = upload != null ? upload.second : 0;
            }
        } catch (JSONException | IOException e) {
            Logger.reportException("upload ", e, Log.ERROR, "MainActivity", e);
            // A read or parse error counts as failure with status 0.
            status = 0;
        }
        if (status == HttpURLConnection.HTTP_OK) {
            // The pull runs on this thread before the snackbar, and its broadcast refreshes the
            // shown screens.
            Bestandsdaten.getInstance(this, true);
            snackbarMessage(type, getString(R.string.action_success), false);
        } else {
            // Failures always use type 2 and the long duration, whatever type was passed.
            snackbarMessage(2, getString(R.string.action_failed, status), true);
        }
    }

    /** Shows message in a snackbar; type 2 is an error. Any thread may call it. */
    public void snackbarMessage(int type, String message, boolean longer) {
        Logger.log("MainActivity", type == 2 ? Log.ERROR : Log.INFO, message);
        runOnUiThread(() -> Snackbar.make(findViewById(R.id.container), message, longer ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show());
    }
}
