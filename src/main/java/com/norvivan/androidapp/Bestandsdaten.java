package com.norvivan.androidapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import com.norvivan.androidapp.helper.Logger;
import com.norvivan.androidapp.models.Alarmitem;
import com.norvivan.androidapp.models.Cluster;
import com.norvivan.androidapp.models.Messengerchannelobject;
import com.norvivan.androidapp.service.ServiceHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data pulled from the server: alarms, events, messenger channels, the UCRs and the central
 * cluster in memory, the messages in a SQLite table. Also reads the settings "server" (base URL)
 * and "jwt" (the token the sign-in stored).
 */
public class Bestandsdaten {
    private static Bestandsdaten instance;
    private final Context context;
    private final SharedPreferences settings;
    public final SQLiteDatabase db;
    public int activeUCR;
    public boolean multipleUCR;
    public Cluster centralCluster;
    public List<Alarmitem> alarms = new ArrayList<>();
    public List<JSONObject> events = new ArrayList<>();
    private Messengerchannelobject centralMCobject;

    private Bestandsdaten(Context context) {
        this.context = context;
        settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE messages (message_channel_id INTEGER, message_id INTEGER, json TEXT)");
    }

    /** One instance per application; with pull true the server's data is pulled first (off the main thread). */
    public static Bestandsdaten getInstance(Context context, boolean pull) {
        Bestandsdaten bestandsdaten;
        synchronized (Bestandsdaten.class) {
            Context app = context.getApplicationContext();
            if (instance == null || instance.context != app) {
                instance = new Bestandsdaten(app);
            }
            bestandsdaten = instance;
        }
        if (pull) {
            bestandsdaten.pull();
        }
        return bestandsdaten;
    }

    public String replaceServer(String url) {
        return url.replace("*SERVER*", settings.getString("server", context.getString(R.string.server_url)));
    }

    /** The stored token; sign-in is not part of this app, so refresh changes nothing. */
    public String getJWT(boolean refresh) {
        return settings.getString("jwt", "");
    }

    /** The query that selects the active UCR, only needed when the user has several. */
    public String getUCR() {
        return multipleUCR ? "?ucr=" + activeUCR : "";
    }

    public Messengerchannelobject getCentralMCobject(int ucr) {
        return ucr == activeUCR ? centralMCobject : null;
    }

    /** Pulls all data, then broadcasts ACTION_NEW_DATA in the app. False when the pull failed. */
    public synchronized boolean pull() {
        Pair<String, Integer> answer = new ServiceHandler(context).makeServiceCall(1, "*SERVER*/api/v2/pull/all", null, true);
        if (answer == null || answer.second != HttpURLConnection.HTTP_OK) {
            return false;
        }
        try {
            JSONObject data = new JSONObject(answer.first).getJSONObject("data");
            activeUCR = data.getInt("active_ucr");
            multipleUCR = data.getJSONArray("ucrs").length() > 1;
            centralCluster = new Cluster(data.getJSONObject("cluster").getInt("id"));
            JSONArray array = data.getJSONArray("alarms");
            List<Alarmitem> alarmList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                alarmList.add(new Alarmitem(array.getJSONObject(i)));
            }
            array = data.getJSONArray("events");
            List<JSONObject> eventList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                eventList.add(array.getJSONObject(i));
            }
            alarms = alarmList;
            events = eventList;
            centralMCobject = new Messengerchannelobject(data.getJSONArray("message_channels"));
            array = data.getJSONArray("messages");
            db.beginTransaction();
            try {
                db.delete("messages", null, null);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject message = array.getJSONObject(i);
                    db.execSQL("INSERT INTO messages VALUES (?, ?, ?)", new Object[]{message.getInt("message_channel_id"), message.getInt("id"), message.toString()});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (JSONException e) {
            Logger.reportException("JSON pull ", e, Log.ERROR, "Bestandsdaten", e);
            return false;
        }
        Intent intent = new Intent("ACTION_NEW_DATA");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        return true;
    }
}
