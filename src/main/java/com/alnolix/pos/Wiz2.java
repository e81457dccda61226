package com.alnolix.pos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import unnamed.AppLog;

/**
 * Third wizard step: the terminal is activated; hands on to Wiz3, which downloads its
 * configuration.
 */
public class Wiz2
		extends Activity
		implements View.OnClickListener {
	public Button button = null;

	public Intent resultIntent;// dati da restituire in uscita
	public String callerName;
	public Intent targetIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wiz2);

		button = (Button) findViewById(R.id.button2);
		button.setOnClickListener(this);

		resultIntent = getIntent();
		callerName = resultIntent.getStringExtra(getPackageName() + ".activity");
		callerName = (callerName == null) ? "" : callerName;
		targetIntent = new Intent(this, Wiz3.class);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button2) {
			if (callerName.contentEquals("PayActivity")) {
				targetIntent.putExtra(getPackageName() + ".activity", "PayActivity");
				startActivityForResult(targetIntent, 600);
			} else {
				startActivity(targetIntent);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.log("Wiz2", "onActivityResult " + resultCode);
		if (requestCode == 600) {
			resultIntent.putExtra("result", data == null ? 1 : data.getIntExtra("result", resultCode == RESULT_OK ? 0 : 1));
			setResult(resultCode == RESULT_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED, resultIntent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (callerName.contentEquals("PayActivity")) {
			resultIntent.putExtra("result", 99);
			setResult(Activity.RESULT_CANCELED, resultIntent);
		}
		finish();
	}
}
