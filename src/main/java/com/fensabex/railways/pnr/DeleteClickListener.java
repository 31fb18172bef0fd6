/*
 * Handles a tap on a passenger row's delete icon by asking for confirmation in an alert dialog.
 * Confirming hands this listener to ConfirmDeleteListener, which reads its adapter and position
 * fields to drop the passenger from the list and the stored preferences. Declining only closes the
 * dialog.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorlabex.livetrainstatus.app.R;

class DeleteClickListener implements View.OnClickListener {
    final SelectPessenger.PassengerAdapter adapter;
    /**
     * Index into adapter.passengers, fixed when getView bound the row; ConfirmDeleteListener
     * removes the passenger at this index.
     */
    final int position;

    DeleteClickListener(SelectPessenger.PassengerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @SuppressLint("ResourceType")
    @Override
    public void onClick(View v) {
        AlertDialog.Builder alertDialog = null;
        // From API 21 the builder gets the platform Material alert theme; older versions use the
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            alertDialog = new AlertDialog.Builder(adapter.context,
                    android.R.style.Theme_Material_Dialog_Alert);
        else
            alertDialog = new AlertDialog.Builder(adapter.context);

        alertDialog.setTitle(adapter.context.getResources().getString(
                R.string.delete_passenger));
        alertDialog
                .setMessage(adapter.context.getResources().getString(
                        R.string.msg_delete_passenger));
        alertDialog.setPositiveButton(android.R.string.yes,
                new ConfirmDeleteListener(this));
        alertDialog.setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();

    }
}
