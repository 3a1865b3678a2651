package com.norvivan.androidapp.activity.messages;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvivan.androidapp.Bestandsdaten;
import com.norvivan.androidapp.R;
import com.norvivan.androidapp.activity.MainActivity;
import com.norvivan.androidapp.models.Attachment;
import com.norvivan.androidapp.models.Cluster;
import com.norvivan.androidapp.models.EncKeys;
import com.norvivan.androidapp.models.NewFile;

import java.util.HashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

/**
 * The form shared by alarms and events: title, text, attachments and files to add. Saving sends
 * {object: {"title", "text"}} in the background, through the subclass's runnable.
 */
public abstract class AbstractANEEditFragment extends DialogFragment {
    public int mUcr;
    public Bestandsdaten bestandsdaten;
    public Cluster centralCluster;
    public EncKeys encKeys;
    /** Picked files, uploaded after the save; each also stands in attachments under its negative id. */
    public final ArrayList<NewFile> files = new ArrayList<>();
    public final ArrayList<Attachment> attachments = new ArrayList<>();
    private ListView list;
    private int lastLocalID;
    private final ActivityResultLauncher<String> picker = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
        if (uri != null) {
            String type = requireContext().getContentResolver().getType(uri);
            files.add(new NewFile(--lastLocalID, uri, uri.getLastPathSegment()));
            attachments.add(new Attachment(lastLocalID, uri.getLastPathSegment(), type));
            attachmentSetup();
        }
    });

    /** The item's id: 0 for a new one. */
    abstract int itemID();

    /** Sends body; action picks the variant: edit (0, 1) or create (2, 3), with files or not. */
    abstract Runnable saveRunnable(MainActivity mainActivity, String body, int action);

    /** Called when an attachment row is tapped. */
    void attachmentClicked(Attachment attachment) {
    }

    Dialog form(String object, String title, String text, List<Attachment> uploaded) {
        mUcr = requireArguments().getInt("ucr");
        bestandsdaten = Bestandsdaten.getInstance(requireContext(), false);
        centralCluster = bestandsdaten.centralCluster;
        View view = getLayoutInflater().inflate(R.layout.fragment_edit, null);
        EditText titleField = view.findViewById(R.id.title);
        EditText textField = view.findViewById(R.id.text);
        titleField.setText(title);
        textField.setText(text);
        view.findViewById(R.id.add_file).setOnClickListener(v -> picker.launch("*/*"));
        list = view.findViewById(R.id.list);
        list.setOnItemClickListener((parent, row, position, id) -> attachmentClicked((Attachment) parent.getItemAtPosition(position)));
        attachments.addAll(uploaded);
        attachmentSetup();
        return new AlertDialog.Builder(requireContext(), R.style.DiveraAlertDialogTheme)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    Map<String, String> fields = new HashMap<>();
                    fields.put("title", titleField.getText().toString());
                    fields.put("text", textField.getText().toString());
                    int action = (itemID() > 0 ? 0 : 2) + (files.isEmpty() ? 1 : 0);
                    new Thread(saveRunnable((MainActivity) requireActivity(), MCSettingsDialog.wrap(object, fields), action)).start();
                })
                .create();
    }

    /** Shows attachments again. */
    public void attachmentSetup() {
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, attachments));
    }

    /** Shows on context, the activity, that no app can open files of mimeType (the form may be closed). */
    public void error(Context context, String mimeType) {
        ((MainActivity) context).snackbarMessage(2, context.getString(R.string.snackbar_download_failed_noviewer, mimeType), false);
    }
}
