/*
 * Performs the request behind several dialog and fragment actions. Cases 0 to 3 build an endpoint
 * from ids held by the fragment and pass the body to MainActivity.actionCall, tagged with a
 * FragmentEnum. The default case marks a message channel as read up to its last loaded message.
 * When the server answers HTTP 200, it then lowers the local unread counters and broadcasts
 * ACTION_NEW_DATA inside the app.
 */
package com.norvivan.androidapp.activity.messages;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;

import com.norvivan.androidapp.Bestandsdaten;
import com.norvivan.androidapp.activity.MainActivity;
import com.norvivan.androidapp.helper.Logger;
import com.norvivan.androidapp.models.Message;
import com.norvivan.androidapp.models.Messengerchannel;
import com.norvivan.androidapp.models.Messengerchannelobject;
import com.norvivan.androidapp.service.ServiceHandler;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable shared by several fragments. action decides the fragment cast and the meaning of
 * first and second. In cases 0 to 3, first is a MainActivity and second the request body string.
 * In the default case, first is a Pair whose first element is the message list, and second is a
 * Context.
 */
public final class DialogActionRunnable implements Runnable {
    public final int action;
    public final Object first;
    public final Object second;
    public final DialogFragment fragment;

    public DialogActionRunnable(DialogFragment fragment, Object first, Object second, int action) {
        this.action = action;
        this.fragment = fragment;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                MCSettingsDialog settingsDialog = (MCSettingsDialog) fragment;
                MainActivity mainActivity = (MainActivity) first;
                String data = (String) second;
                // The channel id goes into the path and the UCR into the query. For example, mMCID
                // 7 and mUcr 2 give "notification-settings/7?ucr=2".
                mainActivity.actionCall("*SERVER*/api/v2/message-channels/notification-settings/" + settingsDialog.mMCID + "?ucr=" + settingsDialog.mUcr, 2, data, 0, MainActivity.FragmentEnum.MCSETTING);
                return;
            }
            case 1: {
                AlarmReportFragment alarmReportFragment = (AlarmReportFragment) fragment;
                MainActivity mainActivity = (MainActivity) first;
                String data = (String) second;
                // The alarm id and UCR are both query parameters, as in "close?id=5&ucr=2".
                mainActivity.actionCall("*SERVER*/api/v2/alarms/close?id=" + alarmReportFragment.mAlarmID + "&ucr=" + alarmReportFragment.mUcr, 2, data, 0, MainActivity.FragmentEnum.MESSAGEEDIT);
                return;
            }
            case 2: {
                EventReminderFragment eventReminderFragment = (EventReminderFragment) fragment;
                MainActivity mainActivity = (MainActivity) first;
                String data = (String) second;
                // Built the same way as the alarm case, from the reminder fragment's event id and
                // UCR.
                mainActivity.actionCall("*SERVER*/api/v2/events/reminder?id=" + eventReminderFragment.mEventID + "&ucr=" + eventReminderFragment.mUcr, 2, data, 0, MainActivity.FragmentEnum.EVENTREMINDER);
                return;
            }
            case 3: {
                MessageDetailFragment messageDetailFragment = (MessageDetailFragment) fragment;
                MainActivity mainActivity = (MainActivity) first;
                String data = (String) second;
                // The result of getUCR() is concatenated directly onto "/messages", with no
                // separator added here.
                mainActivity.actionCall("*SERVER*/api/v2/messages".concat(messageDetailFragment.bestandsdaten.getUCR()), 2, data, 0, MainActivity.FragmentEnum.MESSENGERCREATE);
                return;
            }
            default: {
                MessageDetailFragment messageDetailFragment = (MessageDetailFragment) fragment;
                Pair pair = (Pair) first;
                Context context = (Context) second;
                try {
                    // The body has the form {"MessageChannel":{"last_message_id":N}}.
                    JSONObject body = new JSONObject();
                    JSONObject channel = new JSONObject();
                    List messages = (List) pair.first;
                    // The last element of the list supplies N, so an empty list throws
                    // IndexOutOfBoundsException here, which the JSONException catch does not
                    // handle.
                    int lastMessageId = ((Message) messages.get(messages.size() - 1)).id;
                    channel.put("last_message_id", lastMessageId);
                    body.put("MessageChannel", channel);
                    // The channel id comes from the fragment's messengerchannel, and only the
                    // status code in response.second is checked afterwards.
                    Pair<String, Integer> response = new ServiceHandler(context).makeServiceCall(2, "*SERVER*/api/v2/message-channels/activity/" + messageDetailFragment.messengerchannel.id, body.toString(), true);
                    // On a null response or any status other than 200, local counters stay as they
                    // are and no broadcast is sent.
                    if (response == null || response.second != HttpURLConnection.HTTP_OK) {
                        return;
                    }
                    Bestandsdaten bestandsdaten = messageDetailFragment.bestandsdaten;
                    // The channel's unread count is read before it is zeroed and then subtracted
                    // from the active UCR's total. For example, a total of 9 and a channel count
                    // of 4 leave 5.
                    int unread = messageDetailFragment.messengerchannel.unread;
                    Messengerchannelobject centralMCobject = bestandsdaten.getCentralMCobject(bestandsdaten.activeUCR);
                    if (centralMCobject != null) {
                        centralMCobject.unread -= unread;
                    }
                    Messengerchannel messengerchannel = messageDetailFragment.messengerchannel;
                    // The channel's lastMessageID is moved to the id just reported, so local state
                    // matches what was sent.
                    messengerchannel.unread = 0;
                    messengerchannel.selfAccess.lastMessageID = lastMessageId;
                    Intent intent = new Intent();
                    intent.setAction("ACTION_NEW_DATA");
                    // setPackage limits delivery of the broadcast to receivers in this app. The
                    // "messages" extra is set to true.
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("messages", true);
                    context.sendBroadcast(intent);
                    return;
                } catch (JSONException e) {
                    Logger.reportException("JSON activity ", e, Log.ERROR, "MessageDetFrag", e);
                    return;
                }
            }
        }
    }
}
