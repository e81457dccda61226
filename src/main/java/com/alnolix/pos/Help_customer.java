package com.alnolix.pos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alnolix.export.PCLIAE87;

import unnamed.AppLog;
import unnamed.DialogHelper;
import unnamed.MerchantInfo;
import unnamed.ValueCallback;

/**
 * Help screen: support contacts, terms, terminal lookup and
 * the merchant info of the connected terminal.
 */
public class Help_customer extends AbsMPOSActivity implements View.OnClickListener
{

	/**
	 * Filled from the terminal's merchant info in onTerminalAttached; until a terminal connects
	 * they keep the text from the layout.
	 */
	public TextView headerTitle;
	public TextView headerSubtitle;

	public Button termsButton;

	public Intent mIntent;

	/**
	 * Set in onCreate to the same intent that started this screen, so the caller gets back its own
	 * extras plus "result".
	 */
	public Intent resultIntent;

	/**
	 * Never null after onCreate: a missing extra becomes "", so onBackPressed can call
	 * contentEquals without a check.
	 */
	public String activityOrigin;


	//BEGIN the button to call the support
	/**
	 * Method that will enable the phone functionality
	 * @param view
	 */
	public void dialTelNumber(View view) {

		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call, so no call permission is involved.
		Intent call_intent = new Intent(Intent.ACTION_DIAL);
		call_intent.setData(Uri.parse("tel:" + getString(R.string.phone_number)));
		try {
			startActivity(call_intent);
		} catch (Exception e) {
			// If we reach this point, the device is not
			// able to make a call.
			e.printStackTrace();
			// startActivity throws when no app handles the dial intent; the toast is shown in
			// place of a crash.
			Toast.makeText(this, "Il dispositivo non è abilitato a effettuare chiamate", Toast.LENGTH_LONG).show();
		}
    }
	// END the button to call the support

	/**
	 * The method updates the UI when the connection with the terminal is
	 * established. <br>
	 *
	 *  @param terminal, a reference to the PCLIAE87 terminal instance
	 */
	@Override
	public void onTerminalAttached(PCLIAE87 terminal)
	{
		// The superclass handler runs before the merchant info is read from this.terminal; the
		// parameter itself is not read below.
		super.onTerminalAttached(terminal);

		MerchantInfo merchantInfo = this.terminal.getMerchantInfo();


		headerTitle.setText(merchantInfo.title);
		headerSubtitle.setText(merchantInfo.subtitle);

	}

	/**
	 * Needs a connected terminal: it shows a progress dialog and asks the terminal to locate
	 * itself. With no terminal, or a disconnected one, only an alert is shown.
	 */
	public void  findMyPos(View v){

		if( (terminal!=null) && terminal.isConnected() )
		{
			final ProgressDialog pd = DialogHelper.showProgress(this, R.string.termustils_ris_till_dialog_title, R.string.termutils_ir_till_dialog_msg, 0, false, null);

			terminal.findTerminal(
					new ValueCallback<Integer>()
					{
						@Override
						public void accept(Integer val) {

							// Dismiss can throw if the window is gone when the callback arrives;
							// the error is only printed so the result is still reported.
							try{
								pd.dismiss();
							}
							catch(Exception e){
								e.printStackTrace();
							}

							int resultCode = val.intValue();

							// Result code 0 means the terminal was found; any other code shows the
							// failure message.
							if(resultCode == 0)
							{
								DialogHelper.showResult(Help_customer.this, R.string.termutils_fm_dialog_title, Help_customer.this.getString(R.string.termutils_fm_dialog_ok_msg), R.string.ok_string);
							}
							else
							{
								DialogHelper.showAlert(Help_customer.this, R.string.termutils_fm_dialog_title, R.string.termutils_fm_dialog_nok_msg, R.string.ok_string);
							}

						};
					});
		}
		else
		{
			DialogHelper.showAlert(this, R.string.termustils_ris_till_dialog_title, R.string.termutils_not_connected_msg, R.string.ok_string);
		}
	}

