/*
 * Shows the user's tracked shipments in two tabs, incoming and outgoing, each a list bound to a
 * shipment list held by the application object, and routes taps to the detail, edit, search, help
 * and notification screens. On creation it marks every undelivered shipment as needing an update
 * and starts a background update task. That task's completion callback clears the marks, saves
 * both lists when a result came back and rebuilds the lists. A long press opens an action menu
 * whose items depend on the shipment's state. Removing a notification sends a cancel-search
 * request; the reply either deletes the shipment or only clears its notification, using the
 * shipment kept in a field.
 */
package com.fendafen.onetrack.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.fendafen.onetrack.OneTrack;
import com.fendafen.onetrack.R;
import com.fendafen.onetrack.adapters.ShipmentsAdapter;
import com.fendafen.onetrack.core.listeners.OnUpdateShipmentsTaskCompleteListener;
import com.fendafen.onetrack.core.listeners.OnXMLStringTaskCompleteListener;
import com.fendafen.onetrack.core.managers.UpdateShipmentsTaskManager;
import com.fendafen.onetrack.core.managers.XMLStringTaskManager;
import com.fendafen.onetrack.core.tasks.UpdateShipmentsTask;
import com.fendafen.onetrack.core.tasks.XMLStringTask;
import com.fendafen.onetrack.domains.AgentWebServiceResponse;
import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.enums.ShipmentFolder;
import com.fendafen.onetrack.enums.ShipmentState;
import com.fendafen.onetrack.enums.WarningMessage;
import com.fendafen.onetrack.enums.WebTask;
import com.fendafen.onetrack.services.XMLDataService;
import com.fendafen.onetrack.utils.CoreHelper;
import com.fendafen.onetrack.utils.MessageHelper;
import com.fendafen.onetrack.utils.NotificationHelper;

