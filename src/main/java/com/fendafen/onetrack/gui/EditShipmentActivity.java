/*
 * Lets the user name a shipment and file it as incoming or outgoing, or leave without filing it.
 * It loads the shipment from the OneTrack application using the "refValue" and "folder" extras and
 * fills the name field with its display name. Each folder button first applies the typed name
 * through setDisplayName, then hands the shipment to updateIncoming or updateOutgoing, hides the
 * keyboard and finishes. Pressing Enter applies the name but files nothing.
 */
package com.fendafen.onetrack.gui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.fendafen.onetrack.OneTrack;
import com.fendafen.onetrack.R;
import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.enums.ShipmentFolder;
import com.fendafen.onetrack.views.ClearableEditText;

public class EditShipmentActivity extends Activity {
	private Activity activity;
	private InputMethodManager imm;
	private OneTrack oneTrack;
	private ShipmentObject so;
	
	private Button btnIncomingFolder;
	private Button btnOutgoingFolder;
	private Button btnDontSave;
	
	private ClearableEditText displayNameField;

	@Override   
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save);
		setTitle(getString(R.string.searchSaveTitle));
		
		activity = this;		
		oneTrack = (OneTrack) getApplication();
		
		Bundle bundle = activity.getIntent().getExtras();		
		String refValue = bundle.getString("refValue");
		// valueOf throws unless the extra is an exact constant name.
		ShipmentFolder folder = ShipmentFolder.valueOf(bundle.getString("folder"));
		
		so = oneTrack.get(refValue, folder);		
		
		btnIncomingFolder = (Button) findViewById(R.id.btnIncomingFolder);
		btnOutgoingFolder = (Button) findViewById(R.id.btnOutgoingFolder);
		btnDontSave = (Button) findViewById(R.id.btnDontSave);
		displayNameField = (ClearableEditText) findViewById(R.id.displayNameField);
		displayNameField.setText(so.getDisplayName());
		
		imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard as the screen opens; every exit path below closes it through
		// hideKeyboard.
		imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS,0); 
		
		btnIncomingFolder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {				
				// The name is set before the update call, so the shipment handed to updateIncoming
				// already carries it.
				setDisplayName();
				
				oneTrack.updateIncoming(so);
				
				hideKeyboard();
				
				activity.finish();
			}
		});
		
		btnOutgoingFolder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setDisplayName();
				
				oneTrack.updateOutgoing(so);
				
				hideKeyboard();
				
				activity.finish();
			}
		});

		// Only the folder update is skipped here; a name already applied through Enter stays set
		// on the shipment object.
		btnDontSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				hideKeyboard();
				
				activity.finish();
			}
		});
		
	    displayNameField.getEditText().setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean handled = false;
				
				// Only ACTION_DOWN is matched, so one press does not apply the name twice.
				// Returning true consumes Enter, so the field gets no default key handling.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					hideKeyboard();
					setDisplayName();
										
					handled = true;
				}
				
				return handled;
			}
		});		
	}
	
	/**
	 * An empty field falls back to the reference value, so clearing the name makes the reference
	 * number the display name.
	 */
	private void setDisplayName() {
		if (displayNameField.getText().length() > 0)
			so.setDisplayName(displayNameField.getText());
		else
			so.setDisplayName(so.getRefValue());
	}
	
	/**
	 * Uses the field's window token, so it only works while the field is attached to the window.
	 */
	private void hideKeyboard() {
		imm.hideSoftInputFromWindow(displayNameField.getEditText().getWindowToken(), 0);
	}
}
