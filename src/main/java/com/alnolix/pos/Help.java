/*
 * Help screen that reuses the about layout and writes the installed app's version into the
 * version_help view. Back opens MainActivity with "Help" as the origin.
 */
package com.alnolix.pos;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

public class Help extends AbsBrandActivity {
	public Intent backIntent;

	@Override
	public void onBackPressed() {
		// Unlike About, this screen isn't finished before MainActivity starts.
		backIntent = new Intent(this, MainActivity.class);
		backIntent.putExtra(getPackageName()+".activity","Help");
		startActivity(backIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_about);

		/* VISUALIZZO LA VERSIONE DELL'APP */
		 try {
			 String packageName = getApplicationContext().getPackageName();

			 PackageInfo pInfo = this.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			 TextView version = (TextView)findViewById(R.id.version_help);
			 // Shows "App. version " followed by versionName; if the lookup fails, the stack trace
			 // is printed and the view keeps its layout text.
			 version.setText("App. version " + pInfo.versionName);
		 } catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		 }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.help, menu);
		return true;
	}
}
