/*
 * Shows the passengers saved in shared preferences as a checkable list and sends the ticked ones
 * on to BookTicketResult. Each passenger is a serialized string list stored under "passenger" plus
 * its number, from 1 up to the "passenger_count" value. Index 0 of that list holds the number, and
 * indices 1 to 3 hold the name, age and gender. onCreate reads these into a PassengerAdapter, and
 * onResume reads them again and passes them to updatePassengers, so changes stored while this
 * screen was hidden appear when it returns. The adapter keeps the ticked rows in
 * selectedPassengers, and its delete icons go through DeleteClickListener, which edits the same
 * lists and preferences.
 */
package com.fensabex.railways.pnr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.gc.materialdesign.views.ButtonRectangle;
import com.dorlabex.livetrainstatus.app.R;

import java.util.ArrayList;
import java.util.List;

import serialization.Serializer;

public class SelectPessenger extends BaseActivity {

    /**
     * Holds its own passenger list, which DeleteClickListener and ConfirmDeleteListener reach
     * through the package-private fields and change in place.
     */
    public class PassengerAdapter extends BaseAdapter {

        List<ArrayList<String>> passengers;
        /**
         * Ticked passengers, kept as the same list objects as the rows in passengers so that
         * renumbering on delete shows in them; the submit button sends this list.
         */
        ArrayList<ArrayList<String>> selectedPassengers = new ArrayList<>();
        Context context;
        LayoutInflater inflater;
        SharedPreferences preferences;

        public PassengerAdapter(Context context, List<ArrayList<String>> items) {
            super();
            passengers = new ArrayList<>();
            try {
                // Copies the references into a new list, so later removals here leave the caller's
                // list alone. A null items throws and is caught, which leaves context, inflater
                // and preferences unset.
                passengers.addAll(items);
                this.context = context;
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                preferences = context.getSharedPreferences(
                        "com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public ArrayList<ArrayList<String>> getSelectedPassengers() {
            return selectedPassengers;
        }

        public void updatePassengers(List<ArrayList<String>> items) {
            // Empties the list in place rather than replacing it, which keeps the object that the
            // delete listener edits.
            passengers.removeAll(passengers);
            passengers.addAll(items);
            // The reloaded rows are new lists; each ticked entry is pointed at its equal row, so a
            // delete's renumbering of the rows reaches it too.
            for (int i = 0; i < selectedPassengers.size(); i++) {
                // indexOf compares with ArrayList.equals, element by element. For example, a
                // ticked entry holding "2", a name, an age and a gender matches the reloaded row
                // with those same four values, and that row object then takes its place. Entries
                // with no equal row are left as they are.
                int row = passengers.indexOf(selectedPassengers.get(i));
                if (row >= 0) selectedPassengers.set(i, passengers.get(row));
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return passengers.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            // A recycled row is reused as it is and only has its texts, tick and listeners
            // replaced below.
            if (view == null) {
                try {
                    view = inflater.inflate(R.layout.select_pessenger_rowitem,
                            null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView age = (TextView) view.findViewById(R.id.age);
            TextView gender = (TextView) view.findViewById(R.id.gender);
            ImageView crossImageView = (ImageView) view
                    .findViewById(R.id.cross);

            AppCompatCheckBox chk = (AppCompatCheckBox) view
                    .findViewById(R.id.chk);
            // The tick is set from selectedPassengers with the listener off, so a recycled row
            // shows its own passenger's tick; only user taps add or remove entries.
            chk.setOnCheckedChangeListener(null);
            chk.setChecked(selectedPassengers.contains(passengers.get(position)));
            chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean checkedStatus) {
                    if (checkedStatus) {
                        // Adds the row's own list object. Unticking removes the first equal entry
                        // from selectedPassengers.
                        selectedPassengers.add(passengers.get(position));
                    } else {
                        selectedPassengers.remove(passengers.get(position));
                    }
                }
            });
            // A new listener is made on every bind with this row's current position, so after a
            // delete and notifyDataSetChanged each icon points at its shifted index.
            crossImageView.setOnClickListener(new DeleteClickListener(this,
                    position));

            // Indices 1 to 3 of the stored list are the name, age and gender; index 0, the number,
            // is not shown.
            name.setText(passengers.get(position).get(1));
            age.setText(passengers.get(position).get(2));
            gender.setText(passengers.get(position).get(3));

            return view;
        }
    }

    PassengerAdapter passengerAdapter;
    SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pessenger);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.book_ticket));

        // Get the application preferences object
        preferences = getSharedPreferences("com.dorlabex.livetrainstatus.app",
                Context.MODE_PRIVATE);

        // Get the listview object from the xml layout
        ListView result = (ListView) findViewById(R.id.list);
        List<ArrayList<String>> pessenger = new ArrayList<ArrayList<String>>();
        // Get the total number of Passengers from the preferences
        try {
            // Reads passenger1 up to passenger_count in order. With no count stored, the loop does
            // not run and the list starts empty.
            int no = preferences.getInt("passenger_count", 0);
            int i = 1;
            while (i <= no) {
                @SuppressWarnings("unchecked")
                ArrayList<String> _pessenger = (ArrayList<String>) Serializer.deserialize(
                        preferences.getString("passenger" + i, ""));
                pessenger.add(_pessenger);
                i++;
            }
        } catch (Exception e) {
        }
        // The list shows each passenger's name, age and gender; if an entry fails to
        // deserialize, it shows those read before it.
        passengerAdapter = new PassengerAdapter(this, pessenger);
        result.setAdapter(passengerAdapter);

        // Submit Button on Click
        ButtonRectangle submitBtn = (ButtonRectangle) findViewById(R.id.submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View btn) {
                // Will continue only on selecting atleast one user
                if (passengerAdapter.getSelectedPassengers().size() == 0)
                    return;
                Intent bookingIntent = new Intent(SelectPessenger.this,
                        BookTicketResult.class);

                Bundle bundle = new Bundle();
                // ArrayList is Serializable, so the list of string lists can be put with
                // putSerializable; it sits under "pessenger" inside a Bundle stored as the
                // "BUNDLE" extra.
                bundle.putSerializable("pessenger",
                        passengerAdapter.getSelectedPassengers());
                bookingIntent.putExtra("BUNDLE", bundle);
                startActivity(bookingIntent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        try {

            // This also runs right after onCreate on first show, so the list is read twice then.
            // The reload goes through updatePassengers rather than a new adapter, so the ticks
            // carry over.
            int no = preferences.getInt("passenger_count", 0);
            List<ArrayList<String>> pessenger = new ArrayList<ArrayList<String>>();
            int i = 1;
            while (i <= no) {
                @SuppressWarnings("unchecked")
                ArrayList<String> _pessenger = (ArrayList<String>) Serializer.deserialize(
                        preferences.getString("passenger" + i, ""));
                pessenger.add(_pessenger);
                i++;
            }

            // Reached only if every entry deserialized; a failure skips the update and the adapter
            // keeps its previous rows.
            passengerAdapter.updatePassengers(pessenger);
        } catch (Exception e) {
        }

    }

    public void submit(View v) {
        startActivity(new Intent(this, AddPessanger.class));
    }

}
