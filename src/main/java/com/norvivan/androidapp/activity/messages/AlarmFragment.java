/*
 * First list screen. It shows the pulled alarms through an ArrayAdapter, which labels each row
 * with the alarm's toString. A tap replaces the container with AlarmDetailFragment and adds a back
 * stack entry, so Back returns to the list. A long press opens AlarmDetailEditFragment as a dialog
 * for the current UCR. The two buttons share AlarmClickListener, told apart by 0 and 1.
 */
package com.norvivan.androidapp.activity.messages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norvivan.androidapp.Bestandsdaten;
import com.norvivan.androidapp.R;
import com.norvivan.androidapp.models.Alarmitem;

/** The first screen: the pulled alarms. A tap opens one, a long press its form. */
public class AlarmFragment extends Fragment {
    public Bestandsdaten bestandsdaten;
    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        bestandsdaten = Bestandsdaten.getInstance(requireContext(), false);
        view.findViewById(R.id.alarm_new).setOnClickListener(new AlarmClickListener(this, 0));
        view.findViewById(R.id.alarm_new_web).setOnClickListener(new AlarmClickListener(this, 1));
        list = view.findViewById(R.id.list);
        list.setOnItemClickListener((parent, row, position, id) -> getParentFragmentManager().beginTransaction()
                .replace(R.id.container, AlarmDetailFragment.newInstance(((Alarmitem) parent.getItemAtPosition(position)).id))
                .addToBackStack(null)
                .commit());
        list.setOnItemLongClickListener((parent, row, position, id) -> {
            AlarmDetailEditFragment.newInstance(((Alarmitem) parent.getItemAtPosition(position)).id, false, bestandsdaten.activeUCR)
                    .show(getParentFragmentManager(), "EDIT_TAG");
            return true;
        });
        fill();
        return view;
    }

    public void fill() {
        // A new adapter each time, because a pull swaps in a new list object instead of changing
        // the old one.
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, bestandsdaten.alarms));
    }

    /** Opens the server's page url in the browser. */
    public void createForSuper(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bestandsdaten.replaceServer(url))));
    }
}
