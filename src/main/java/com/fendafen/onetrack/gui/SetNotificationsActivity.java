/*
 * Edits the notification settings for the shipment the application object holds. onCreate takes
 * the active settings object from the application and stamps it with that shipment's reference,
 * display name and agent. It then fills the widgets and wires listeners that write each checkbox,
 * time span and date into that object. checkDone keeps the Done button's enabled state and colour
 * matched to the settings' own validity and to the two channel checkboxes. Done checks the mail
 * address, the stored push registration ID or both, then runs a commission search web task for a
 * saved shipment or opens SaveNotificationActivity for an unsaved one. The task's result comes
 * back through onXMLStringTaskComplete, which stores the returned request ID and closes the
 * screen.
 */
package com.fendafen.onetrack.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendafen.onetrack.OneTrack;
import com.fendafen.onetrack.R;
import com.fendafen.onetrack.SplashScreenActivity;
import com.fendafen.onetrack.core.listeners.OnXMLStringTaskCompleteListener;
import com.fendafen.onetrack.core.managers.XMLStringTaskManager;
import com.fendafen.onetrack.core.tasks.XMLStringTask;
import com.fendafen.onetrack.domains.AgentWebServiceResponse;
import com.fendafen.onetrack.domains.NotificationSettings;
import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.enums.WebTask;
import com.fendafen.onetrack.services.XMLDataService;
import com.fendafen.onetrack.utils.CoreHelper;
import com.fendafen.onetrack.utils.DateHelper;
import com.fendafen.onetrack.utils.NotificationHelper;
import com.fendafen.onetrack.utils.ViewHelper;
import com.fendafen.onetrack.views.DateTimePicker;

import java.util.regex.Pattern;

/**
 * The Class SetNotificationsActivity is an Activity to set Notification settings.
 */
public class SetNotificationsActivity extends Activity implements OnXMLStringTaskCompleteListener {

	/** The e-mail address pattern. */
	private Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	
	/** The Constant TAG. */
	private static final String TAG = "UpdateNotificationsActivity";
	
	/** The pick_ mail. */
	private int PICK_MAIL;
	
	/** The tv on no transport status change minutes. */
	private TextView tvOnNoTransportStatusChangeMinutes;
	
	/** The tv on not delivered ok minutes. */
	private TextView tvOnNotDeliveredOKMinutes;
	
	/** The tv on not out for delivery at. */
	private TextView tvOnNotOutForDeliveryAt;

	/** The lb on no transport status change minutes. */
	private TextView lbOnNoTransportStatusChangeMinutes;
	
	/** The lb on not delivered ok minutes. */
	private TextView lbOnNotDeliveredOKMinutes;
	
	/** The lb on not out for delivery at. */
	private TextView lbOnNotOutForDeliveryAt;

	/** The tv mail address. */
	private TextView tvMailAddress;

	/** The notification and channel check boxes. */
	private CheckBox cbOnLastTransportStatusChange, cbOnOutForDelivery,
			cbOnDeliveredOK, cbOnFinalNotDeliveredOK, cbPush, cbMail;

	/** The ll mail fields. */
	private LinearLayout llMailFields;
	
	/** The sv settings. */
	private LinearLayout svSettings;

	/** The spans in minutes. */
	private int[] spans = new int[] { -1, 6 * 60, 12 * 60, 24 * 60, 36 * 60,
			48 * 60, 72 * 60 };
	
	/** The spans2. */
	private String[] spans2 = new String[] { "...", "6 Std.", "12 Std.",
			"24 Std.", "36 Std.", "48 Std.", "72 Std." };
	
	/** The btn done. */
	private Button btnDone;
	
	/** The btn cancel. */
	private Button btnCancel;
	
	/** The mail input fields. */
	private AutoCompleteTextView actvMail, actvMail2;

	/** The adapter. */
	private ArrayAdapter<String> adapter;

	/** The activity. */
	private Activity activity;

	/** The n set. */
	private NotificationSettings nSet;
	
	/** The so. */
	private ShipmentObject so;
	
	/** The one track. */
	private OneTrack oneTrack;

	/** The xml task manager. */
	private XMLStringTaskManager manager;
	
	/** The context. */
	private Context context;

	/**
	 * Method to get SharedPreferences by Context
	 *
	 * @param context
	 *            Android application {@link Context}
	 * @return {@link SharedPreferences} Private shared preferences for the application.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// The registration ID is persisted in shared preferences
		return getSharedPreferences(SplashScreenActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * The Constant PROPERTY_REG_ID. Storage for Registration ID
	 */
	public static final String PROPERTY_REG_ID = "registration_id";