public class MainActivity extends TabActivity implements
		TabHost.OnTabChangeListener, OnUpdateShipmentsTaskCompleteListener,
		OnXMLStringTaskCompleteListener {

	/**
	 * Application object that owns the incoming and outgoing shipment lists, the notification
	 * state and the shipment handed between screens.
	 */
	private OneTrack oneTrack;
	private Button btnFAQ, btnInfo, btnOverview, btnSearch;
	private Activity activity;
	private TabHost tabHost;
	private ListView lvParcelsIn;
	private ListView lvParcelsOut;
	/**
	 * Both adapters are rebuilt by initializeView; OnProgressShipment notifies whichever one
	 * matches a shipment's folder.
	 */
	private ShipmentsAdapter inAdapter;
	private ShipmentsAdapter outAdapter;
	private UpdateShipmentsTaskManager manager;
	/**
	 * Shipment whose cancel-search request is in flight, set by removeNotification and read in
	 * onXMLStringTaskComplete. It holds one shipment, so a reply is applied to whichever shipment
	 * was stored last.
	 */
	private ShipmentObject shipment;
	private XMLStringTaskManager xmlStringTaskManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parcels);

		btnFAQ = (Button) findViewById(R.id.btnFAQ);
		btnFAQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent faq = new Intent(getBaseContext(), WebActivity.class);
				// FAQ and info both open WebActivity, and this extra is what tells them apart:
				// false here, true for the info button.
				faq.putExtra("info", false);
				startActivity(faq);

			}
		});

		btnInfo = (Button) findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent info = new Intent(getBaseContext(), WebActivity.class);
				info.putExtra("info", true);
				startActivity(info);
			}
		});

		btnOverview = (Button) findViewById(R.id.btnOverview);
		// This button stands for the current screen, so it is shown grey and its click handler
		// does nothing.
		btnOverview.setBackgroundColor(getResources().getColor(
				R.color.lightGrayColor));
		btnOverview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getBaseContext(), SearchActivity.class));
			}
		});

		activity = this;
		oneTrack = (OneTrack) getApplication();

		setTitle(getString(R.string.mainTitle));

		tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);
		tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		lvParcelsIn = (ListView) findViewById(R.id.list1);
		lvParcelsOut = (ListView) findViewById(R.id.list2);

		lvParcelsIn.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same list the adapter was built on in initializeView,
				// so the tapped row and the shipment match.
				handleNotFoundstate(oneTrack.inParcels.get(position));
			}
		});

		lvParcelsOut.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				handleNotFoundstate(oneTrack.outParcels.get(position));
			}
		});

		lvParcelsIn.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				handleHasNotification(oneTrack.inParcels.get(position));
				// Returning true consumes the long press, so the short-click handler does not also
				// run.
				return true;
			}
		});

		lvParcelsOut.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				handleHasNotification(oneTrack.outParcels.get(position));
				return true;
			}
		});

		setupTab(lvParcelsIn, getString(R.string.tabIncomingTitle));
		setupTab(lvParcelsOut, getString(R.string.tabOutgoingTitle));
		// Selecting the second tab and then the first shows each tab once and leaves the incoming
		// tab current.
		tabHost.setCurrentTab(1);
		tabHost.setCurrentTab(0);

		// Marks every shipment that is not delivered before the update task is set up below; the
		// marks are cleared when that task completes.
		setUpdateFlags();

		manager = new UpdateShipmentsTaskManager(this);
		manager.setupTask(new UpdateShipmentsTask(oneTrack));

		MessageHelper.checkMessages(activity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding the adapters here picks up changes that other screens made to the shared
		// lists, such as a move, rename or removal.
		initializeView();
	}

	private void showActionsDialog(final ShipmentObject so) {
		final CharSequence[] itms = getResources().getTextArray(
				R.array.shipmentActions);
		final CharSequence[] items = CoreHelper.getActions(itms,
				oneTrack.getNotificationsObject());
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.shipmentActionsTitle));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Positions follow the filtered items array. Position 2 acts only while the
				// notification limit is not reached, so a tap on it past the limit just closes the
				// dialog.
				switch (which) {
				case 0:
					removeShipment(so);
					break;
				case 1:
					moveOrRename(so);
					break;
				case 2:
					if (!oneTrack.getNotificationsObject().isLimitReached())
						setNotification(so);
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Menu for a shipment that already has a notification: position 2 reaches the update screen
	 * through setNotification, and position 3 cancels the notification.
	 */
	private void showActionsDialog2(final ShipmentObject so) {

		final CharSequence[] items = getResources().getTextArray(
				R.array.shipmentActions2);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.shipmentActionsTitle));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					removeShipment(so);
					break;
				case 1:
					moveOrRename(so);
					break;
				case 2:
					setNotification(so);
					break;
				case 3:
					removeNotification(so);
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Menu for delivered shipments, offering only removal and move or rename.
	 */
	private void showActionsDialog3(final ShipmentObject so) {
		final CharSequence[] items = getResources().getTextArray(
				R.array.shipmentActions3);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.shipmentActionsTitle));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					removeShipment(so);
					break;
				case 1:
					moveOrRename(so);
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void removeShipment(ShipmentObject so) {
		// With a notification, deletion waits for the cancel-search reply. toDelete tells
		// onXMLStringTaskComplete to remove the shipment rather than only clear its notification;
		// a failed reply clears it, so a later cancel of the notification removes only that.
		if (so.getNotification() != null) {
			so.toDelete = true;
			removeNotification(so);
		} else {
			oneTrack.removeShipment(so);
			initializeView();
		}
	}

	private void moveOrRename(ShipmentObject so) {
		Intent intent = new Intent(getBaseContext(),
				EditShipmentActivity.class);
		// The shipment is passed as its reference value plus folder name, the same pair
		// DetailsActivity and UpdateNotificationsActivity receive.
		intent.putExtra("refValue", so.getRefValue());
		intent.putExtra("folder", so.getFolder().name());
		startActivity(intent);
	}

	private void setNotification(ShipmentObject so) {
		if (so.getNotification() != null) {
			Intent intent = new Intent(getBaseContext(),
					UpdateNotificationsActivity.class);
			intent.putExtra("refValue", so.getRefValue());
			intent.putExtra("folder", so.getFolder().name());
			startActivity(intent);
		} else {
			// Without a notification, the new-notification screen gets the shipment through the
			// application object rather than extras, and the active settings are first reset to
			// this reference value.
			oneTrack.setFoundedShipment(so);
			oneTrack.getActiveKCNSettings().reset(so.getRefValue());

			Intent intent = new Intent(getBaseContext(),
					SetNotificationsActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Sends a cancel request for the notification's request id through a new task manager; the
	 * reply arrives in onXMLStringTaskComplete, which finds the shipment in the field set here.
	 * The shipment must have a notification, since its request id is read without a check; both
	 * callers only get here when it does.
	 */
	private void removeNotification(ShipmentObject so) {
		shipment = so;
		String request = NotificationHelper.cancelSearchPattern(so
				.getNotification().getRequestId());
		xmlStringTaskManager = new XMLStringTaskManager(activity);
		xmlStringTaskManager.setupTask(new XMLStringTask(activity,
				WebTask.CancelSearch, request));
	}

	private void handleNotFoundstate(ShipmentObject so) {
		// A shipment in NotFoundState gets a no-data warning instead of opening DetailsActivity.
		if (so.getShipmentState() == ShipmentState.NotFoundState) {
			MessageHelper.showWarning(WarningMessage.NoDataFound, activity);
		} else {
			Intent intent = new Intent(getBaseContext(), DetailsActivity.class);
			intent.putExtra("refValue", so.getRefValue());
			intent.putExtra("folder", so.getFolder().name());
			startActivity(intent);
		}
	}

	private void handleHasNotification(ShipmentObject so) {
		// The checks run in order, so a delivered shipment gets the short menu even if it still
		// has a notification. A null shipment opens nothing.
		if (so != null) {
			if (so.getShipmentState() == ShipmentState.DeliveredState) {
				showActionsDialog3(so);
			} else if (so.getNotification() != null) {
				showActionsDialog2(so);
			} else {
				showActionsDialog(so);
			}
		}
	}

	@Override
	public void OnUpdateShipmentsTaskComplete(UpdateShipmentsTask task) {
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(this, getString(R.string.task_cancelled),
						Toast.LENGTH_LONG).show();
			} else {
				try {
					// Flags are cleared before task.get, so they are cleared even when get throws
					// and the connection error is shown. A cancelled task leaves them set.
					resetUpdateFlags();
					String result = task.get();
					// Both lists are saved only for a non-null result, but the view is rebuilt
					// either way.
					if (result != null) {
						oneTrack.saveInParcels();
						oneTrack.saveOutParcels();
					}
					initializeView();
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.connErrorMsg),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void OnProgressShipment(ShipmentObject obj) {
		if (obj != null) {
			// Refreshes only the adapter for the shipment's folder instead of rebuilding both
			// lists.
			if (obj.getFolder() == ShipmentFolder.Incoming) {
				inAdapter.notifyDataSetChanged();
			}
			if (obj.getFolder() == ShipmentFolder.Outgoing) {
				outAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onXMLStringTaskComplete(XMLStringTask task) {
		if (task != null) {
			if (task.isCancelled()) {
				shipment.toDelete = false;
				Toast.makeText(this, getString(R.string.task_cancelled),
						Toast.LENGTH_LONG).show();
			} else {
				try {
					String result = task.get();
					if (result != null) {
						// The reply's open searches replace the application's notification object
						// before the shipment is removed, or has its notification cleared and its
						// folder updated.
						AgentWebServiceResponse awr = XMLDataService
								.getOpenSearches(result);
						oneTrack.setNotificationsObject(awr);
						if (shipment.toDelete) {
							oneTrack.removeShipment(shipment);
						} else {
							shipment.setNotification(null);
							oneTrack.updateShipments(shipment.getFolder());
						}
						initializeView();
					} else {
						// A null reply is treated as a failed cancel: the notification stays and
						// the pending deletion is dropped.
						shipment.toDelete = false;
						Toast.makeText(this,
								getString(R.string.notificationErrorMsg),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					shipment.toDelete = false;
					Toast.makeText(this, getString(R.string.connErrorMsg),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private void initializeView() {
		// New adapters are built each time over the live application lists rather than reused.
		inAdapter = new ShipmentsAdapter(this, oneTrack.inParcels);

		outAdapter = new ShipmentsAdapter(this, oneTrack.outParcels);

		lvParcelsIn.setAdapter(inAdapter);

		lvParcelsOut.setAdapter(outAdapter);

	}

	private void setupTab(final View view, final String tag) {
		// The tag also serves as the tab's indicator text; the content factory hands back the
		// already built list view instead of creating a new one.
		View tabview = createTabView(tabHost.getContext(), tag);
		TabHost.TabSpec tabSpec = tabHost
				.newTabSpec(tag)
				.setIndicator(tabview)
				.setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {
						return view;
					}
				});
		tabHost.addTab(tabSpec);
	}

	private static View createTabView(final Context context, final String text) {
		// Inflated without a parent, so the returned view can be attached by the tab widget as the
		// indicator.
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg,
				null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}

	@Override
	public void onTabChanged(String tabId) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// API levels above 8 get main_menu2; older ones get main_menu.
		if (Build.VERSION.SDK_INT > 8) {
			getMenuInflater().inflate(R.menu.main_menu2, menu);
		} else {
			getMenuInflater().inflate(R.menu.main_menu, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {

		case R.id.mainItem:
			// Already on this screen, so the main item is only reported as handled.
			break;
		case R.id.searchItem:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		case R.id.faqItem:
			Intent faq = new Intent(getBaseContext(), WebActivity.class);
			faq.putExtra("info", false);
			startActivity(faq);
			break;
		case R.id.infoItem:
			Intent info = new Intent(getBaseContext(), WebActivity.class);
			info.putExtra("info", true);
			startActivity(info);
			break;
		default:
			// Unknown ids go to the superclass, and its return value is passed back.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	private void setUpdateFlags() {
		for (ShipmentObject so : oneTrack.inParcels) {
			so.needUpdate = (so.getShipmentState() != ShipmentState.DeliveredState);
		}
		for (ShipmentObject so : oneTrack.outParcels) {
			so.needUpdate = (so.getShipmentState() != ShipmentState.DeliveredState);
		}
	}

	private void resetUpdateFlags() {
		// Clears every shipment's flag regardless of its state, unlike setUpdateFlags.
		for (ShipmentObject so : oneTrack.inParcels) {
			so.needUpdate = false;
		}
		for (ShipmentObject so : oneTrack.outParcels) {
			so.needUpdate = false;
		}
	}
}
