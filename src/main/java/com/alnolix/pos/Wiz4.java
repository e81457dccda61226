/*
 * Final wizard screen that waits for its button to be pressed. With a PayActivity caller it
 * returns result 108 with RESULT_OK, which Wiz3 copies into its own reply. With any other caller
 * it goes back to MainActivity and finishes the wizard's activities.
 */
package com.alnolix.pos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.AppLog;

public class Wiz4
		extends Activity
		implements View.OnClickListener {
	public Button button = null;

	public Intent mainIntent;
	public Intent resultIntent;// dati da restituire in uscita
	public String callerName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wiz4);

		button = (Button) findViewById(R.id.button4);
		button.setOnClickListener(this);

		TextView tvLine1 = (TextView) findViewById(R.id.texti1);
		TextView tvLine2 = (TextView) findViewById(R.id.texti2);
		TextView tvLine3 = (TextView) findViewById(R.id.texti3);

		resultIntent = getIntent();
		callerName = resultIntent.getStringExtra(getPackageName() + ".activity");
		callerName = (callerName == null) ? "" : callerName;
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back only shows a toast and the screen stays until the button is
		// pressed.
		Toast.makeText(this, "Premi Ok", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button4:
			if (callerName.contentEquals("PayActivity")) {
				resultIntent.putExtra("result", 108);
				setResult(Activity.RESULT_OK, resultIntent);
				AppLog.log("Wiz4", "Activity.RESULT_OK");
				finish();
			} else {
				mainIntent = new Intent(this, MainActivity.class);
				// CLEAR_TOP together with finishAffinity removes the wizard screens, and the extra
				// tells MainActivity that Wiz4 opened it.
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainIntent.putExtra(getPackageName() + ".activity", "Wiz4");
				startActivity(mainIntent);
				finishAffinity();
				AppLog.log("Wiz4", "Activity MAIN");
			}
		}
	}
}
