/*
 * Shows the events from Bestandsdaten in a ListView, with unread titles marked, and wires the four
 * buttons. Read-all and export go to EventReadExportClickListener, and the in-app and web "new"
 * buttons go to EventClickListener. onCreateView must set bestandsdaten, unreadAll and list before
 * fill runs, because fill uses all three. Action runs the read-all POST off the main thread and
 * pulls fresh data on success. The list itself changes only when fill runs again.
 */
package com.norvivan.androidapp.activity.messages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norvivan.androidapp.Bestandsdaten;
import com.norvivan.androidapp.R;
import com.norvivan.androidapp.service.ServiceHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** The second screen: the pulled events, unread ones marked. A tap opens the form, a long press the reminder. */
public class EventFragment extends Fragment {
    public Bestandsdaten bestandsdaten;
    /** Marks all events read; shown only while one is unread. */
    public View unreadAll;
    private ListView list;

    /** Posts the read-all URL; then pulls again, or shows unreadAll again on failure. */
    public class Action extends AsyncTask<String, Void, Boolean> {
        private final Context context;

        public Action(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            // Method code 2 with a null body. Only urls[0] is used, and any further URLs are
            // ignored.
            Pair<String, Integer> answer = new ServiceHandler(context).makeServiceCall(2, urls[0], null, true);
            // Short-circuits, so pull runs only after HTTP 200 and its result decides success. A
            // null answer or any other status returns false without pulling.
            return answer != null && answer.second == HttpURLConnection.HTTP_OK && Bestandsdaten.getInstance(context, false).pull();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The click listener hid the button, so a failure shows it again to allow a retry. On
            // success it stays hidden, and nothing here calls fill.
            if (!success) {
                unreadAll.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event, container, false);
        bestandsdaten = Bestandsdaten.getInstance(requireContext(), false);
        unreadAll = view.findViewById(R.id.unread_all);
        unreadAll.setOnClickListener(new EventReadExportClickListener(this, requireActivity(), 0));
        view.findViewById(R.id.export).setOnClickListener(new EventReadExportClickListener(this, requireActivity(), 1));
        view.findViewById(R.id.event_new).setOnClickListener(new EventClickListener(this, 0));
        view.findViewById(R.id.event_new_web).setOnClickListener(new EventClickListener(this, 1));
        list = view.findViewById(R.id.list);
        fill();
        return view;
    }

    public void fill() {
        List<JSONObject> events = bestandsdaten.events;
        List<String> titles = new ArrayList<>();
        boolean unread = false;
        for (JSONObject event : events) {
            boolean read = event.optBoolean("read");
            // Turns true once any event is not read. A missing "read" key counts as unread because
            // optBoolean returns false.
            unread |= !read;
            // Example: a read event titled "Drill" shows as "Drill", and an unread one shows as "●
            // Drill".
            titles.add((read ? "" : "\u25CF ") + event.optString("title"));
        }
        unreadAll.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        // titles was built from events in the same order, so position indexes both. A missing "id"
        // gives 0, which opens the form as a new event.
        list.setOnItemClickListener((parent, row, position, id) -> EventDetailEditFragment
                .newInstance(events.get(position).optInt("id"), false, bestandsdaten.activeUCR).show(getParentFragmentManager(), "EDIT_TAG"));
        // Returning true consumes the long press, so the item click does not fire as well.
        list.setOnItemLongClickListener((parent, row, position, id) -> {
            EventReminderFragment.newInstance(events.get(position).optInt("id"), bestandsdaten.activeUCR).show(getParentFragmentManager(), "REMINDER_TAG");
            return true;
        });
    }

    /** Opens the server's page url in the browser. */
    public void createForSuper(String url) {
        // The url passes through replaceServer before parsing. startActivity throws
        // ActivityNotFoundException if no app handles ACTION_VIEW for it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bestandsdaten.replaceServer(url))));
    }
}
