package com.fensabex.railways.pnr;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.home.LiveTrainHomeFragment;
import rateprompt.RatePrompt;

import com.dorlabex.livetrainstatus.app.R;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity {
	Fragment fragment = null;
	private SharedPreferences prefs;
	
	private void saveReminderTime(long reminderTimeMillis) {
	    PreferenceManager.getDefaultSharedPreferences(this)
	                .edit()
	                .putLong("PREF_REMINDER_TIME", reminderTimeMillis)
	                .commit();
	  }
	
    /**
     * The argument is a number of minutes, cast to int. The stored value is now plus that many
     * minutes.
     */
    public void scheduleReminder(long minutes) {
      Calendar calendar = Calendar.getInstance();
      long alarmTimeMillis = calendar.getTimeInMillis();

      calendar.add(Calendar.MINUTE, (int)minutes);

      alarmTimeMillis = calendar.getTimeInMillis();

      // Save the next reminder time in shared preferences
      saveReminderTime(alarmTimeMillis);
    }
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
			
		prefs = getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);
		
		// Only a first creation adds the home fragment and checks the rating; on recreation the
		// fragment manager restores the fragment it had.
		if (savedInstanceState == null) {
  			fragment = LiveTrainHomeFragment.newInstance();
  			
      		// The same fragment is committed to the same container in two transactions; each
      		// replace leaves one instance in frame_layout.
      		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      	    transaction.replace(R.id.frame_layout, fragment);
      	    transaction.commit();
      	    
      	    // ---use FragmentTransaction to display the fragment---
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
             
            // ---put the fragment in a FrameLayout---
            fragmentTransaction.replace(R.id.frame_layout, fragment);
            fragmentTransaction.commit();
            
           	RatePrompt builder = new RatePrompt(this);

            // set theme
            builder.setTheme(RatePrompt.Theme.DIALOG);

            // set store
            builder.setStore(RatePrompt.Store.GOOGLE_PLAY);

            // set number of days
            builder.setDaysUntilPrompt(2);

            // Its buttons reach RateDialogClickListener
            builder.setOnClickListener(new RateDialogClickListener());

            // Show a dialog if meets conditions
            builder.showIfMeetsConditions();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public long getReminderTime() {
	    return PreferenceManager.getDefaultSharedPreferences(this)
	              .getLong("PREF_REMINDER_TIME", 0);
	  }
	
	private class RateDialogClickListener implements DialogInterface.OnClickListener
	{
	    public void onClick(DialogInterface dialog, int which)
	    {
	        switch (which)
	        {
	            case DialogInterface.BUTTON_POSITIVE: // Rate Button
	            	SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("rate", false);
					editor.commit();
					 
	            	Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + getPackageName()));
	                startActivity(intent);
	                break;
	                
	            case DialogInterface.BUTTON_NEGATIVE:
	            	// Resetting to 0 first means getReminderTime returns 0, so scheduleReminder
	            	// stores the current time plus zero minutes.
	            	saveReminderTime(0L);
		          
		          scheduleReminder( getReminderTime() );
	            	
	                finish();
	                break;
	                
	            case DialogInterface.BUTTON_NEUTRAL:
	            	finish();
	                break;
	        }
	    }
	}
}
