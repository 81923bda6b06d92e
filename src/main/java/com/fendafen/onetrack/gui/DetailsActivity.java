/*
 * Shows the details of one stored shipment and lets the user refresh it from the web, mail its
 * status or open its map. onCreate looks the shipment up in the OneTrack application object using
 * the "refValue" and "folder" intent extras, wires the buttons, and calls initializeView, which
 * copies the shipment's fields into the views. The refresh button runs an XMLStringTask of kind
 * Search through a new XMLStringTaskManager. onXMLStringTaskComplete parses the returned XML,
 * merges it into the shipment with updateFromWeb, calls updateShipments for the shipment's folder
 * and redraws through initializeView.
 */
package com.fendafen.onetrack.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendafen.onetrack.OneTrack;
import com.fendafen.onetrack.R;
import com.fendafen.onetrack.adapters.ShipmentStatesAdapter;
import com.fendafen.onetrack.core.listeners.OnXMLStringTaskCompleteListener;
import com.fendafen.onetrack.core.managers.XMLStringTaskManager;
import com.fendafen.onetrack.core.tasks.XMLStringTask;
import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.enums.ShipmentFolder;
import com.fendafen.onetrack.enums.WebTask;
import com.fendafen.onetrack.services.XMLDataService;
import com.fendafen.onetrack.utils.ViewHelper;

public class DetailsActivity extends Activity implements OnXMLStringTaskCompleteListener {
	private Activity activity;
	private OneTrack oneTrack;
	private XMLStringTaskManager manager;
	/**
	 * Shipment on display; when the lookup returns null, initializeView leaves every view as the
	 * layout defines it.
	 */
	private ShipmentObject so;
	
    private TextView agentNameCell;
    private TextView phaseCell;
	private TextView shipmentName;
	private TextView shipmentDate;
    private TextView refValueCell;
    private TextView packageTypeCell;
	private TextView shipmentState;
	private TextView consigneeCell;
	private TextView transportTimeCell;
	private ListView statesListView;
	
    private ImageView shipmentStateIcon;
    
    private Button btnFAQ;
    private Button btnInfo;
    private Button btnSearch;
    private Button btnOverview;
    private ImageButton btnShowMap;
    private ImageButton btnSendMail;
    private ImageButton btnRefreshDetails;
    
