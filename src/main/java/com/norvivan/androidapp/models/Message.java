/*
 * Represents one messenger message parsed from JSON, with its attachments as an array.
 * createFromJson rebuilds messages from the JSON text stored in the local messages table of
 * Bestandsdaten's database, not from the network.
 */
package com.norvivan.androidapp.models;

import android.database.Cursor;
import android.util.Pair;

import com.norvivan.androidapp.Bestandsdaten;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    public final int id;
    public final String text;
    public final Attachment[] attachments;

    public Message(JSONObject json) {
        id = json.optInt("id");
        text = json.optString("text");
        attachments = Attachment.list(json).toArray(new Attachment[0]);
    }

    /** The messages of the table that match where (with its ? bound to whereArgs), oldest first, and how many they are. */
    public static Pair<List<Message>, Integer> createFromJson(Bestandsdaten bestandsdaten, String where, String... whereArgs) {
        List<Message> messages = new ArrayList<>();
        try (Cursor cursor = bestandsdaten.db.query("messages", new String[]{"json"}, where, whereArgs, null, null, "message_id")) {
            while (cursor.moveToNext()) {
                messages.add(new Message(new JSONObject(cursor.getString(0))));
            }
        } catch (JSONException e) {
            // One unparsable row discards the whole result: callers get a null list and a count of
            // 0, not the rows read so far.
            return new Pair<>(null, 0);
        }
        return new Pair<>(messages, messages.size());
    }

    @Override
    public String toString() {
        // Text Hi with two attachments shows as Hi (2 followed by a marker and a closing
        // parenthesis; without attachments the text stands alone.
        return attachments.length > 0 ? text + " (" + attachments.length + " \uD83D\uDCCE)" : text;
    }
}
