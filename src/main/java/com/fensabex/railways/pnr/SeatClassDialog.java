/*
 * A dialog for choosing a travel class and a quota before a seat query. The class labels come from
 * the "cl_array" argument set by newInstance, and the quota code is taken from
 * quota_seat_arrayValues at the quota spinner's selected position. On confirm, the class label is
 * mapped to a short code and both choices are committed to shared preferences under "classopt" and
 * "quata". A result activity chosen by the stored "tag" then starts and the dialog closes.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.dorlabex.livetrainstatus.app.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class SeatClassDialog extends DialogFragment {

    /**
     * The context passed to newInstance. A dialog the system recreates has none, so the view is
     * built on the fragment's own activity.
     */
    Context context;

    Spinner classSpinner, quotaSpinner;
    ArrayList<String> classes;
    SharedPreferences preferences;
    /**
     * Read by the quota spinner's position, so the resource array must list codes in the same
     * order as the spinner's entries.
     */
    String[] quotaValues;

    static SeatClassDialog newInstance(Context c, ArrayList<String> classArray) {
        SeatClassDialog dialog = new SeatClassDialog();
        dialog.context = c;
        Bundle args = new Bundle();
        // The class list goes into the arguments, which the system keeps when it recreates the
        // dialog, unlike the context field.
        args.putStringArrayList("cl_array", classArray);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.popup_seat, container, false);
        // Any exception during setup is caught and ignored, so the view is returned with only the
        // steps before the failure done.
        try {
            classes = getArguments().getStringArrayList("cl_array");

            preferences = getActivity().getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);

            ImageView cancel = (ImageView) rootView.findViewById(R.id.cancel_btn);
            classSpinner = (Spinner) rootView.findViewById(R.id.spinnerclass);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, classes);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            classSpinner.setAdapter(dataAdapter);
            classSpinner.setSelection(0);
            quotaSpinner = (Spinner) rootView.findViewById(R.id.spinnerquata);
            quotaSpinner.setSelection(0);
            Button btnPass = (Button) rootView.findViewById(R.id.seatget);
            quotaValues = getResources().getStringArray(R.array.quota_seat_arrayValues);

            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            btnPass.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // A "seat" tag opens SeatQueryResult and passes the class list along. Any
                    // other or missing tag opens CurrentSeatQueryResult without it.
                    if (preferences.getString("tag", "").equals("seat"))
                    {
                        intent = new Intent(getActivity(), SeatQueryResult.class);
                        intent.putStringArrayListExtra("class_array", classes);
                    }
                    else
                    {
                        intent = new Intent(getActivity(), CurrentSeatQueryResult.class);
                    }
                    String cl = classSpinner.getSelectedItem().toString();

                    // Matching ignores case, and any label not listed falls through to "2S"; e.g.
                    // "Sleeper Class" becomes "SL".
                    cl = cl.equalsIgnoreCase("FIRST AC") ? "1A" :
                            cl.equalsIgnoreCase("SECOND AC") ? "2A" :
                                    cl.equalsIgnoreCase("THIRD AC") ? "3A" :
                                            cl.equalsIgnoreCase("3 AC ECONOMY") ? "3E" :
                                                    cl.equalsIgnoreCase("AC CHAIR CAR") ? "CC" :
                                                            cl.equalsIgnoreCase("FIRST CLASS") ? "FC" :
                                                                    cl.equalsIgnoreCase("SLEEPER CLASS") ? "SL" :
                                                                            "2S";

                    // Both values are committed synchronously before startActivity, so they are
                    // already in preferences when the next screen starts.
                    preferences.edit().putString("classopt", cl).commit();
                    preferences.edit().putString("quata", quotaValues[quotaSpinner.getSelectedItemPosition()]).commit();

                    startActivity(intent);

                    dismiss();
                }
            });
        } catch (Exception ex) {

        }
        return rootView;
    }
}