	@Override   
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parcel_details);
		setTitle(getString(R.string.detailsTitle));
		
		oneTrack = (OneTrack) getApplication();
		
		btnFAQ = (Button) findViewById(R.id.btnFAQ);
		btnFAQ.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	Intent intent = new Intent(getBaseContext(), WebActivity.class);
		    	intent.putExtra("info", false);
		    	startActivity(intent);
		    }
		});
		
		btnInfo = (Button) findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	Intent intent = new Intent(getBaseContext(), WebActivity.class);
		    	intent.putExtra("info", true);
		    	startActivity(intent);
		    }
		});
		
		btnOverview = (Button) findViewById(R.id.btnOverview);
		btnOverview.setBackgroundColor(getResources().getColor(R.color.lightGrayColor));
		btnOverview.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	startActivity(new Intent(getBaseContext(), MainActivity.class));
		    }
		});
		
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	startActivity(new Intent(getBaseContext(), SearchActivity.class));
		    }
		});

		// Kept in a field because inside the anonymous listeners below, this refers to the
		// listener, not the activity.
		activity = this;
		
		Bundle bundle = activity.getIntent().getExtras();		
		String refValue = bundle.getString("refValue");
		// Both extras must be present; valueOf needs the exact constant name, such as "Incoming",
		// and throws on any other text or on null.
		ShipmentFolder folder = ShipmentFolder.valueOf(bundle.getString("folder"));
		
		so = oneTrack.get(refValue, folder);

		phaseCell = (TextView) findViewById(R.id.phaseCell);
		transportTimeCell = (TextView) findViewById(R.id.transportTimeCell);
		agentNameCell = (TextView) findViewById(R.id.agentNameCell);
		packageTypeCell = (TextView) findViewById(R.id.packageTypeCell);
		consigneeCell = (TextView) findViewById(R.id.consigneeCell);
		refValueCell = (TextView) findViewById(R.id.refValueCell);
		shipmentState = (TextView) findViewById(R.id.shipmentState);
		shipmentDate = (TextView) findViewById(R.id.shipmentDate);
		shipmentName = (TextView) findViewById(R.id.shipmentName);		
		shipmentStateIcon = (ImageView) findViewById(R.id.shipmentStateIcon);
		statesListView = (ListView) findViewById(R.id.statesListView);
		
		btnRefreshDetails = (ImageButton) findViewById(R.id.btnRefreshDetails);
		btnShowMap = (ImageButton) findViewById(R.id.btnShowMap);
		btnSendMail = (ImageButton) findViewById(R.id.btnSendMail);
		
		btnRefreshDetails.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// A new manager is built on each click; the task carries the reference value and
				// agent of the shipment shown here.
				manager = new XMLStringTaskManager(activity);
				manager.setupTask(new XMLStringTask(activity, WebTask.Search, so.getRefValue(), so.getAgent()));
			}
		} );

		btnSendMail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadMailView();
			}
		} );
		
		btnShowMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The map intent carries no extras, so the shipment reaches the map screen only
				// through setFoundedShipment.
				if (so.hasLocationsToShow()) {
					oneTrack.setFoundedShipment(so);
					
					Intent intent = new Intent(getBaseContext(), MapActivity.class);
					startActivity(intent);
				}
				else
					Toast.makeText(activity, activity.getString(R.string.noLocationsFoundMsg), Toast.LENGTH_LONG).show();
			}
		} );
		
		initializeView();
	}
	
	 public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

	    	// API levels 9 and up get main_menu2; for example, a device on API 8 falls through to
	    	// main_menu.
	    	if(Build.VERSION.SDK_INT > 8) {
	    		getMenuInflater().inflate(R.menu.main_menu2, menu);
	    	}
	    	else {
	    		getMenuInflater().inflate(R.menu.main_menu, menu);
	    	}
       
        return true;
	 }
	 
	 
	 /**
	  * Each known item starts its screen and reports the event as handled; any other item is
	  * passed to the superclass, whose result is returned.
	  */
	 public boolean onOptionsItemSelected(MenuItem item) {
		 Intent intent;
		 boolean returnValue = true;
		 
		 int itemId = item.getItemId();
		 
		 if (itemId == R.id.mainItem)
			 startActivity(new Intent(this, MainActivity.class));
		 else if (itemId == R.id.searchItem)
			 startActivity(new Intent(this, SearchActivity.class));
		 else if (itemId == R.id.faqItem) {
			 // Same extras as the FAQ and Info buttons: false for FAQ, true for Info.
			 intent = new Intent(getBaseContext(), WebActivity.class);
			 intent.putExtra("info", false);
			 startActivity(intent);
		 }
		 else if (itemId == R.id.infoItem) {
			 intent = new Intent(getBaseContext(), WebActivity.class);
			 intent.putExtra("info", true);
			 startActivity(intent);
		 }
		 else {
			 returnValue = super.onOptionsItemSelected(item);
		 }
		 
		 return returnValue;
	 }
	 
    
	/**
	 * Called from onCreate and again after each refresh. It rereads every field and builds a fresh
	 * adapter for the state list, so a second call fully redraws the screen from the updated
	 * object.
	 */
	private void initializeView() {
		if (so != null) {			
			// Shipment-Name
			shipmentName.setText(so.getDisplayName());
		
			// The name row is collapsed with GONE instead of INVISIBLE when the display name is
			// empty, so it takes no space.
			if (shipmentName.getText().length() > 0)
				shipmentName.setVisibility(View.VISIBLE);
			else
				shipmentName.setVisibility(View.GONE);
			
			shipmentStateIcon.setImageResource(ViewHelper.rowImageForShipmentState(so.getShipmentState()));
			phaseCell.setText(ViewHelper.phaseText(so.getPhase()));
			transportTimeCell.setText(so.getTransportTime());
			agentNameCell.setText(so.getAgentName());
			packageTypeCell.setText(so.getPackageType());
			consigneeCell.setText(so.getConsignee());
			refValueCell.setText(so.getRefValue());
			
			// A null state marks a shipment that was not found, and the fixed not-found message is
			// shown in its place.
			String state = so.getState() == null ? getString(R.string.shipmentNotFoundMsg) : so.getState();
			
			shipmentState.setText(state);
			shipmentDate.setText(so.getShipmentDate());

			ShipmentStatesAdapter states = new ShipmentStatesAdapter(activity, so.getStates());
			statesListView.setAdapter(states);
		    
			// Refresh is offered only while the shipment is not final.
			if (so.isFinal)
				btnRefreshDetails.setVisibility(View.GONE);
			else
				btnRefreshDetails.setVisibility(View.VISIBLE);
			
			// Mail and map need found data, so both buttons are hidden for a shipment that was not
			// found.
			if (so.isFound()) {
				btnSendMail.setVisibility(View.VISIBLE);
				btnShowMap.setVisibility(View.VISIBLE);
			}
			else {
				btnSendMail.setVisibility(View.GONE);
				btnShowMap.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * A null task is ignored. A cancelled task only shows a toast. A null result or any exception
	 * from get() or from parsing shows the connection error message.
	 */
	public void onXMLStringTaskComplete(XMLStringTask task) {
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(this, getString(R.string.task_cancelled), Toast.LENGTH_LONG).show();
			}
			else {
		    	String xml;
				try {
					xml = task.get();
					
					if (xml != null) {
				    	// The result is parsed against the current reference value and then merged
				    	// into the existing object, not swapped for it. The folder is then updated
				    	// so the change reaches the stored list before the screen is redrawn.
				    	ShipmentObject nso = XMLDataService.parseSingleSearchResult(xml, so.getRefValue());
				    	
				    	so.updateFromWeb(nso);
				    	oneTrack.updateShipments(so.getFolder());
				    	
				    	initializeView();
				    }
					else {
						Toast.makeText(this, getString(R.string.connErrorMsg), Toast.LENGTH_LONG).show();
					}
				} 
				catch (Exception e) {
					Toast.makeText(this, getString(R.string.connErrorMsg), Toast.LENGTH_LONG).show();
				}	
			}
		}
	}

	/**
	 * Sends the status as HTML text: the body from ViewHelper is turned into styled text by
	 * Html.fromHtml, and the user picks the app from a chooser. The subject and chooser title are
	 * fixed German strings.
	 */
	private void loadMailView() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    emailIntent.setType("text/html");
    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Status der Sendung");
	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(ViewHelper.getMailBody(so)));
	    startActivity(Intent.createChooser(emailIntent, "Aktion auswählen"));
	}
}
