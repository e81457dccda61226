/*
 * Lets the user choose up to three "other function" fields, stored in AppPreferences under indexes
 * 1 to 3, using three spinners over the same resource array. Each spinner lists the full array
 * minus the values saved for the other two, so one value can't be chosen twice. Every selection
 * saves its field, and then reloadItems and refreshSelections rebuild and filter all three lists
 * in that order. A master checkbox persists the enabled flag and enables or disables the spinners,
 * and the other checkboxes each mirror one boolean preference.
 */
package com.alnolix.pos;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppPreferences;

public class AltreFunzioni extends AbsMPOSActivity implements AdapterView.OnItemSelectedListener {
	public Spinner secondSpinner;
	public Spinner firstSpinner;
	public Spinner thirdSpinner;
	
	/**
	 * These lists back the adapters and are changed in place, so notifyDataSetChanged is enough
	 * for the spinners to see new contents.
	 */
	public ArrayList<String> firstSpinnerItems = new ArrayList<String>();
	public ArrayList<String> secondSpinnerItems = new ArrayList<String>();
	public ArrayList<String> thirdSpinnerItems = new ArrayList<String>();
	
	public ArrayAdapter<String> firstSpinnerAdapter;
	public ArrayAdapter<String> secondSpinnerAdapter;
	public ArrayAdapter<String> thirdSpinnerAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.funzioni_aggiuntive);
		 
		 // CUSTOM ARRAY LETTO LOCALMENTE
		 List<String> arraySpinner = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.list_item_array)));
		 
		 // Fills the lists before the adapters wrap them, so each spinner starts with the full
		 // array.
		 reloadItems();
		 
		 // INIZIALIZZO I TRE ADAPTER
		 firstSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, firstSpinnerItems);
		 secondSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, secondSpinnerItems);
		 thirdSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, thirdSpinnerItems);
		 
		 // IMPOSTO IL LAYOUT DI ELENCO DEGLI ELEMENTI
		 firstSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 secondSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 thirdSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		  
		 firstSpinner = (Spinner)findViewById(R.id.first_spinner);
		 firstSpinner.setOnItemSelectedListener(this);
		 firstSpinner.setEnabled(AppPreferences.isOtherFunctionsEnabled());
		 // These positions are looked up in the full array, before filtering; refreshSelections at
		 // the end of onCreate reapplies the positions within each filtered list. A saved value
		 // missing from the array gives indexOf -1.
		 firstSpinner.setSelection(arraySpinner.indexOf(AppPreferences.getOtherFunctionField(1)));
		 
		 secondSpinner = (Spinner)findViewById(R.id.second_spinner);
		 secondSpinner.setEnabled(AppPreferences.isOtherFunctionsEnabled());
		 secondSpinner.setOnItemSelectedListener(this);
		 secondSpinner.setSelection(arraySpinner.indexOf(AppPreferences.getOtherFunctionField(2)));
		 
		 thirdSpinner = (Spinner)findViewById(R.id.third_spinner);
		 thirdSpinner.setOnItemSelectedListener(this);
		 thirdSpinner.setEnabled(AppPreferences.isOtherFunctionsEnabled());
		 thirdSpinner.setSelection(arraySpinner.indexOf(AppPreferences.getOtherFunctionField(3)));
		 
		 firstSpinner.setAdapter(firstSpinnerAdapter); 
		 secondSpinner.setAdapter(secondSpinnerAdapter);
		 thirdSpinner.setAdapter(thirdSpinnerAdapter);

		// The enabled flag drives both the stored preference and the enabled state of all three
		// spinners, so the two stay in step.
		CheckBox checkBox = (CheckBox) findViewById(R.id.enabled_checkbox);
		 checkBox.setChecked(AppPreferences.isOtherFunctionsEnabled());
		 checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppPreferences.setOtherFunctionsEnabled(isChecked);
				 firstSpinner.setEnabled(isChecked);
				 secondSpinner.setEnabled(isChecked);
				 thirdSpinner.setEnabled(isChecked);
			}
		 });

		// Each of the remaining checkboxes only loads and saves its own boolean preference, with
		// no effect on the spinners.
		checkBox = (CheckBox) findViewById(R.id.invoice_checkbox);
		checkBox.setChecked(AppPreferences.isInvoiceEnabled());
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				AppPreferences.setInvoiceEnabled(isChecked);
			}
		});


		checkBox = (CheckBox) findViewById(R.id.receipt_checkbox);
		checkBox.setChecked(AppPreferences.isReceiptChecked());
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				AppPreferences.setReceiptChecked(isChecked);
			}
		});

		checkBox = (CheckBox) findViewById(R.id.order_checkbox);
		checkBox.setChecked(AppPreferences.isOrderChecked());
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				AppPreferences.setOrderChecked(isChecked);
			}
		});

		checkBox = (CheckBox) findViewById(R.id.op1_checkbox);
		checkBox.setChecked(AppPreferences.isOp1Checked());
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				AppPreferences.setOp1Checked(isChecked);
			}
		});

		checkBox = (CheckBox) findViewById(R.id.op2_checkbox);
		checkBox.setChecked(AppPreferences.isOp2Checked());
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				AppPreferences.setOp2Checked(isChecked);
			}
		});

		checkBox = (CheckBox) findViewById(R.id.op3_checkbox);
		checkBox.setChecked(AppPreferences.isOp3Checked());
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				AppPreferences.setOp3Checked(isChecked);
			}
		});
		
		// RICARICO GLI ELEMENTI SELEZIONATI NEI TRE SPINNER
		refreshSelections();
	}

	public void close(View v) {
		finish();
	}

	/**
	 * Removes from each list the values saved for the other two fields, then selects each saved
	 * value within its own filtered list. Example: with array [A,B,C,D] and fields 1=A, 2=C, 3=D,
	 * the lists become [A,B], [B,C] and [B,D], and the selections become 0, 1 and 1. remove drops
	 * only the first match, and the lists must be full beforehand, or removals pile up over calls.
	 */
	public final void refreshSelections() {
		String fs = AppPreferences.getOtherFunctionField(1);
		String ss = AppPreferences.getOtherFunctionField(2);
		String ts = AppPreferences.getOtherFunctionField(3);

		firstSpinnerItems.remove(ss);
		firstSpinnerItems.remove(ts);

		secondSpinnerItems.remove(fs);
		secondSpinnerItems.remove(ts);

		thirdSpinnerItems.remove(fs);
		thirdSpinnerItems.remove(ss);


		firstSpinnerAdapter.notifyDataSetChanged();
		secondSpinnerAdapter.notifyDataSetChanged();
		thirdSpinnerAdapter.notifyDataSetChanged();

		firstSpinner.setSelection(firstSpinnerItems.indexOf(fs));
		secondSpinner.setSelection(secondSpinnerItems.indexOf(ss));
		thirdSpinner.setSelection(thirdSpinnerItems.indexOf(ts));
	}

	/**
	 * clear plus addAll resets each list to a fresh copy of the resource array while keeping the
	 * same list objects the adapters hold.
	 */
	public final void reloadItems() {
		List<String> sample = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.list_item_array)));

		firstSpinnerItems.clear();
		firstSpinnerItems.addAll(sample);

		secondSpinnerItems.clear();
		secondSpinnerItems.addAll(sample);

		thirdSpinnerItems.clear();
		thirdSpinnerItems.addAll(sample);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// The spinner's view id picks which field index to save; the item is read from that
		// spinner's adapter, that is, from the filtered list.
		switch (parent.getId()) {
			case R.id.first_spinner:
				AppPreferences.setOtherFunctionField(1, (String) parent.getAdapter().getItem(pos));
				break;

			case R.id.second_spinner:
				AppPreferences.setOtherFunctionField(2, (String) parent.getAdapter().getItem(pos));
				break;

			case R.id.third_spinner:
				AppPreferences.setOtherFunctionField(3, (String) parent.getAdapter().getItem(pos));
				break;
		}

		// Reload must come before refresh because refresh only removes items. Without it, a value
		// released by changing, say, the first field from A to B would never reappear in the other
		// two lists.
		reloadItems();
		refreshSelections();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
