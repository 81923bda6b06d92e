/*
 * Edits the notification settings of one shipment, chosen by the "refValue" and "folder" intent
 * extras, and sends them to the server as an update request. onCreate loads the shipment's
 * NotificationSettings into nSet, fills the widgets from it, then attaches listeners, and each
 * listener writes its change straight back into nSet and re-runs checkDone to enable or disable
 * the Done button. Done validates the chosen channels (mail address, push registration id) and
 * starts an XMLStringTask carrying the new settings and a cancel pattern for the current request
 * id. onXMLStringTaskComplete reads the returned request id, stores the settings on the shipment,
 * saves its folder and closes the screen.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.fendafen.onetrack.enums.ShipmentFolder;
import com.fendafen.onetrack.enums.WebTask;
import com.fendafen.onetrack.services.XMLDataService;
import com.fendafen.onetrack.utils.CoreHelper;
import com.fendafen.onetrack.utils.DateHelper;
import com.fendafen.onetrack.utils.NotificationHelper;
import com.fendafen.onetrack.utils.ViewHelper;
import com.fendafen.onetrack.views.DateTimePicker;

import java.util.regex.Pattern;

public class UpdateNotificationsActivity extends Activity implements OnXMLStringTaskCompleteListener {

	/**
	 * Preference key under which the push registration id is read from the shared preference file
	 * used by getGCMPreferences.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	
	private static final String TAG = "UpdateNotificationsActivity";
	
	private Activity activity;
	
	private OneTrack oneTrack;
	private XMLStringTaskManager manager;
	
	private ShipmentObject so;
	private NotificationSettings nSet;
	
	
	private CheckBox cbOnOutForDelivery;
	private CheckBox cbOnDeliveredOK;
	private CheckBox cbOnLastTransportStatusChange;
	private CheckBox cbOnFinalNotDeliveredOK;
	
	private TextView tvOnNoTransportStatusChangeMinutes;
	private TextView tvOnNotDeliveredOKMinutes;
	private TextView tvOnNotOutForDeliveryAt;
	
	private TextView lbOnNoTransportStatusChangeMinutes;
	private TextView lbOnNotDeliveredOKMinutes;
	private TextView lbOnNotOutForDeliveryAt;
	
	private CheckBox cbPush;
	private CheckBox cbMail;
	
	private LinearLayout svSettings;
	private LinearLayout llMailFields;
	
	private AutoCompleteTextView actvMail;
	private AutoCompleteTextView actvMail2;
	private TextView tvMailAddress;
	private ArrayAdapter<String> adapter;
	/**
	 * Never assigned here, so it keeps the int default 0 and onActivityResult reacts to request
	 * code 0.
	 */
	private int PICK_MAIL;
	private Context context;
	
	private Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	
	private Button btnDone;
	private Button btnCancel;
	
	/**
	 * Time spans in minutes, index-aligned with spans2 and with the items of R.array.timespan; -1
	 * marks "not set", so item 3 stores 1440 minutes and shows "24 Std.".
	 */
	private int[] spans = {-1, 6*60, 12*60, 24*60, 36*60, 2*24*60, 3*24*60};
	/**
	 * Labels put straight into the TextView after a pick, while initializeFields shows stored
	 * values as minutes / 60, so both show 24 for 1440 minutes.
	 */
	private String[] spans2 = {"...", "6 Std.", "12 Std.", "24 Std.", "36 Std.", "48 Std.", "72 Std."};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.activity = this;
		this.oneTrack = (OneTrack)this.getApplication();
		
		this.setContentView(R.layout.set_notifications);
		
		this.setTitle(this.getString(R.string.notification2Title));
		
		this.btnDone = (Button)findViewById(R.id.btnNSDone);
		this.btnCancel = (Button)findViewById(R.id.btnCancel);
		
		this.cbOnOutForDelivery = (CheckBox)findViewById(R.id.cbOnOutForDelivery);
		this.cbOnDeliveredOK = (CheckBox)findViewById(R.id.cbOnDeliveredOK);
		this.cbOnLastTransportStatusChange = (CheckBox)findViewById(R.id.cbOnLastTransportStatusChange);
		this.cbOnFinalNotDeliveredOK = (CheckBox)findViewById(R.id.cbOnFinalNotDeliveredOK);
		
		this.cbPush = (CheckBox)findViewById(R.id.cbPush);
		this.cbMail = (CheckBox)findViewById(R.id.cbMail);
		
		this.svSettings = (LinearLayout)findViewById(R.id.svSettings);
		this.llMailFields = (LinearLayout)findViewById(R.id.llMailFields);
		
		this.tvOnNoTransportStatusChangeMinutes = (TextView)findViewById(R.id.tvOnNoTransportStatusChangeMinutes);
		this.tvOnNotDeliveredOKMinutes = (TextView)findViewById(R.id.tvOnNotDeliveredOKMinutes);
		this.tvOnNotOutForDeliveryAt = (TextView)findViewById(R.id.tvOnNotOutForDeliveryAt);
		
		this.lbOnNoTransportStatusChangeMinutes = (TextView)findViewById(R.id.lbOnNoTransportStatusChangeMinutes);
		this.lbOnNotDeliveredOKMinutes = (TextView)findViewById(R.id.lbOnNotDeliveredOKMinutes);
		this.lbOnNotOutForDeliveryAt = (TextView)findViewById(R.id.lbOnNotOutForDeliveryAt);
		
		this.tvMailAddress = (TextView) findViewById(R.id.tvMailAddress);
		this.actvMail = (AutoCompleteTextView) findViewById(R.id.actvMail);
		this.actvMail2 = (AutoCompleteTextView) findViewById(R.id.actvMail2);
		
		this.adapter = new ArrayAdapter<String>(this, R.layout.dropdown_cell, CoreHelper.getMails(activity));
		actvMail.setAdapter(adapter);
		
		// Both extras must be present: getExtras() returning null or a folder string that names no
		// ShipmentFolder constant makes onCreate throw before anything is shown.
		Bundle extras = activity.getIntent().getExtras();
		
		String refValue = extras.getString("refValue");
		ShipmentFolder folder = ShipmentFolder.valueOf(extras.getString("folder"));
		
		this.so = this.oneTrack.get(refValue, folder);
		
		// All later edits go into this object; onXMLStringTaskComplete sets it back on the
		// shipment once the server answers.
		this.nSet = this.so.getNotification();
		
		// Remark and data source are refreshed from the shipment every time the screen opens, so
		// the request always carries the current display name and agent.
		this.nSet.setUserRemark(so.getDisplayName());
		this.nSet.setDataSourceCode(so.getAgent());
		
		// Fields are filled before listeners are attached, so the setChecked calls in
		// initializeFields do not fire handlers that write back into nSet; checkDone then sets the
		// first Done button state.
		initializeFields();
		setListeners();
		checkDone();
		context = getApplicationContext();
	}
	
	private void initializeFields(){
		
		this.cbOnOutForDelivery.setChecked(this.nSet.isOnOutForDelivery());
		this.cbOnDeliveredOK.setChecked(this.nSet.isOnDeliveredOK());
		this.cbOnLastTransportStatusChange.setChecked(this.nSet.isOnLastTransportStatusChange());
		this.cbOnFinalNotDeliveredOK.setChecked(this.nSet.isOnFinalNotDeliveredOK());
		
		// Both fields get the same stored address, so checkMail's equality test passes unless the
		// user edits one of them.
		this.actvMail.setText(this.nSet.getEmail());
		this.actvMail2.setText(this.nSet.getEmail());
		
		// Integer division turns stored minutes into whole hours, e.g. 2160 shows "36"; -1 shows
		// the ellipsis text instead.
		if(this.nSet.getOnNoTransportStatusChangeMinutes() != -1){
			this.tvOnNoTransportStatusChangeMinutes.setText(this.nSet.getOnNoTransportStatusChangeMinutes() / 60 + "");
		}else{
			this.tvOnNoTransportStatusChangeMinutes.setText(this.getString(R.string.tvEllipsisTitle));
		}
		if(this.nSet.getOnNotDeliveredOKMinutes() != -1){
			this.tvOnNotDeliveredOKMinutes.setText(this.nSet.getOnNotDeliveredOKMinutes() / 60 + "");
		}else{
			this.tvOnNotDeliveredOKMinutes.setText(this.getString(R.string.tvEllipsisTitle));
		}
		
		if(this.nSet.getOnNotOutForDeliveryAt() != null){
			this.tvOnNotOutForDeliveryAt.setText(DateHelper.dateToString(this.nSet.getOnNotOutForDeliveryAt()));
		}else{
			this.tvOnNotOutForDeliveryAt.setText(this.getString(R.string.tvEllipsisTitle));
		}
		
		// A stored address or push key ticks its channel box and reveals the settings part; either
		// one alone is enough to show svSettings.
		if(this.nSet.hasEmail()){
			this.cbMail.setChecked(true);
			setSettingsPartVisible();
		}
		if(this.nSet.hasAPNKey()){
			this.cbPush.setChecked(true);
			setSettingsPartVisible();
		}
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == PICK_MAIL) {
			tvMailAddress.setText(nSet.getEmail());
			oneTrack.setDefaultAddress(nSet.getEmail());
		}
	}
	
	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
	    // The context argument is not used; preferences come from the file named after
	    // SplashScreenActivity's simple class name, so the registration id stored there is read
	    // here.
	    return getSharedPreferences(SplashScreenActivity.class.getSimpleName(),
	            Context.MODE_PRIVATE);
	}
	
	private void setListeners(){
		// Picking a suggestion also fills the confirmation field, so the two addresses match
		// without retyping.
		this.actvMail.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						
						actvMail2.setText(adapter.getItem(position));
						
					}
				});
		
		btnDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String newNotification ;
				// With both channels, a request is sent only if the address is valid and a
				// registration id exists; otherwise nothing is sent, with a toast for a bad
				// address but only a log line for a missing id.
				if(cbMail.isChecked() && cbPush.isChecked()){
					boolean isAddressSet = false;

					if(checkMail()){		
						oneTrack.setDefaultAddress(nSet.getEmail());
						isAddressSet=true;
					}
					final SharedPreferences prefs = getGCMPreferences(context);
				    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
				    if (registrationId.isEmpty()) {
				        Log.i(TAG, "Registration not found.");
				    } else {
				    	nSet.setAPNKey(registrationId);
				    }
					
					if(!registrationId.isEmpty() && isAddressSet){
						// The request carries the new settings and a cancel pattern for the
						// current request id, so the server replaces the earlier
						// notification.
						newNotification = NotificationHelper.commissionSearchPattern(nSet);
						String oldNotification = NotificationHelper.cancelSearchPattern(nSet.getRequestId());			
						manager = new XMLStringTaskManager(activity);
						manager.setupTask(new XMLStringTask(activity, WebTask.UpdateNotification, newNotification, oldNotification));
					}
				}else if(cbMail.isChecked() && !cbPush.isChecked()){	
					// Mail only: the stored push key is cleared with the request, so push stops.
					if(checkMail()){
						nSet.setAPNKey("");
						oneTrack.setDefaultAddress(nSet.getEmail());
						newNotification = NotificationHelper.commissionSearchPattern(nSet);
						String oldNotification = NotificationHelper.cancelSearchPattern(nSet.getRequestId());			
						manager = new XMLStringTaskManager(activity);
						manager.setupTask(new XMLStringTask(activity, WebTask.UpdateNotification, newNotification, oldNotification));
					}
				}else if(!cbMail.isChecked() && cbPush.isChecked()){
					// Push only: the id is read the same way, and without it nothing is sent and
					// the screen stays open.
					final SharedPreferences prefs = getGCMPreferences(context);
				    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
				    if (registrationId.isEmpty()) {
				        Log.i(TAG, "Registration not found.");
				    } else {
				    	nSet.setAPNKey(registrationId);
				    }
					
					if(!registrationId.isEmpty()){
						// Push only: the stored address is cleared with the request, so mail stops.
						nSet.setEmail("");
						newNotification = NotificationHelper.commissionSearchPattern(nSet);
						String oldNotification = NotificationHelper.cancelSearchPattern(nSet.getRequestId());			
						manager = new XMLStringTaskManager(activity);
						manager.setupTask(new XMLStringTask(activity, WebTask.UpdateNotification, newNotification, oldNotification));
					}		
				}
			}
		});
		
		btnCancel.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		// Each trigger box writes its state into nSet at once and rechecks whether Done may be
		// enabled.
		this.cbOnOutForDelivery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				nSet.setOnOutForDelivery(isChecked);
				checkDone();
			}
		});
		
		this.cbOnDeliveredOK.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				nSet.setOnDeliveredOK(isChecked);
				checkDone();
			}
		});
		
		this.cbOnLastTransportStatusChange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				nSet.setOnLastTransportStatusChange(isChecked);
				checkDone();
			}
		});
		
		this.cbOnFinalNotDeliveredOK.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				nSet.setOnFinalNotDeliveredOK(isChecked);
				checkDone();
			}
		});
		
		// Channel boxes do not touch nSet; they only switch visibility, and setSettingsPartVisible
		// ends by calling checkDone.
		cbMail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setSettingsPartVisible();
			}
		});
		
		cbPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setSettingsPartVisible();			
			}
		});
		
		// The labels, not the value fields, open the pickers; 0 and 1 tell showTimeSpanDialog
		// which span to change.
		this.lbOnNoTransportStatusChangeMinutes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTimeSpanDialog(0);
			}
		});
		
		this.lbOnNotDeliveredOKMinutes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTimeSpanDialog(1);
			}
		});
		
		this.lbOnNotOutForDeliveryAt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDateTimeDialog();
			}
		});
	}
	
	/**
	 * wich picks the target field; the clicked item index is used directly into spans and spans2,
	 * so R.array.timespan must list the same seven spans in the same order, and item 0 stores -1
	 * and shows "...", clearing the span.
	 */
	private void showTimeSpanDialog(final int wich){
		final CharSequence[] items = this.getResources().getTextArray(R.array.timespan);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(this.getString(R.string.mbSetTimeSpanTitle));
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	dialog.dismiss();
		    	if(wich == 0){
		    		tvOnNoTransportStatusChangeMinutes.setText(spans2[item]);
		    		nSet.setOnNoTransportStatusChangeMinutes(spans[item]);
		    	}
		    	if(wich == 1){
		    		tvOnNotDeliveredOKMinutes.setText(spans2[item]);
		    		nSet.setOnNotDeliveredOKMinutes(spans[item]);
		    	}
		    	
		    	checkDone();
		    }
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void showDateTimeDialog() {
		
	    // Create the dialog
		final Dialog mDateTimeDialog = new Dialog(this);
	    // Inflate the root layout
		final RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.date_time_dialog, null);
	    // Grab widget instance
		final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView.findViewById(R.id.DateTimePicker);
	    
	    mDateTimePicker.setIs24HourView(true);
	    
	    // Store the chosen date when the "OK" button is clicked
	    ((Button) mDateTimeDialogView.findViewById(R.id.SetDateTime)).setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            mDateTimePicker.clearFocus();
	            
	            // The picked date is stored first and the label is then built from nSet, so the
	            // label shows the value as stored.
	            nSet.setOnNotOutForDeliveryAt(mDateTimePicker.get());
		    	tvOnNotOutForDeliveryAt.setText(DateHelper.dateToString(nSet.getOnNotOutForDeliveryAt()));
		    	
		    	checkDone();
	            
	            mDateTimeDialog.dismiss();
	        }
	    });

	    // Cancel the dialog when the "Cancel" button is clicked
	    ((Button) mDateTimeDialogView.findViewById(R.id.CancelDialog)).setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            mDateTimeDialog.cancel();
	        }
	    });

	    // Clear the stored date when the "Reset" button is clicked
	    ((Button) mDateTimeDialogView.findViewById(R.id.ResetDateTime)).setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            mDateTimePicker.clearFocus();
	            
	            // Reset stores null, which initializeFields and the label treat as "not set".
	            nSet.setOnNotOutForDeliveryAt(null);
		    	tvOnNotOutForDeliveryAt.setText(getString(R.string.tvEllipsisTitle));
		    	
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
	 * The four branches cover every combination of the two boxes: svSettings is visible when any
	 * channel is ticked, and the mail fields only when mail is ticked.
	 */
	private void setSettingsPartVisible(){
		if(!this.cbPush.isChecked() && !this.cbMail.isChecked() ){
			ViewHelper.hideView(this.svSettings);
			ViewHelper.hideView(this.llMailFields);
		}
		if(!this.cbPush.isChecked() && this.cbMail.isChecked()){
			ViewHelper.displayView(this.llMailFields);
			ViewHelper.displayView(this.svSettings);
		}
		if(this.cbPush.isChecked() && !this.cbMail.isChecked() ){
			ViewHelper.hideView(this.llMailFields);
			ViewHelper.displayView(this.svSettings);
		}
		if(this.cbPush.isChecked() && this.cbMail.isChecked() ){
			ViewHelper.displayView(this.llMailFields);
			ViewHelper.displayView(this.svSettings);
		}	

		checkDone();
	}
	
	/**
	 * Done is enabled only when nSet.isValid() holds and at least one channel is ticked; the text
	 * colour follows the final enabled state, white or light gray.
	 */
	private void checkDone() {	
		this.btnDone.setEnabled(this.nSet.isValid());
		if(!this.cbPush.isChecked() && !this.cbMail.isChecked()){
			this.btnDone.setEnabled(false);
		}
		int textColor = this.btnDone.isEnabled() ? this.getResources().getColor(R.color.whiteColor) : this.getResources().getColor(R.color.lightGrayColor);
		this.btnDone.setTextColor(textColor);
		
		
	}
	
	private boolean checkMail() {
		String mail = actvMail.getText().toString();
		String mail2 = actvMail2.getText().toString();

		if (EMAIL_ADDRESS_PATTERN.matcher(mail).matches()) {
			if(mail.equals(mail2)){
				nSet.setEmail(actvMail.getText().toString());
				return true;
				
			}else {
				showToast(activity.getString(R.string.addressesNotEqalText));
				return false;
			}
		}else{
			showToast(activity.getString(R.string.invalidMailText));
			return false;
		}
	}
	
	private void showToast(String txt) {
		Toast toast = Toast.makeText(activity, txt, Toast.LENGTH_LONG);
		// Shown near the top with a 120 pixel vertical offset from that edge.
		toast.setGravity(Gravity.TOP, 0, 120); // android:layout_marginTop="120dip"
		toast.show();
	}
	/**
	 * A cancelled task shows a toast and keeps the screen open; otherwise the result is parsed for
	 * this shipment's reference value.
	 */
	@Override
	public void onXMLStringTaskComplete(XMLStringTask task) {
		if(task != null){
			if(task.isCancelled()){
				Toast.makeText(this, this.getString(R.string.task_cancelled), Toast.LENGTH_LONG).show();
			}else{
				try{
					
					String result = task.get();
			    	
					// A null response means the server gave no usable request id, so an error
					// toast is shown and the screen stays open for another try.
					AgentWebServiceResponse awr = XMLDataService.getRequestId(result, so.getRefValue());
					if(awr != null){
						this.oneTrack.setNotificationsObject(awr);
						// The new request id is looked up by the shipment's reference value and
						// kept in nSet, so the next update from this screen cancels this request.
						this.nSet.setRequestId(awr.getMap().get(this.so.getRefValue()));
						this.so.setNotification(nSet);
						// The shipment's folder is saved before finishing, so the new settings and
						// request id are stored when the screen closes.
						this.oneTrack.updateShipments(this.so.getFolder());
						this.activity.finish();
					}else{
						Toast.makeText(this, this.getString(R.string.notificationErrorMsg), Toast.LENGTH_LONG).show();
					}					
				}catch(Exception e){
					Log.e(TAG, e.toString());
					Toast.makeText(this, this.getString(R.string.connErrorMsg), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
