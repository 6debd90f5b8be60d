/*
 * Shows the watermark layout and opens the more-games screen on creation, then closes itself when
 * the user comes back.
 */
package com.telvator.ffarm1googfree;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class WatermarkActivity extends Activity {

	/**
	 * Set by the first pause, so the resume after returning finishes the activity; the first
	 * resume sees false.
	 */
	private boolean IS_FROM_MOREGAME=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.watermark_layout);
		BFGWrapper.showMoreGames();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.watermark_layout, menu);
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		IS_FROM_MOREGAME=true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		if(IS_FROM_MOREGAME) {			
			finish();
		}
	}

}
