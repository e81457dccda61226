/*
 * Shows the installed app's version on the about screen and, on back, returns to MainActivity; the
 * brand logo is applied on resume by the base class.
 */
package com.alnolix.pos;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class About extends AbsBrandActivity {
	@Override
	public void onBackPressed() {
		// Stops and finishes this screen, then starts MainActivity with an extra keyed by package
		// name plus ".activity" whose value "About" names this screen as the origin.
		onStop();
		finish();
		Intent nextIntent = new Intent(this, MainActivity.class);
		nextIntent.putExtra(getPackageName()+".activity", "About");
		startActivity(nextIntent);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_about);
		 // VISUALIZZO LA VERSIONE DELL'APP
		 try {
			 PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			 TextView version = (TextView)findViewById(R.id.version);
			 // The text is the version label, a space, the package's versionName and a fixed
			 // suffix; if the package lookup fails, the stack trace is printed and the label keeps
			 // its layout text.
			 version.setText(getString(R.string.version_label)+" "+pInfo.versionName+" T-Aut 26-02-14");
		 } catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		 }
	}
}
