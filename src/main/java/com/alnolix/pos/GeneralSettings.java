/*
 * Binds one checkbox to the geolocation preference, and every change of the checkbox is saved at
 * once. checkGeolocalizzazione toggles the same checkbox, which fires the listener and so saves
 * too.
 */
package com.alnolix.pos;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import unnamed.AppPreferences;

public class GeneralSettings extends AbsBrandActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.general_settings);

		CheckBox checkBox = (CheckBox)findViewById(R.id.geo_checkbox);
		checkBox.setChecked(AppPreferences.isGeoEnabled());
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppPreferences.setGeoEnabled(isChecked);
			}
		});
	}

	public void close(View v) {
		finish();
	}
	
	public void checkGeolocalizzazione(View v) {
		CheckBox gc = (CheckBox)findViewById(R.id.geo_checkbox);
		// Toggling fires the change listener, which saves the preference; the null check skips
		// layouts without the checkbox.
		if (gc!=null) gc.toggle();
	}
}
