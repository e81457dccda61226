/*
 * Shows the outcome of a card read. When the launching intent has "read_failed" set to true, it
 * shows a failure title and the "read_failed_result" text; otherwise both fields read as a
 * success. The done button only finishes the screen.
 */
package com.alnolix.pos;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ReadPayCardActivity extends Activity {
	
	// done btn action
	public void done(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_read_card);
		
		//PASS IN INTENT THE RESULT
		//DEFAULT OK
		if(getIntent()!=null && getIntent().getBooleanExtra("read_failed", false)){
			((TextView)findViewById(R.id.read_infoTitle)).setText("Lettura non eseguita");
			((TextView)findViewById(R.id.docInfo)).setText(getIntent().getStringExtra("read_failed_result"));
		}
		else{
			((TextView)findViewById(R.id.read_infoTitle)).setText("Lettura effettuata");
			((TextView)findViewById(R.id.docInfo)).setText("Lettura effettuata");
		}
	}
}
