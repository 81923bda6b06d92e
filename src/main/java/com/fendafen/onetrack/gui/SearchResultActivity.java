/*
 * Shows a summary of the shipment held by the OneTrack application object. It offers rows leading
 * to the details, save and notification screens. onCreate looks up the views, attaches a listener
 * to each row that starts its screen, and calls fillFields. onRestart calls fillFields again, so
 * the flags and the counter are shown afresh on returning from another screen. fillFields reads
 * the current shipment and the notifications object from OneTrack on every call, and sets which
 * rows are shown and whether the notification row is enabled. The options menu behaves as on the
 * details screen.
 */
package com.fendafen.onetrack.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.fendafen.onetrack.OneTrack;
import com.fendafen.onetrack.R;
import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.enums.ShipmentState;
import com.fendafen.onetrack.utils.ViewHelper;

/**
 * This activity displays the search result with link to the details activity
 * and displays options if the user wants to save this search or set notifications to the tracked shipment.
 *
 */
public class SearchResultActivity extends Activity {

	private TextView phaseCell;
	private TextView transportTimeCell;
	private TextView agentNameCell;
	private TextView packageTypeCell;
	private TextView consigneeCell;
	private TextView refValueCell;
	private TextView shipmentState;
	private TextView shipmentDate;
	private ImageView shipmentStateIcon;
	private ImageView ivPush;
	private TableRow rowDetails;
	private TextView tvDetailsSeparator;
	private TableRow rowSave;
	private TableRow rowNotification;
	private TextView tvSaveSeparator;
	private TextView tvNotificationSeparator;
	private TextView tvNotificationTitle;
	private TextView counterLabel;
		
