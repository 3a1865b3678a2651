/*
 * Holds one alarm read from a JSON object: missing keys become 0, an empty string or false, and
 * the nested attachments are parsed by Attachment.list.
 */
package com.norvivan.androidapp.models;

import java.util.ArrayList;

import org.json.JSONObject;

public class Alarmitem {
    public final int id;
    public final String title;
    public final String report;
    public final String address;
    public final String answer;
    public final boolean closed;
    public final int messageChannelID;
    public final ArrayList<Attachment> attachments;

    public Alarmitem(JSONObject json) {
        id = json.optInt("id");
        title = json.optString("title");
        // The report is read from the "text" key, not from "report".
        report = json.optString("text");
        address = json.optString("address");
        answer = json.optString("answer");
        closed = json.optBoolean("closed");
        messageChannelID = json.optInt("message_channel_id");
        attachments = Attachment.list(json);
    }

    @Override
    public String toString() {
        // A closed alarm shows its title followed by a marker character; an open one shows the
        // title alone.
        return closed ? title + " \u2713" : title;
    }
}
