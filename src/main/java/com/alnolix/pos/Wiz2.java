package com.alnolix.pos;

import android.os.Bundle;
import android.view.View;


/**
 * Third wizard step: the terminal is activated; hands on to Wiz3, which downloads its
 * configuration.
 */
public class Wiz2
		extends WizStep {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNextStep(R.layout.wiz2, R.id.button2, Wiz3.class);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button2) {
			launchTarget();
		}
	}
}
