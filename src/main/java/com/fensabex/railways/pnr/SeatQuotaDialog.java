/*
 * A dialog for choosing only a quota before a seat query. On confirm it commits the quota code at
 * the spinner's selected position to shared preferences under "quata", starts the result activity
 * chosen by the stored "tag", and closes. Preferences are reached through a static Context set by
 * newInstance rather than through the fragment's activity.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.dorlabex.livetrainstatus.app.R;

@SuppressLint("NewApi")
public class SeatQuotaDialog extends DialogFragment {

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public SeatQuotaDialog() {
        super();
    }

    /**
     * Static, so every instance shares it and the last newInstance call wins. If it is null, the
     * preference lookup below throws into the catch and the buttons get no listeners.
     */
    static Context context;

    Spinner quotaSpinner;
    SharedPreferences preferences;
    String[] quotaValues;


    static SeatQuotaDialog newInstance(Context c) {
        SeatQuotaDialog dialog = new SeatQuotaDialog();
        context = c;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.popup_seat_withclass, container, false);

        try {
            preferences = context.getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);

            ImageView cancel = (ImageView) rootView.findViewById(R.id.cancel_btn);
            quotaSpinner = (Spinner) rootView.findViewById(R.id.spinnerquata);
            // The spinner starts on the first quota, matching the first entry of quotaValues.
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
                    // Same routing as the class dialog: "seat" opens SeatQueryResult and anything
                    // else opens CurrentSeatQueryResult. No class list is passed.
                    if (preferences.getString("tag", "").equals("seat"))
                        intent = new Intent(getActivity(), SeatQueryResult.class);
                    else
                        intent = new Intent(getActivity(), CurrentSeatQueryResult.class);

                    // Committed synchronously so the quota is stored before the result activity
                    // starts.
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
