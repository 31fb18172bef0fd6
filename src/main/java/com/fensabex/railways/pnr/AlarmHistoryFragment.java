/*
 * Hosts the alarm list: onCreateView fills an AlarmAdapter from AlarmDatabase, and each time the
 * page becomes visible the adapter is refilled from the database so alarms stored elsewhere
 * appear.
 */
package com.fensabex.railways.pnr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorlabex.livetrainstatus.app.R;

public class AlarmHistoryFragment extends Fragment{
    AlarmAdapter alarmAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View V = inflater.inflate(R.layout.alarmhistory_fragment_tab2, container, false);

        ListView list = V.findViewById(R.id.alarm_history_lv);

        // The adapter keeps and mutates this list, so later refreshes go through setAlarms instead
        // of building a new adapter.
        alarmAdapter = new AlarmAdapter(getActivity(), new AlarmDatabase(getActivity()).getAlarms());

        list.setAdapter(alarmAdapter);


        return V;
    }

    /**
     * This visibility callback can fire before onCreateView, when alarmAdapter is still null; the
     * list is then loaded by onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && alarmAdapter != null){
            alarmAdapter.setAlarms(new AlarmDatabase(getActivity()).getAlarms());
            System.out.println("--:Fragment Visible:--");
        }
    }
}
