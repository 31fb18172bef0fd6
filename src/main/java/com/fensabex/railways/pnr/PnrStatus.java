/*
 * Lets the user enter a PNR, keeps the last entry in shared preferences and opens PnrStatusResult
 * with it. onCreate sets up the toolbar and puts the saved PNR back into the input. submit and ad
 * take a View, so layout click attributes can call them. submit starts the result screen and saves
 * the current text. A touch on the input's right drawable empties it.
 */
package com.fensabex.railways.pnr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dorlabex.livetrainstatus.app.R;

public class PnrStatus extends BaseActivity{
	 AutoCompleteTextView pnrInput;
SharedPreferences prefs;
	 

	 @Override
	public void onBackPressed()
	 {
	   // Hands RESULT_OK back to any caller that started this screen for a result, then closes it.
	   setResult(RESULT_OK);
	   finish();
	 }

	
    @Override
    protected void onStart() {
        super.onStart();
        
    }
    @Override
    protected void onStop() {
        super.onStop();
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
          
        setContentView(R.layout.pnrstatus);

        

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        
        setSupportActionBar(toolBar);
		ActionBar actionBar =  getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);     
		actionBar.setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.pnr_status1));

		   // PnrStatusResult uses the same preference file name. The "pnr" key written in submit
		   // is read back here on the next launch, and is empty when nothing has been saved yet.
		   prefs= getSharedPreferences("com.dorlabex.livetrainstatus.app", MODE_PRIVATE); 
	        pnrInput= (AutoCompleteTextView)findViewById(R.id.pnr);
	        pnrInput.setText(prefs.getString("pnr", ""));

	   	 
	   	
		// A tap on the right-hand drawable clears the entered PNR
		pnrInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Index 2 of getCompoundDrawables is the right drawable, so the layout must
					// set one. With a width of 600 and a 48-wide drawable, a press at x of 552 or
					// more clears the text and consumes the event. Lower x returns false, so
					// normal editing goes on.
					if (event.getX() < pnrInput.getWidth()
							- pnrInput.getCompoundDrawables()[2].getBounds()
									.width()) {
					} else {
						pnrInput.getText().clear();
						return true;
					}
				}
				return false;
			}
		});
		
		String android_id = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
		
		System.out.println("android_id:::::::::::"+android_id);
		
    }
    @Override
    protected void onPause() {
        super.onPause();
       
    }

    @Override
    public void onResume() {
        super.onResume();
        
         
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
        
    }
    
	
    /**
     * Only text longer than one character opens the result screen. The text is saved even when it
     * is too short, and commit writes it synchronously.
     */
    public void submit(View v) {
		
		
		  Intent trainintent =new Intent(this,PnrStatusResult.class);
		  if(pnrInput.getText().toString().length()>1){
		  trainintent.putExtra("pnr", pnrInput.getText().toString());
		  startActivity(trainintent);
		  }
		   prefs.edit().putString("pnr", pnrInput.getText().toString()).commit();
	  }
   	
	
    /**
     * Opens a store listing page through an ACTION_VIEW intent on a market URI.
     */
    public void ad(View v)
    {
    	Intent marketIntent = 
    	        new Intent(Intent.ACTION_VIEW,
    	           Uri.parse("market://details?id=com.money.expensemanager"));
    	startActivity(marketIntent);
    	
    }
}
