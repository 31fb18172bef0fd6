package com.fensabex.railways.pnr;

import android.content.DialogInterface;
import android.content.SharedPreferences;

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
        // The key is "passenger" plus the passenger's index 0 field, and the editor is never
        // committed or applied, so nothing is written to preferences.
        edit.remove("passenger"
                + listener.adapter.passengers.get(listener.position).get(0));
        // Only redraws the rows; the adapter's list is left as it was.
        listener.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