	/**
	 * Shared application object. fillFields reads both the current shipment and the notifications
	 * object from it on every call.
	 */
	private OneTrack oneTrack;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result);
        setTitle(getString(R.string.searchResultTitle));

        this.oneTrack = ((OneTrack)getApplication());
        
        phaseCell = (TextView)findViewById(R.id.phaseCell);
        transportTimeCell = (TextView)findViewById(R.id.transportTimeCell);
        agentNameCell = (TextView)findViewById(R.id.agentNameCell);
        packageTypeCell = (TextView)findViewById(R.id.packageTypeCell);
        consigneeCell = (TextView)findViewById(R.id.consigneeCell);
        refValueCell = (TextView)findViewById(R.id.refValueCell);
        shipmentState = (TextView)findViewById(R.id.shipmentState);
        shipmentDate = (TextView)findViewById(R.id.shipmentDate);
        shipmentStateIcon = (ImageView)findViewById(R.id.shipmentStateIcon);
        rowDetails = (TableRow) findViewById(R.id.rowDetails);
        tvDetailsSeparator = (TextView) findViewById(R.id.tvDetailsSeparator);
        rowSave = (TableRow) findViewById(R.id.rowSave);
        rowNotification = (TableRow) findViewById(R.id.rowNotification);
        tvSaveSeparator = (TextView) findViewById(R.id.tvSaveSeparator);
        tvNotificationSeparator = (TextView) findViewById(R.id.tvNotificationSeparator);
        tvNotificationTitle = (TextView) findViewById(R.id.tvNotificationTitle);
        ivPush =  (ImageView)findViewById(R.id.ivPush);
        counterLabel  = (TextView) findViewById(R.id.counterLabel);
        
        // Each row starts its screen with no extras.
        rowDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), SearchDetailsActivity.class);
				startActivity(intent);
			}
		});
        
        rowSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), SaveSearchActivity.class);
				startActivity(intent);
			}
		});
        
        rowNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), SetNotificationsActivity.class);
				startActivity(intent);
			}
		});
               
        // Runs after all view lookups, since fillFields writes into every one of them.
        fillFields();
	}
	
	@Override 
	protected void onRestart(){
		  super.onRestart();
		  fillFields();
	}
		
	 /**
     * This method fills all the fields of this activity
     */
    private void fillFields() {
    	// Fetched afresh instead of cached, so onRestart sees whatever shipment OneTrack currently
    	// holds.
    	ShipmentObject so = this.oneTrack.getFoundedShipment();
    	// With no shipment, nothing is changed, and the views keep their values from the last fill
    	// or the layout.
    	if(so!=null){
    		shipmentStateIcon.setImageResource(ViewHelper.rowImageForShipmentState(so.getShipmentState()));
	        this.phaseCell.setText(ViewHelper.phaseText(so.getPhase()));
	        this.transportTimeCell.setText(so.getTransportTime());        
	        this.agentNameCell.setText(so.getAgentName());
	        this.packageTypeCell.setText(so.getPackageType());
	        this.consigneeCell.setText(so.getConsignee());
	        this.refValueCell.setText(so.getRefValue());
	        String shipmentStateValue=(so.getState()==null) ? getString(R.string.shipmentNotFoundMsg): so.getState();
	        this.shipmentState.setText(shipmentStateValue);
	        this.shipmentDate.setText(so.getShipmentDate());
	        // Counter text comes from the notifications object, not from the shipment.
	        this.counterLabel.setText(oneTrack.getNotificationsObject().getTextLeft());
	        
	        // The details row and its separator appear only for a found shipment.
	        if (so.isFound()) {
				this.rowDetails.setVisibility(TableRow.VISIBLE);
				this.tvDetailsSeparator.setVisibility(TextView.VISIBLE);	
	        } else {
				this.rowDetails.setVisibility(TableRow.GONE);
				this.tvDetailsSeparator.setVisibility(TextView.GONE);	
	        }
	        
	        // Reads the public isSaved field directly; once it is set, the save row and its
	        // separator disappear.
	        if (so.isSaved) {
				this.rowSave.setVisibility(TableRow.GONE);
				this.tvSaveSeparator.setVisibility(TextView.GONE);	
	        } else {
				this.rowSave.setVisibility(TableRow.VISIBLE);
				this.tvSaveSeparator.setVisibility(TextView.VISIBLE);	
	        }
	        
	        // Either condition hides the row. A shipment that already has a notification is hidden
	        // even if undelivered, and a delivered one with no notification is hidden too.
	        if (so.getNotification() != null || so.getShipmentState()==ShipmentState.DeliveredState) {
				this.rowNotification.setVisibility(TableRow.GONE);
				this.tvNotificationSeparator.setVisibility(TextView.GONE);	
	        } else {
				this.rowNotification.setVisibility(TableRow.VISIBLE);
				this.tvNotificationSeparator.setVisibility(TextView.VISIBLE);	
	        }
	        
	        // Applies even when the row was hidden above. When the limit is reached, a visible row
	        // stays visible but is disabled, with a light gray title and the image named "push_"
	        // instead of "push".
	        if (oneTrack.getNotificationsObject().isLimitReached()) {
	        	rowNotification.setEnabled(false);
	        	tvNotificationTitle.setTextColor(this.getResources().getColor(R.color.lightGrayColor));
	        	ViewHelper.setImage(ivPush, "push_");
	        } else {
	        	rowNotification.setEnabled(true);
	        	tvNotificationTitle.setTextColor(Color.BLACK);
	        	ViewHelper.setImage(ivPush, "push");
	        }
	        
    	}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
  		super.onCreateOptionsMenu(menu);
  		// Devices with SDK_INT above 8 get main_menu2; all others get main_menu.
  		if(Build.VERSION.SDK_INT>8)
			getMenuInflater().inflate(R.menu.main_menu2, menu);
		else 
			getMenuInflater().inflate(R.menu.main_menu, menu);
		
		return true;
		
   }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the four handled item ids; any other id defers to the superclass result.
		boolean result = true;
		int itemId = item.getItemId();
		if (itemId == R.id.mainItem)
			startActivity(new Intent(this, MainActivity.class));	
		else if (itemId == R.id.searchItem)
			startActivity(new Intent(this, SearchActivity.class));
		else if (itemId == R.id.faqItem) {
			Intent FAQIntent = new Intent(getBaseContext(), WebActivity.class);
	        FAQIntent.putExtra("info", false);
	        startActivity(FAQIntent);	
		} else if(itemId==R.id.infoItem){
			Intent infoIntent = new Intent(getBaseContext(), WebActivity.class);
	        infoIntent.putExtra("info", true);
	        startActivity(infoIntent);	
		} else
			result = super.onOptionsItemSelected(item);
		        
		return result;
	}

}