	/**
	 * Order matters here: the shipment and settings are fetched and stamped before
	 * initializeFields reads them, and checkDone runs last because it needs both btnDone and nSet.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Kept so the anonymous listeners below can reach the activity, since inside them plain
		// this is the listener object.
		activity = this;
		oneTrack = (OneTrack) getApplication();
		setContentView(R.layout.set_notifications);
		this.setTitle(getString(R.string.notificationTitle));
		btnDone = (Button) findViewById(R.id.btnNSDone);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		cbOnOutForDelivery = (CheckBox) findViewById(R.id.cbOnOutForDelivery);
		cbOnDeliveredOK = (CheckBox) findViewById(R.id.cbOnDeliveredOK);
		cbOnLastTransportStatusChange = (CheckBox) findViewById(R.id.cbOnLastTransportStatusChange);
		cbOnFinalNotDeliveredOK = (CheckBox) findViewById(R.id.cbOnFinalNotDeliveredOK);
		cbPush = (CheckBox) findViewById(R.id.cbPush);
		cbMail = (CheckBox) findViewById(R.id.cbMail);
		svSettings = (LinearLayout) findViewById(R.id.svSettings);
		llMailFields = (LinearLayout) findViewById(R.id.llMailFields);
		tvOnNoTransportStatusChangeMinutes = (TextView) findViewById(R.id.tvOnNoTransportStatusChangeMinutes);
		tvOnNotDeliveredOKMinutes = (TextView) findViewById(R.id.tvOnNotDeliveredOKMinutes);
		tvOnNotOutForDeliveryAt = (TextView) findViewById(R.id.tvOnNotOutForDeliveryAt);
		lbOnNoTransportStatusChangeMinutes = (TextView) findViewById(R.id.lbOnNoTransportStatusChangeMinutes);
		lbOnNotDeliveredOKMinutes = (TextView) findViewById(R.id.lbOnNotDeliveredOKMinutes);
		lbOnNotOutForDeliveryAt = (TextView) findViewById(R.id.lbOnNotOutForDeliveryAt);

		tvMailAddress = (TextView) findViewById(R.id.tvMailAddress);

		actvMail = (AutoCompleteTextView) findViewById(R.id.actvMail);
		actvMail2 = (AutoCompleteTextView) findViewById(R.id.actvMail2);
		// Only the first mail field gets the suggestion list; the second field is a typed
		// confirmation checked in checkMail.
		adapter = new ArrayAdapter<String>(this, R.layout.dropdown_cell,
				CoreHelper.getMails(activity));
		actvMail.setAdapter(adapter);

		so = oneTrack.getFoundedShipment();

		nSet = oneTrack.getActiveKCNSettings();
		// The settings take the shipment's reference value as the search key; the same reference
		// is used later to pick the request ID out of the web service response.
		nSet.setMainSearchKey(so.getRefValue());
		nSet.setUserRemark(so.getDisplayName());
		nSet.setDataSourceCode(so.getAgent());
		// Fields are filled before setListeners runs, so these setChecked calls do not fire the
		// checked-change listeners that would write back into nSet and call checkDone.
		initializeFields();
		setListeners();
		
		// The channel checkboxes are not set from nSet, so their checked state and the visibility
		// of the settings and mail panels start as the layout defines them until one is toggled.
		checkDone();
		
		// Assigned after the listeners exist, but the Done handler's getGCMPreferences call
		// ignores its argument and reads the activity's own preferences named after
		// SplashScreenActivity.
		context = getApplicationContext();

	}

	/**
	 * Method for initializing Fields with data from NotificationSettings
	 */
	private void initializeFields() {

		cbOnOutForDelivery.setChecked(nSet.isOnOutForDelivery());
		cbOnDeliveredOK.setChecked(nSet.isOnDeliveredOK());
		cbOnLastTransportStatusChange.setChecked(nSet
				.isOnLastTransportStatusChange());
		cbOnFinalNotDeliveredOK.setChecked(nSet.isOnFinalNotDeliveredOK());
		actvMail.setText(nSet.getEmail());
		actvMail2.setText(nSet.getEmail());

		// -1 marks an unset span; other values are minutes shown as whole hours by integer
		// division, so 2160 shows "36" and 90 shows "1".
		if (nSet.getOnNoTransportStatusChangeMinutes() != -1) {
			tvOnNoTransportStatusChangeMinutes.setText(""
					+ nSet.getOnNoTransportStatusChangeMinutes() / 60);
		} else {
			tvOnNoTransportStatusChangeMinutes
					.setText(getString(R.string.tvEllipsisTitle));
		}

		if (nSet.getOnNotDeliveredOKMinutes() != -1) {
			tvOnNotDeliveredOKMinutes.setText(""
					+ nSet.getOnNotDeliveredOKMinutes() / 60);
		} else {
			tvOnNotDeliveredOKMinutes.setText(getString(R.string.tvEllipsisTitle));
		}

		// A null date means unset and shows the same ellipsis text the reset button in the date
		// dialog uses.
		if (nSet.getOnNotOutForDeliveryAt() != null) {
			tvOnNotOutForDeliveryAt.setText(DateHelper.dateToString(nSet
					.getOnNotOutForDeliveryAt()));
		} else {
			tvOnNotOutForDeliveryAt.setText(getString(R.string.tvEllipsisTitle));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On a matching result the label and the application's default address both take nSet's
		// current email, not anything read from the returned Intent.
		if (requestCode == PICK_MAIL) {
			tvMailAddress.setText(nSet.getEmail());
			oneTrack.setDefaultAddress(nSet.getEmail());
		}
	}

	/**
	 * Method for setting Listeners initializing. ll Listeners for CheckBox and
	 * Buttons
	 */
	private void setListeners() {

		// Picking a suggestion copies it into the confirmation field too, so checkMail's equality
		// test passes without retyping.
		actvMail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				actvMail2.setText(adapter.getItem(position));
			}
		});

		btnDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isAddressSet = false;

				// With both channels, a valid address and a registration ID are both needed before
				// anything is sent; failing either only shows a toast or writes a log line and
				// leaves the screen open.
				if (cbMail.isChecked() && cbPush.isChecked()) {
					if (checkMail()) {
						oneTrack.setDefaultAddress(nSet.getEmail());
						oneTrack.saveAddressToArray(nSet.getEmail());
						isAddressSet = true;
					}

					String regid = getGCMPreferences(context).getString(
							PROPERTY_REG_ID, "");
					if (regid.isEmpty()) {
						Log.i(TAG, "Registration not found.");
					} else {
						// The ID is stored on nSet even when the mail check above failed, so it
						// stays on the settings for the next press.
						nSet.setAPNKey(regid);
					}

					if (!regid.isEmpty() && isAddressSet) {

						// A saved shipment is registered through the web task, whose result
						// arrives in onXMLStringTaskComplete; an unsaved one goes to
						// SaveNotificationActivity and this screen finishes at once.
						if (so.isSaved) {
							manager = new XMLStringTaskManager(activity);
							manager.setupTask(new XMLStringTask(
									activity, WebTask.CommissionSearch,
									NotificationHelper
											.commissionSearchPattern(nSet)));
						} else {
							Intent i = new Intent(getBaseContext(),
									SaveNotificationActivity.class);
							startActivity(i);
							activity.finish();
						}
					}

				} else if (cbMail.isChecked()) {
					// Mail only: the APN key is cleared first, so nSet carries no key stored by an
					// earlier try with push.
					nSet.setAPNKey("");
					if (checkMail()) {
						oneTrack.setDefaultAddress(nSet.getEmail());
						oneTrack.saveAddressToArray(nSet.getEmail());
						if (so.isSaved) {
							manager = new XMLStringTaskManager(activity);
							manager.setupTask(new XMLStringTask(
									activity, WebTask.CommissionSearch,
									NotificationHelper
											.commissionSearchPattern(nSet)));
						} else {
							Intent i = new Intent(getBaseContext(),
									SaveNotificationActivity.class);
							startActivity(i);
							activity.finish();
						}
					}
				} else if (cbPush.isChecked() && !cbMail.isChecked()) {
					// Push only: the address is cleared so the settings carry no mail target.
					nSet.setEmail("");
					String regid = getGCMPreferences(context).getString(
							PROPERTY_REG_ID, "");
					// Without a stored registration ID the press only writes a log line, so the
					// user sees no reaction.
					if (regid.isEmpty()) {
						Log.i(TAG, "Registration not found.");
					} else {
						nSet.setAPNKey(regid);
						if (so.isSaved) {
							manager = new XMLStringTaskManager(activity);
							manager.setupTask(new XMLStringTask(
									activity, WebTask.CommissionSearch,
									NotificationHelper
											.commissionSearchPattern(nSet)));
						} else {
							Intent i = new Intent(getBaseContext(),
									SaveNotificationActivity.class);
							startActivity(i);
							activity.finish();
						}
					}
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing does not undo changes the checkbox and dialog handlers have already
				// written into nSet.
				activity.finish();
			}
		});

		cbOnOutForDelivery
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each notification checkbox writes straight into nSet and then rechecks
						// Done, because the button's state depends on nSet.isValid().
						nSet.setOnOutForDelivery(isChecked);
						checkDone();
					}
				});

		cbOnDeliveredOK.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				nSet.setOnDeliveredOK(isChecked);
				checkDone();
			}
		});

		cbOnLastTransportStatusChange
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						nSet.setOnLastTransportStatusChange(isChecked);
						checkDone();
					}
				});

		cbOnFinalNotDeliveredOK
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						nSet.setOnFinalNotDeliveredOK(isChecked);
						checkDone();
					}
				});

		cbMail.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Channel toggles change no settings; they only switch panel visibility, and
				// setSettingsPartVisible ends by rechecking Done.
				setSettingsPartVisible();
			}
		});

		cbPush.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setSettingsPartVisible();
			}
		});

		lbOnNoTransportStatusChangeMinutes
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The argument picks the target field in showTimeSpanDialog: 0 sets the
						// no-status-change span, 1 sets the not-delivered span.
						showTimeSpanDialog(0);
					}
				});

		lbOnNotDeliveredOKMinutes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimeSpanDialog(1);

			}
		});

		lbOnNotOutForDeliveryAt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateTimeDialog();
			}
		});
	}

	/**
	 * Method for displaying Dialog for Time selection.
	 *
	 * @param wich the wich
	 */
	private void showTimeSpanDialog(final int wich) {

		// The chosen index is used directly on spans and spans2, so this resource array must list
		// its choices in the same order and have no more than their seven entries.
		final CharSequence[] items = getResources().getTextArray(
				R.array.timespan);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.mbSetTimeSpanTitle));
		// -1 leaves no item preselected, whatever value is currently stored.
		builder.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
						if (wich == 0) {

							// The labels and minute values come from the parallel arrays: item 3
							// gives "24 Std." and 1440 minutes, and item 0 gives "..." and -1,
							// which initializeFields treats as unset.
							tvOnNoTransportStatusChangeMinutes
									.setText(spans2[item]);
							nSet.setOnNoTransportStatusChangeMinutes(spans[item]); // mins
						}
						// Any other value of wich changes nothing, but checkDone still runs.
						if (wich == 1) {
							tvOnNotDeliveredOKMinutes.setText(spans2[item]);
							nSet.setOnNotDeliveredOKMinutes(spans[item]); // mins
						}
						checkDone();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Method for displaying DateTimePickerDialog.
	 */
	private void showDateTimeDialog() {

		// Create the dialog
		final Dialog mDateTimeDialog = new Dialog(this);
		// Inflate the root layout
		final RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.date_time_dialog, null);
		// Grab widget instance
		final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView
				.findViewById(R.id.DateTimePicker);
		mDateTimePicker.setIs24HourView(true);
		// Store the picked date when the "OK" button is clicked
		((Button) mDateTimeDialogView.findViewById(R.id.SetDateTime))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mDateTimePicker.clearFocus();
						// The picker's value is stored first and the label is then formatted back
						// from nSet, so the two always match.
						nSet.setOnNotOutForDeliveryAt(mDateTimePicker.get());
						tvOnNotOutForDeliveryAt.setText(DateHelper
								.dateToString(nSet.getOnNotOutForDeliveryAt()));

						checkDone();
						mDateTimeDialog.dismiss();
					}
				});

		// Cancel the dialog when the "Cancel" button is clicked
		((Button) mDateTimeDialogView.findViewById(R.id.CancelDialog))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Cancelling closes the dialog and leaves the stored date as it was.
						mDateTimeDialog.cancel();
					}
				});

		// Reset the date when the "Reset" button is clicked
		((Button) mDateTimeDialogView.findViewById(R.id.ResetDateTime))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mDateTimePicker.clearFocus();
						// Reset clears the date to null, the same unset state initializeFields
						// shows with the ellipsis.
						nSet.setOnNotOutForDeliveryAt(null);

						tvOnNotOutForDeliveryAt
								.setText(getString(R.string.tvEllipsisTitle));
						checkDone();
						mDateTimeDialog.dismiss();
					}
				});

		// No title on the dialog window
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set the dialog content view
		mDateTimeDialog.setContentView(mDateTimeDialogView);
		// Display the dialog
		mDateTimeDialog.show();
	}

	/**
	 * Method respond to UI actions refreshes View elements for CheckBox states. A channel change
	 * can change whether Done is allowed, so checkDone runs at the end.
	 */
	private void setSettingsPartVisible() {
		// Of the four channel combinations, none hides both panels, push alone hides only the mail
		// fields, and mail alone or both shows both panels.
		if (cbPush.isChecked() == false && cbMail.isChecked() == false) {
			ViewHelper.hideView(svSettings);
			ViewHelper.hideView(llMailFields);
		}

		if (cbPush.isChecked() == false && cbMail.isChecked() == true) {

			ViewHelper.displayView(llMailFields);
			ViewHelper.displayView(svSettings);
		}

		if (cbPush.isChecked() == true && cbMail.isChecked() == false) {
			ViewHelper.hideView(llMailFields);
			ViewHelper.displayView(svSettings);
		}

		if (cbPush.isChecked() == true && cbMail.isChecked() == true) {
			ViewHelper.displayView(llMailFields);
			ViewHelper.displayView(svSettings);
		}

		checkDone();
	}

	/**
	 * Method checks if one of checkbox set true btnDone Enabled
	 */
	private void checkDone() {
		// The settings' own validity comes first, then Done is forced off when no channel is
		// chosen, so a valid nSet with neither box checked still disables it.
		btnDone.setEnabled(nSet.isValid());
		// btnDone disabled if neither cbPush nor cbMail checked
		if (!cbPush.isChecked() && !cbMail.isChecked()) {
			btnDone.setEnabled(false);
		}
		// The text colour follows the final enabled state, white when enabled and light gray when
		// disabled.
		int color = ((btnDone.isEnabled()) ? getResources().getColor(
				R.color.whiteColor) : getResources().getColor(
				R.color.lightGrayColor));
		btnDone.setTextColor(color);
	}

	/**
	 * Method checks entered E-mail addresses.
	 *
	 * @return true, if check mail
	 */
	private boolean checkMail() {
		String mail1 = actvMail.getText().toString();
		String mail2 = actvMail2.getText().toString();
		if (EMAIL_ADDRESS_PATTERN.matcher(mail1).matches()) {
			if (mail1.equals(mail2)) {
				// nSet's email changes only on success, so a failed check leaves any previous
				// address in place.
				nSet.setEmail(actvMail.getText().toString());
				return true;

			} else {
				showToast(activity.getString(R.string.addressesNotEqalText));
			}

		} else {
			showToast(activity.getString(R.string.invalidMailText));
		}
		return false;
	}

	/**
	 * Custom method for displaying a toast with message.
	 *
	 * @param txt toast text
	 */
	private void showToast(String txt) {
		Toast pToast = Toast.makeText(activity, txt, Toast.LENGTH_LONG);
		// The toast is shown near the top, offset 120 pixels down.
		pToast.setGravity(Gravity.TOP, 0, 120);
		pToast.show();
	}

	@Override
	public void onXMLStringTaskComplete(XMLStringTask task) {
		// A null task is ignored without any message.
		if (task != null) {
			String data;
			if (task.isCancelled()) {
				Toast.makeText(this, getString(R.string.task_cancelled),
						Toast.LENGTH_LONG).show();
			} else {
				try {
					// Waiting for the result or parsing it can throw; the catch below turns any
					// such exception into a log line and a connection-error toast, leaving the
					// screen open.
					data = task.get();
					// If no errors assign data to Object and return it to main
					// activity
					AgentWebServiceResponse awr = XMLDataService.getRequestId(data, so.getRefValue());
					// A null parse result shows the notification error and keeps the screen open
					// so the user can retry.
					if (awr != null) {

						oneTrack.setNotificationsObject(awr);
						// The request ID is looked up under the shipment's reference, the same key
						// given to the settings in onCreate, before the settings are attached to
						// the shipment.
						nSet.setRequestId(awr.getMap().get(so.getRefValue()));
						so.setNotification(nSet);

						// Only a saved shipment has its folder written back; in both cases the
						// activity then finishes.
						if (so.isSaved) {
							oneTrack.updateShipments(so.getFolder());
						}
						activity.finish();
					} else {
						Toast.makeText(this, getString(R.string.notificationErrorMsg),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					Toast.makeText(this,
							getString(R.string.connErrorMsg),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
