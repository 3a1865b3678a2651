/*
 * Parses an array of channel objects once, summing their unread counts into unread as it goes;
 * channels with 2 and 3 unread give 5.
 */
package com.norvivan.androidapp.models;

import org.json.JSONArray;
import org.json.JSONException;

/** The messenger channels of one UCR and their unread messages in all. */
public class Messengerchannelobject {
    public final Messengerchannel[] messengerchannels;
    public int unread;

    /**
     * A non-object element makes getJSONObject throw, so no partly built object is returned.
     */
    public Messengerchannelobject(JSONArray channels) throws JSONException {
        messengerchannels = new Messengerchannel[channels.length()];
        for (int i = 0; i < messengerchannels.length; i++) {
            messengerchannels[i] = new Messengerchannel(channels.getJSONObject(i));
            unread += messengerchannels[i].unread;
        }
    }

    /**
     * Linear search; returns the first channel with that id, or null when none matches.
     */
    public Messengerchannel getMessengerchannel(int id) {
        for (Messengerchannel messengerchannel : messengerchannels) {
            if (messengerchannel.id == id) {
                return messengerchannel;
            }
        }
        return null;
    }
}
