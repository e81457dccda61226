package com.alnolix.pos;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;


/**
 * Third wizard step: the terminal is activated; hands on to Wiz3, which downloads its
 * configuration.
 */
public class Wiz2
		extends WizStep {
	public Button button = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wiz2);

		button = (Button) findViewById(R.id.button2);
		button.setOnClickListener(this);

		setNextStep(Wiz3.class);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button2) {
			launchTarget();
		}
	}
}
