/*
 * Lets the user save the shipment found by the last search into the incoming or outgoing folder
 * and register a notification for it. onCreate takes the found shipment and the active
 * notification settings from the application object, then wires the buttons. A folder button fills
 * in the display name, tags the folder and starts a CommissionSearch web task through
 * XMLStringTaskManager. The task reports back through onXMLStringTaskComplete, which attaches the
 * returned request id to the settings, creates the shipment in the chosen folder and closes the
 * screen. Fields so and nSet link the click handlers to that callback.
 */
package com.fendafen.onetrack.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fendafen.onetrack.OneTrack;
import com.fendafen.onetrack.R;
import com.fendafen.onetrack.core.listeners.OnXMLStringTaskCompleteListener;
import com.fendafen.onetrack.core.managers.XMLStringTaskManager;
import com.fendafen.onetrack.core.tasks.XMLStringTask;
import com.fendafen.onetrack.domains.AgentWebServiceResponse;
import com.fendafen.onetrack.domains.NotificationSettings;
import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.enums.ShipmentFolder;
import com.fendafen.onetrack.enums.WebTask;
import com.fendafen.onetrack.services.XMLDataService;
import com.fendafen.onetrack.utils.NotificationHelper;
import com.fendafen.onetrack.views.ClearableEditText;

public class SaveNotificationActivity extends Activity implements OnXMLStringTaskCompleteListener {

	private Activity activity;

	private ShipmentObject so;
	private NotificationSettings nSet;
	private XMLStringTaskManager manager;
	private OneTrack oneTrack;

	private Button btnIncomingFolder;
	private Button btnOutgoingFolder;
	private Button btnDontSave;
	private ClearableEditText displayNameField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save);
		this.setTitle(this.getString(R.string.searchSaveTitle));
		oneTrack = (OneTrack) getApplication();
		activity = this;

		so = oneTrack.getFoundedShipment();
		nSet = oneTrack.getActiveKCNSettings();
		// The reference is stored as the main search key before any button can be pressed, so nSet
		// already carries it when commissionSearchPattern(nSet) builds the request.
		nSet.setMainSearchKey(so.getRefValue());

		btnIncomingFolder = (Button) findViewById(R.id.btnIncomingFolder);
		btnOutgoingFolder = (Button) findViewById(R.id.btnOutgoingFolder);
		btnDontSave = (Button) findViewById(R.id.btnDontSave);
		displayNameField = (ClearableEditText) findViewById(R.id.displayNameField);

		btnIncomingFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The display name is set first because it also fills the user remark in nSet,
				// which must be in place before the search pattern is built from nSet.
				setDisplayName();
				// The folder is stored on the shipment rather than passed to the task; the
				// callback reads it back with so.getFolder() when it calls createShipment.
				so.setFolder(ShipmentFolder.Incoming);
				manager = new XMLStringTaskManager(activity);
				manager.setupTask(new XMLStringTask(activity, WebTask.CommissionSearch,
						NotificationHelper.commissionSearchPattern(nSet)));
			}
		});

		btnOutgoingFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDisplayName();
				so.setFolder(ShipmentFolder.Outgoing);
				manager = new XMLStringTaskManager(activity);
				manager.setupTask(new XMLStringTask(activity, WebTask.CommissionSearch,
						NotificationHelper.commissionSearchPattern(nSet)));
			}
		});

		btnDontSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		displayNameField.getEditText().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Only Enter key-down is consumed, and it stores the display name without saving;
				// a folder button is still needed. Other keys return false so the edit text
				// handles them normally.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_ENTER) {
					setDisplayName();
					handled = true;
				}
				return handled;
			}
		});
	}

	@Override
	public void onXMLStringTaskComplete(XMLStringTask task) {
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(SaveNotificationActivity.this, getString(R.string.task_cancelled), Toast.LENGTH_LONG)
						.show();
			} else {
				try {
					// Any exception from get(), from parsing or from the save steps below lands in
					// the catch and shows the connection error message.
					String resultXMLString = task.get();
					AgentWebServiceResponse notificationsObject = XMLDataService.getRequestId(resultXMLString,
							so.getRefValue());
					// A null response object means no notification came back; the error toast is
					// shown and the screen stays open so another folder press can retry.
					if (notificationsObject != null) {
						oneTrack.setNotificationsObject(notificationsObject);
						nSet.setRequestId(notificationsObject.getMap().get(so.getRefValue()));
						so.setNotification(nSet);
						// The shipment is created only after the notification settings are
						// attached to it.
						oneTrack.createShipment(so.getFolder());
						activity.finish();
					} else {
						Toast.makeText(SaveNotificationActivity.this, getString(R.string.notificationErrorMsg),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(SaveNotificationActivity.this, getString(R.string.connErrorMsg), Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	/**
	 * Uses the typed text when it is non-empty, otherwise falls back to the reference; for
	 * example, an empty field with reference "AB12345" gives the display name "AB12345". The
	 * result is then copied into nSet as the user remark.
	 */
	private void setDisplayName() {
		if (displayNameField.getText().length() > 0) {
			oneTrack.getFoundedShipment().setDisplayName(this.displayNameField.getText());
		} else {
			oneTrack.getFoundedShipment().setDisplayName(oneTrack.getFoundedShipment().getRefValue());
		}
		nSet.setUserRemark(oneTrack.getFoundedShipment().getDisplayName());
	}
}