	/**
	 * When the result of a started activity is received this
	 * callback is called.
	 *
	 *  @param requestCode : first parameter proper of this method
	 *  @param resultCode	: second parameter proper of this method
	 *  @param data			: the parameter is used to get the result
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Any returned result ends this screen. The "result" extra is passed back to the caller
		// through the reused starting intent.
		super.onActivityResult(requestCode, resultCode, data);


		String msg = "";

		if (resultCode == RESULT_OK) {

			String dataOut = ">> ResultCode: " + resultCode;
			// Defaults to 0 when the returned intent has no "result" extra.
			final int result = data.getIntExtra("result", 0);
			resultIntent.putExtra("result", result);
			setResult(RESULT_OK, resultIntent);
			msg = dataOut;
		}
		else{

			// CANCELED
			int returnResult = data == null ? 1 : data.getIntExtra("result", 1);
			// On a cancel, a missing "result" extra defaults to 1.
			resultIntent.putExtra("result", returnResult);
			setResult(RESULT_CANCELED, resultIntent);
			msg = ">> ResultCode: " + resultCode + " data: " + returnResult;
		}

		AppLog.debug("Help_customer", msg);
		finish();
	}


	/**
	 * This callback is called when the user clicks on the back button.<br>
	 * See
	 * {@code android.app.Activity#onBackPressed()}
	 * for details.
	 */
	@Override
	public void onBackPressed(){

		// When opened from PayActivity, back cancels the payment and returns result 99 to it. From
		// any other screen, back opens MainActivity instead.
		if (activityOrigin.contentEquals("PayActivity")) {
			// Results for the caller, when the payment's process has been canceled.
			//
			resultIntent.putExtra("result", 99);
			setResult(RESULT_CANCELED, resultIntent);

		} else {
			mIntent = new Intent(Help_customer.this, MainActivity.class);
			// Uses the same "<package>.activity" key that onCreate reads, here naming this screen
			// as the one being left.
			mIntent.putExtra(getPackageName() + ".activity", "Help_customer");
			startActivity(mIntent);
		}
		
		// Runs in both branches, so this screen never stays on the back stack after back.
		finish();

	}
	// Method used to open the Form of Mail
	public void openMailForm(View mailView) {

		// EXTRA_EMAIL must be a String array of recipients; the chooser lets the user pick the
		// mail app each time.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/html");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.report_mail) });
		i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_subject));
		
		startActivity(Intent.createChooser(i, "Invia Email"));
	}
	
	/**
	 * This callback is called when the user opens the terms.
	 */
	@Override
	public void onClick(View v)
	{
		// Only the terms button is handled: it opens MainActivity with "Terms" as the screen extra
		// and closes this one.
		switch (v.getId())
		{
		case R.id.termButton:
			mIntent = new Intent(this, MainActivity.class);
			mIntent.putExtra(getPackageName() + ".activity","Terms");
			startActivity(mIntent);
			finish();
			break;
		}

	}

	/**
	 * This callback is called when the activity is being
	 * created.<br> The views are obtained and the layout is
	 * inflated. In addition the name of the activity which
	 * originally started this one is obtained to support back
	 * navigation.<br> See
	 * {@code
	 * android.app.Activity#onCreate(android.os.Bundle)
	 * }
	 * for details.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help);

		headerTitle = (TextView) findViewById(R.id.header_title);
		headerSubtitle = (TextView) findViewById(R.id.header_subtitle);

		termsButton = (Button) findViewById(R.id.termButton);
		termsButton.setOnClickListener(this);

		//BEGIN contact views
		TextView HelpDescription = (TextView) findViewById(R.id.help_description);
		TextView HelpPhoneNumber = (TextView) findViewById(R.id.help_phone_number);
		TextView HelpEmail = (TextView) findViewById(R.id.help_email_address);
		TextView getMyPos = (TextView) findViewById(R.id.find_my_position);
		TextView HelpTitle = (TextView) findViewById(R.id.help_title);
		//END contact views

		//BEGIN displays the app version
		TextView versionView = findViewById(R.id.app_version_code);
		try {
			// The version name is appended to the label's layout text; if the lookup fails, the
			// label keeps only that text.
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			String version = pInfo.versionName;
			versionView.setText(versionView.getText() + " " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//END displays the app version


		Intent intent = getIntent();
		resultIntent = intent;

		activityOrigin = intent.getStringExtra(getPackageName() + ".activity");

		if (activityOrigin == null) {
			activityOrigin = "";
		}
	}


	/**
	 * This callback is called after the activity is
	 * created.<br> The method is to initialize the menu of
	 * the activity.<br> See
	 * {@code android.app.Activity#onCreateOptionsMenu
	 * (android.view.Menu)
	 * }
	 * for details.
	 *
	 *  @param menu a reference that contains the menu displayed on the activity screen
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_almb, menu);
		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}


}
