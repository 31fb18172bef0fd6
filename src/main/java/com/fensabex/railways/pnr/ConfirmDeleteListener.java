package com.fensabex.railways.pnr;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.ArrayList;

import serialization.Serializer;

/**
 * Runs when the user confirms deleting a passenger.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener listener;

    ConfirmDeleteListener(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor edit = listener.adapter.preferences.edit();
        // The passenger leaves the list (and the ticked ones), and those after it move down one
        // number, so that passenger1 to passenger_count stay filled; the last key falls free.
        edit.remove("passenger" + listener.adapter.passengers.size());
        ArrayList<String> deleted = listener.adapter.passengers.remove(listener.position);
        listener.adapter.selectedPassengers.remove(deleted);
        try {
            for (int i = 0; i < listener.adapter.passengers.size(); i++) {
                listener.adapter.passengers.get(i).set(0, String.valueOf(i + 1));
                edit.putString("passenger" + (i + 1), Serializer.serialize(listener.adapter.passengers.get(i)));
            }
        } catch (Exception e) {
        }
        edit.putInt("passenger_count", listener.adapter.passengers.size());
        edit.commit();
        listener.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
