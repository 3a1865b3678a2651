/*
 * Dialog for one channel: it lists the channel's messages, sends new ones, and opens title
 * editing, notification settings and a delete confirmation. onCreateDialog reads the channel id
 * and wires the listeners. It then calls fill before building the dialog, so messengerchannel is
 * loaded in time for the title. Sending goes through DialogActionRunnable case 3 and deleting
 * through ConfirmClickListener variant 1. fill starts the runnable's default case to mark the
 * channel read.
 */
package com.norvivan.androidapp.activity.messages;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvivan.androidapp.Bestandsdaten;
import com.norvivan.androidapp.R;
import com.norvivan.androidapp.models.Message;
import com.norvivan.androidapp.models.Messengerchannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The messages of one messenger channel; send, edit, notification settings and delete. */
public class MessageDetailFragment extends DialogFragment {
    /**
     * Comes from the "id" argument. The "ucr" argument is not read here, and the active UCR from
     * bestandsdaten is used instead.
     */
    public int messageChannelID;
    /**
     * Re-read by each fill. It is null when the channel is not in the active UCR's central object,
     * which gives an empty title and skips the read update.
     */
    public Messengerchannel messengerchannel;
    public Bestandsdaten bestandsdaten;
    private ListView list;

    public static MessageDetailFragment newInstance(int channelID) {
        MessageDetailFragment fragment = new MessageDetailFragment();
        fragment.setArguments(MCSettingsDialog.args(channelID, 0));
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        messageChannelID = requireArguments().getInt("id");
        bestandsdaten = Bestandsdaten.getInstance(requireContext(), false);
        View view = getLayoutInflater().inflate(R.layout.fragment_message_detail, null);
        list = view.findViewById(R.id.list);
        list.setOnItemClickListener((parent, row, position, id) -> {
            // Items are Message objects because the adapter holds pair.first, and ArrayAdapter
            // shows each one through toString.
            Message message = (Message) parent.getItemAtPosition(position);
            // Only messages with attachments open the attachment dialog. Taps on other messages do
            // nothing.
            if (message.attachments.length > 0) {
                Bundle args = new Bundle();
                args.putInt("a_id", message.id);
                args.putInt("a_channel", messageChannelID);
                AttachmentDialogFragment attachmentDialog = new AttachmentDialogFragment();
                attachmentDialog.setArguments(args);
                attachmentDialog.show(getParentFragmentManager(), "ATTACHMENT_TAG");
            }
        });
        EditText input = view.findViewById(R.id.message);
        view.findViewById(R.id.send).setOnClickListener(v -> {
            // Example: channel 7 with text "Hi" gives
            // {"Message":{"message_channel_id":7,"text":"Hi"}}. The key order follows HashMap
            // iteration.
            Map<String, Object> fields = new HashMap<>();
            fields.put("message_channel_id", messageChannelID);
            fields.put("text", input.getText().toString());
            // Cleared right away, before the request result is known.
            input.setText("");
            // requireActivity goes in as first, which case 3 casts to MainActivity.
            new Thread(new DialogActionRunnable(this, requireActivity(), MCSettingsDialog.wrap("Message", fields), 3)).start();
        });
        view.findViewById(R.id.edit).setOnClickListener(v ->
                MCEditFragment.newInstance(messageChannelID, bestandsdaten.activeUCR).show(getParentFragmentManager(), "EDIT_TAG"));
        view.findViewById(R.id.settings).setOnClickListener(v ->
                MCSettingsDialog.newInstance(messageChannelID, bestandsdaten.activeUCR).show(getParentFragmentManager(), "SETTINGS_TAG"));
        // Cancel only closes the dialog, and the delete button runs ConfirmClickListener variant
        // 1.
        view.findViewById(R.id.delete).setOnClickListener(v -> new AlertDialog.Builder(requireContext(), R.style.DiveraAlertDialogTheme)
                .setMessage(R.string.channel_confirm_delete)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, new ConfirmClickListener(this, 1))
                .show());
        // Must run before the builder below, so the title can use the loaded channel.
        fill();
        return new AlertDialog.Builder(requireContext(), R.style.DiveraAlertDialogTheme)
                .setTitle(messengerchannel != null ? messengerchannel.title : "")
                .setView(view)
                .setNegativeButton(R.string.back, null)
                .create();
    }

    /** Shows the channel's messages; when some are unread, marks the channel read in the background. */
    public void fill() {
        messengerchannel = MCSettingsDialog.channel(this, messageChannelID);
        // Loads the channel's messages with the "message_channel_id = ?" filter. Only pair.first
        // is used here.
        Pair<List<Message>, Integer> pair = Message.createFromJson(bestandsdaten, "message_channel_id = ?", String.valueOf(messageChannelID));
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, pair.first));
        // The non-empty check protects the read runnable, which takes the last message. Example:
        // unread 3 with 5 messages posts the fifth message's id. With unread 0, no request is
        // made.
        if (messengerchannel != null && messengerchannel.unread > 0 && !pair.first.isEmpty()) {
            // The pair goes in as first and the context as second, matching the casts in
            // DialogActionRunnable's default case.
            new Thread(new DialogActionRunnable(this, pair, requireContext(), 4)).start();
        }
    }
}
