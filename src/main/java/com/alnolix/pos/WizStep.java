package com.alnolix.pos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import unnamed.AppLog;

/**
 * What the first wizard steps share: the caller tag, the next step and the answer relayed back
 * to PayActivity when it started the wizard (request 600).
 */
public abstract class WizStep
		extends AbsMPOSActivity
		implements View.OnClickListener {
	public Intent resultIntent;// dati da restituire in uscita
	public String callerName;
	public Intent targetIntent;
	public Button button = null;
	public ProgressDialog progressDialog = null;

	/** Shows the step's layout, whose button (the only one) goes on with this step. */
	public final void setNextStep(int layout, int buttonId, Class<?> next) {
		setContentView(layout);
		button = (Button) findViewById(buttonId);
		button.setOnClickListener(this);
		resultIntent = getIntent();
		callerName = resultIntent.getStringExtra(getPackageName() + ".activity");
		callerName = (callerName == null) ? "" : callerName;
		targetIntent = new Intent(this, next);
	}

	/** Closes the step's wait dialog, if one was shown. */
	public final void dismissProgress() {
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void launchTarget() {
		// When started from PayActivity, the caller tag is forwarded and request 600 is used so
		// that the answer of the last step can be relayed.
		if (callerName.contentEquals("PayActivity")) {
			targetIntent.putExtra(getPackageName() + ".activity", "PayActivity");
			startActivityForResult(targetIntent, 600);
		} else {
			startActivity(targetIntent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.log(getClass().getSimpleName(), "onActivityResult " + resultCode);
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
