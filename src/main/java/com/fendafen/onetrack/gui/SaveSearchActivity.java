/*
 * Lets the user save the shipment found by the last search into the incoming or outgoing folder,
 * with no notification attached. onCreate wires the buttons and forces the soft keyboard open. A
 * folder button sets the found shipment's display name, calls createShipment on the application
 * object with the chosen folder, hides the keyboard and closes the screen. The options menu opens
 * the main, search, FAQ and info screens.
 */
package com.fendafen.onetrack.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.fendafen.onetrack.OneTrack;
import com.fendafen.onetrack.R;
import com.fendafen.onetrack.enums.ShipmentFolder;
import com.fendafen.onetrack.views.ClearableEditText;

public class SaveSearchActivity extends Activity {

	/**
	 * Holds this activity so the anonymous listeners can call finish on it.
	 */
	private Activity activity;
	private InputMethodManager imm;

	private Button btnIncomingFolder;
	private Button btnOutgoingFolder;
	private Button btnDontSave;
	private ClearableEditText displayNameField;

	private OneTrack oneTrack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save);
		this.setTitle(this.getString(R.string.searchSaveTitle));
		oneTrack = (OneTrack) getApplication();
		activity = this;

		btnIncomingFolder = (Button) findViewById(R.id.btnIncomingFolder);
		btnOutgoingFolder = (Button) findViewById(R.id.btnOutgoingFolder);
		btnDontSave = (Button) findViewById(R.id.btnDontSave);
		displayNameField = (ClearableEditText) findViewById(R.id.displayNameField);

		imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why the folder
		// and don't-save buttons and the Enter key hide it again.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		btnIncomingFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is placed on the found shipment before createShipment runs, so that
				// call sees the typed name or the reference fallback.
				setDisplayName();
				oneTrack.createShipment(ShipmentFolder.Incoming);
				imm.hideSoftInputFromWindow(displayNameField.getEditText().getWindowToken(), 0);
				activity.finish();
			}
		});

		btnOutgoingFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDisplayName();
				oneTrack.createShipment(ShipmentFolder.Outgoing);
				imm.hideSoftInputFromWindow(displayNameField.getEditText().getWindowToken(), 0);
				activity.finish();
			}
		});

		btnDontSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without calling createShipment, so nothing is saved.
				imm.hideSoftInputFromWindow(displayNameField.getEditText().getWindowToken(), 0);
				activity.finish();
			}
		});

		displayNameField.getEditText().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Enter key-down hides the keyboard and stores the name but neither saves nor
				// closes; the user still has to pick a folder.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_ENTER) {
					imm.hideSoftInputFromWindow(displayNameField.getEditText().getWindowToken(), 0);
					setDisplayName();
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * An empty field falls back to the shipment's reference value as its display name.
	 */
	private void setDisplayName() {
		if (displayNameField.getText().length() > 0) {
			oneTrack.getFoundedShipment().setDisplayName(displayNameField.getText());
		} else {
			oneTrack.getFoundedShipment().setDisplayName(oneTrack.getFoundedShipment().getRefValue());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// SDK_INT above 8, i.e. API 9 or later, gets main_menu2; API 8 and below get main_menu.
		if (Build.VERSION.SDK_INT > 8) {
			getMenuInflater().inflate(R.menu.main_menu2, menu);
		} else {
			getMenuInflater().inflate(R.menu.main_menu, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true so each recognised item reports the event as consumed; unknown ids defer
		// to the superclass.
		boolean handled = true;
		int itemId = item.getItemId();

		if (itemId == R.id.mainItem) {
			startActivity(new Intent(this, MainActivity.class));
		} else if (itemId == R.id.searchItem) {
			startActivity(new Intent(this, SearchActivity.class));
		} else if (itemId == R.id.faqItem) {
			Intent _faqWeb = new Intent(getBaseContext(), WebActivity.class);
			// The "info" extra tells WebActivity which page to show: false for the FAQ item, true
			// for the info item.
			_faqWeb.putExtra("info", false);
			startActivity(_faqWeb);
		} else if (itemId == R.id.infoItem) {
			Intent _infoWeb = new Intent(getBaseContext(), WebActivity.class);
			_infoWeb.putExtra("info", true);
			startActivity(_infoWeb);
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
}
