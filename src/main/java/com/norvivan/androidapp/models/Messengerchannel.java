/*
 * Holds one messenger channel parsed from JSON; only the unread count and the last seen message id
 * can change after construction.
 */
package com.norvivan.androidapp.models;

import org.json.JSONObject;

public class Messengerchannel {
    public final int id;
    public final String title;
    public final String notification;
    public final int clusterId;
    public int unread;
    public final SelfAccess selfAccess = new SelfAccess();

    /** What the user has seen of the channel. */
    public static class SelfAccess {
        public int lastMessageID;
    }

    public Messengerchannel(JSONObject json) {
        id = json.optInt("id");
        title = json.optString("title");
        notification = json.optString("notification");
        clusterId = json.optInt("cluster_id");
        unread = json.optInt("unread");
        // The flat last_message_id key fills the nested SelfAccess object.
        selfAccess.lastMessageID = json.optInt("last_message_id");
    }

    @Override
    public String toString() {
        return id + " " + title;
    }
}
