/*
 * Shows the full details of the shipment held by the OneTrack application object, and connects
 * navigation buttons to the other screens. onCreate takes the shipment from OneTrack and looks up
 * every view. It attaches click listeners that start other activities, then calls initializeView
 * to copy the shipment's fields into those views. The mail button builds a send intent whose body
 * comes from ViewHelper. The options menu picks one of two menu resources by SDK level and routes
 * each item to the same screens as the buttons.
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

import com.fendafen.onetrack.OneTrack;
import com.fendafen.onetrack.R;
import com.fendafen.onetrack.adapters.ShipmentStatesAdapter;
import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.utils.ViewHelper;

/**
 * This activity displays the shipment details.
 * Also it contains the logic for sending a details mail.
 *
 */
public class SearchDetailsActivity extends Activity {

	private Button btnSearch;
	private Button btnOverview;
	private Button btnFAQ;
	private Button btnInfo;
	private TextView phaseCell;
	private TextView transportTimeCell;
	private TextView agentNameCell;
	private TextView packageTypeCell;
	private TextView consigneeCell;
	private TextView refValueCell;
	private TextView shipmentState;
	private TextView shipmentDate;
	private TextView shipmentName;
	private ImageView shipmentStateIcon;
	private ListView statesListView;	
	private ImageButton btnRefreshDetails;
	private ImageButton btnShowMap;
	private ImageButton btnSendMail;
	private OneTrack oneTrack;
	/**
	 * Read once in onCreate. The views and the mail body both use this reference, so a different
	 * shipment set on OneTrack later is not picked up until onCreate runs again.
	 */
	private ShipmentObject so;
	/**
	 * Reference to this activity, handed to the states adapter as its context.
	 */
	private Activity activity;
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parcel_details);
        setTitle(getString(R.string.detailsTitle));
        
        oneTrack = ((OneTrack)getApplication());
        this.activity = this;
        // Must be assigned before initializeView and before any click on the mail button, since
        // both read it. If it is null, initializeView changes nothing and the views keep their
        // layout defaults.
        so = oneTrack.getFoundedShipment();
        
        // Intent Activities declaration
        btnFAQ  = (Button)findViewById(R.id.btnFAQ);
        btnFAQ.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent FAQIntent = new Intent(getBaseContext(), WebActivity.class);
		        // WebActivity gets the extra "info" as false from the FAQ button and true from the
		        // info button; the options menu passes the same pair.
		        FAQIntent.putExtra("info", false);
		        startActivity(FAQIntent);	
			}}
        );
        
        btnInfo  = (Button)findViewById(R.id.btnInfo);
        btnInfo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent infoIntent = new Intent(getBaseContext(), WebActivity.class);
		        infoIntent.putExtra("info", true);
		        startActivity(infoIntent);	
			}}
        );
        
        btnOverview = (Button)findViewById(R.id.btnOverview);
        // Only the overview button is given a background colour on this screen.
        btnOverview.setBackgroundColor(getResources().getColor(R.color.lightGrayColor));
        btnOverview.setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    	Intent overviewIntent = new Intent(getBaseContext(), MainActivity.class);
		        startActivity(overviewIntent);			    	
		    }});
        
        btnSearch = (Button)findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    	Intent searchIntent = new Intent(getBaseContext(), SearchActivity.class);
		        startActivity(searchIntent);			    	
		    }});  
        
        this.phaseCell = (TextView)findViewById(R.id.phaseCell);
        this.transportTimeCell = (TextView)findViewById(R.id.transportTimeCell);
        this.agentNameCell = (TextView)findViewById(R.id.agentNameCell);
        this.packageTypeCell = (TextView)findViewById(R.id.packageTypeCell);
        this.consigneeCell = (TextView)findViewById(R.id.consigneeCell);
        this.refValueCell = (TextView)findViewById(R.id.refValueCell);
        this.shipmentState = (TextView)findViewById(R.id.shipmentState);
        this.shipmentDate = (TextView)findViewById(R.id.shipmentDate);
		this.shipmentName = (TextView)findViewById(R.id.shipmentName);
        this.shipmentStateIcon = (ImageView)findViewById(R.id.shipmentStateIcon);
        this.statesListView = (ListView)findViewById(R.id.statesListView);
        this.btnRefreshDetails = (ImageButton)findViewById(R.id.btnRefreshDetails);
        // The refresh button is always hidden on this screen and gets no listener.
        btnRefreshDetails.setVisibility(ImageButton.GONE);
        this.btnShowMap = (ImageButton)findViewById(R.id.btnShowMap);
        this.btnSendMail = (ImageButton)findViewById(R.id.btnSendMail);
        // The mail button is shown by initializeView only for a found shipment.
        this.btnSendMail.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) { loadMailView();} });
        
        this.btnShowMap.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) { 
            	Intent intent = new Intent(getBaseContext(), MapActivity.class);
            	startActivity(intent);
           	} 
        });

        // Must come after every view field is assigned, because initializeView writes into all of
        // them.
        initializeView();        
	}
	
	/**
	 * The method initializes all views and maps the data model to them.
	 */
	private void initializeView() {
		if (so != null) {
			shipmentName.setText(so.getDisplayName());
			// A display name with no text, whether "" or null (which setText shows as empty), has
			// length 0, so the name row is removed from the layout instead of leaving a blank
			// line.
			if (shipmentName.getText().length() > 0)
				shipmentName.setVisibility(TextView.VISIBLE);
			else
				shipmentName.setVisibility(TextView.GONE);	
			
			shipmentStateIcon.setImageResource(ViewHelper.rowImageForShipmentState(so.getShipmentState()));        
			this.phaseCell.setText(ViewHelper.phaseText(so.getPhase()));
			this.transportTimeCell.setText(so.getTransportTime());        
			this.agentNameCell.setText(so.getAgentName());
			this.packageTypeCell.setText(so.getPackageType());
			this.consigneeCell.setText(so.getConsignee());
			this.refValueCell.setText(so.getRefValue());
	        // A shipment with no state text shows the not-found message instead.
	        String shipmentStateValue=(so.getState()==null) ? getString(R.string.shipmentNotFoundMsg): so.getState();
	        this.shipmentState.setText(shipmentStateValue);
	        this.shipmentDate.setText(so.getShipmentDate()); 

			// The list shows the shipment's state history through ShipmentStatesAdapter.
			ShipmentStatesAdapter adapter = new ShipmentStatesAdapter(activity, so.getStates());
			statesListView.setAdapter(adapter);        
			// The mail and map actions only appear for a shipment the search actually found;
			// otherwise both buttons are removed.
			if (so.isFound()) {
				btnSendMail.setVisibility(ImageButton.VISIBLE);
				btnShowMap.setVisibility(ImageButton.VISIBLE);
			} else {
				btnSendMail.setVisibility(ImageButton.GONE);
				btnShowMap.setVisibility(ImageButton.GONE);
			}
		}
	}

	/**
	 * Load all possibilities for sending a mail, the user can choose between the account he wants to use to send the mail.
	 */
	private void loadMailView(){
		// The body is HTML from ViewHelper.getMailBody, converted by Html.fromHtml into styled
		// text. createChooser makes the user pick the sending app each time instead of using a
		// default.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Status der Sendung");
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(ViewHelper.getMailBody(so)));
		startActivity(Intent.createChooser(emailIntent, "Aktion auswählen"));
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
		// Stays true for the four handled item ids; any other id is passed to the superclass and
		// its answer is returned.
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
