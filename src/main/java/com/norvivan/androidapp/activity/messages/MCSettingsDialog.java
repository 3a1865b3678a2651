/*
 * Holds the channel notification dialog and the static helpers that the one-field dialogs share.
 * args packs id and ucr into the Bundle that each newInstance stores and each onCreateDialog reads
 * back. channel finds a cached channel, wrap turns one field into the JSON request body, and
 * fieldDialog builds the EditText dialog. On save, fieldDialog starts a new thread with the
 * runnable from the given factory, which here is DialogActionRunnable case 0.
 */
package com.norvivan.androidapp.activity.messages;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvivan.androidapp.Bestandsdaten;
import com.norvivan.androidapp.R;
import com.norvivan.androidapp.activity.MainActivity;
import com.norvivan.androidapp.models.Messengerchannel;
import com.norvivan.androidapp.models.Messengerchannelobject;

import java.util.Collections;
import java.util.Map;
import java.util.function.BiFunction;

import org.json.JSONObject;

/** The notification setting of channel mMCID. Also holds the helpers of the one-field dialogs. */
public class MCSettingsDialog extends DialogFragment {
    public int mMCID;
    public int mUcr;

    public static MCSettingsDialog newInstance(int mcID, int ucr) {
        MCSettingsDialog fragment = new MCSettingsDialog();
        fragment.setArguments(args(mcID, ucr));
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set before the dialog is built, because DialogActionRunnable reads mMCID and mUcr when
        // it runs.
        mMCID = requireArguments().getInt("id");
        mUcr = requireArguments().getInt("ucr");
        Messengerchannel channel = channel(this, mMCID);
        return fieldDialog(this, R.string.notification, channel != null ? channel.notification : "", "MessageChannel", "notification",
                (mainActivity, body) -> new DialogActionRunnable(this, mainActivity, body, 0));
    }

    /**
     * The keys must match the getInt reads, and getInt returns 0 for a missing key.
     * MessageDetailFragment passes ucr 0.
     */
    static Bundle args(int id, int ucr) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putInt("ucr", ucr);
        return bundle;
    }

    /** A request body: the fields wrapped in one object, such as {"Alarm": {...}}. */
    public static String wrap(String object, Map<String, ?> fields) {
        // Example: wrap("MessageChannel", {"title": "Ops"}) gives
        // {"MessageChannel":{"title":"Ops"}}. The singleton map makes sure there is exactly one
        // top-level key.
        return new JSONObject(Collections.singletonMap(object, fields)).toString();
    }

    static Messengerchannel channel(DialogFragment fragment, int id) {
        // Searches only the active UCR's central object. The result is null when that object is
        // missing or the id is not in it.
        Bestandsdaten bestandsdaten = Bestandsdaten.getInstance(fragment.requireContext(), false);
        Messengerchannelobject mc = bestandsdaten.getCentralMCobject(bestandsdaten.activeUCR);
        return mc != null ? mc.getMessengerchannel(id) : null;
    }

    /** A dialog with one field; saving runs save's runnable for {object: {field: text}} in the background. */
    static Dialog fieldDialog(DialogFragment fragment, int title, String value, String object, String field,
                              BiFunction<MainActivity, String, Runnable> save) {
        // A view id is needed for Android to save and restore the typed text with the dialog's
        // view state.
        EditText input = new EditText(fragment.requireContext());
        input.setId(android.R.id.edit);
        input.setText(value);
        // The text is read when save is pressed, not when the dialog is built. The request runs on
        // a new thread because network calls are not allowed on the main thread. The cast requires
        // the host activity to be a MainActivity.
        return new AlertDialog.Builder(fragment.requireContext(), R.style.DiveraAlertDialogTheme)
                .setTitle(title)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.save, (dialog, which) -> new Thread(save.apply((MainActivity) fragment.requireActivity(),
                        wrap(object, Collections.singletonMap(field, input.getText().toString())))).start())
                .create();
    }
}
