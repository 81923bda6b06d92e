/*
 * Search screen where the user types or scans a shipment number and runs a single lookup. The scan
 * button starts a barcode scan through the ZXing IntentIntegrator, and onActivityResult copies the
 * scanned text into the search field. The search button validates the text with checkUserInput and
 * starts a SingleSearch web task through XMLStringTaskManager. onXMLStringTaskComplete parses the
 * reply into the application's found shipment and opens SearchResultActivity. Bottom-bar buttons
 * and the options menu lead to the overview, FAQ and info screens, and the keyboard is forced open
 * on resume and hidden on pause.
 */
package com.fendafen.onetrack.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.fendafen.onetrack.OneTrack;
import com.fendafen.onetrack.R;
import com.fendafen.onetrack.core.listeners.OnXMLStringTaskCompleteListener;
import com.fendafen.onetrack.core.managers.XMLStringTaskManager;
import com.fendafen.onetrack.core.tasks.XMLStringTask;
import com.fendafen.onetrack.enums.WarningMessage;
import com.fendafen.onetrack.enums.WebTask;
import com.fendafen.onetrack.services.XMLDataService;
import com.fendafen.onetrack.utils.MessageHelper;
import com.fendafen.onetrack.views.ClearableEditText;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class SearchActivity extends Activity implements OnXMLStringTaskCompleteListener {

	private Activity activity;
	private InputMethodManager imm;

	private OneTrack oneTrack;

	/**
	 * A new manager is created for each search, replacing the previous reference.
	 */
	private XMLStringTaskManager manager;

	private Button btnABSearch;
	private Button btnFAQ;
	private Button btnInfo;
	private Button btnOverview;
	private Button btnScan;
	private Button btnSearch;
	private Button btnNFC;
	private Button btnSend;
	private ClearableEditText searchField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(this.getString(R.string.searchTitle));
		setContentView(R.layout.search);
		activity = this;
		oneTrack = (OneTrack) activity.getApplication();

		btnScan = (Button) findViewById(R.id.btnScan);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnNFC = (Button) findViewById(R.id.btnNFC);
		btnSend = (Button) findViewById(R.id.btnSend);
		searchField = (ClearableEditText) findViewById(R.id.searchField);
		// imm is fetched in onCreate, which runs before onResume and onPause, both of which use
		// it.
		imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		// setListeners uses the views looked up just above, so it must run after those
		// findViewById calls.
		setListeners();
		MessageHelper.checkMessages(activity);

		btnFAQ = (Button) findViewById(R.id.btnFAQ);
		btnFAQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent _faqWeb = new Intent(getBaseContext(), WebActivity.class);
				_faqWeb.putExtra("info", false);
				startActivity(_faqWeb);
			}
		});

		btnInfo = (Button) findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent _infoWeb = new Intent(getBaseContext(), WebActivity.class);
				_infoWeb.putExtra("info", true);
				startActivity(_infoWeb);
			}
		});

		btnOverview = (Button) findViewById(R.id.btnOverview);
		btnOverview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent _overviewIntent = new Intent(getBaseContext(), MainActivity.class);
				startActivity(_overviewIntent);
			}
		});

		btnABSearch = (Button) findViewById(R.id.btnABSearch);
		btnABSearch.setBackgroundColor(getResources().getColor(R.color.lightGrayColor));
		// Already on the search screen, so this button does nothing
		btnABSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}

	private void setListeners() {
		btnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The integrator is built on this activity, so the scan result comes back through
				// this activity's onActivityResult.
				IntentIntegrator integrator = new IntentIntegrator(activity);
				integrator.initiateScan();
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// checkUserInput shows its own warning when it fails, so an invalid entry starts
				// no task and needs no further handling here.
				if (checkUserInput()) {
					imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
					// The callback reads the number again from searchField rather than from num
					// when it parses the reply.
					String num = searchField.getText();
					manager = new XMLStringTaskManager(activity);
					manager.setupTask(new XMLStringTask(activity, WebTask.SingleSearch, num));
				}
			}
		});

		btnNFC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the keyboard reappears each time; onPause hides
		// it so it does not stay up over the next activity.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult returns null for results that are not from a scan, and these are
		// ignored. A scan only fills the field; the user still presses search.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null) {
			searchField.setText(scanResult.getContents());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (Build.VERSION.SDK_INT > 8) {
			getMenuInflater().inflate(R.menu.main_menu2, menu);
		} else {
			getMenuInflater().inflate(R.menu.main_menu, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true so recognised items, including the search item that does nothing here,
		// report the event as consumed.
		boolean handled = true;
		int itemId = item.getItemId();

		if (itemId == R.id.mainItem) {
			startActivity(new Intent(this, MainActivity.class));
		} else if (itemId == R.id.searchItem) {
			// Already on the search screen
		} else if (itemId == R.id.faqItem) {
			Intent _faqWeb = new Intent(getBaseContext(), WebActivity.class);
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

	@Override
	public void onXMLStringTaskComplete(XMLStringTask task) {
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(SearchActivity.this, getString(R.string.task_cancelled), Toast.LENGTH_LONG).show();
			} else {
				try {
					String resultXMLString = task.get();
					// A null reply is treated like a failed connection and shows the same message
					// as an exception.
					if (resultXMLString != null) {
						// The parsed shipment becomes the application's found shipment, which
						// SaveSearchActivity and SaveNotificationActivity later read through
						// getFoundedShipment.
						oneTrack.setFoundedShipment(
								XMLDataService.parseSingleSearchResult(resultXMLString, searchField.getText().toString()));
						Intent _searchResultActivity = new Intent(getBaseContext(), SearchResultActivity.class);
						startActivity(_searchResultActivity);
					} else {
						Toast.makeText(SearchActivity.this, getString(R.string.connErrorMsg), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(SearchActivity.this, getString(R.string.connErrorMsg), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Returns true only for text of at least five characters that is not already stored. For
	 * example, "1234" has length 4 and gives the PackageTooShort warning. A longer number that
	 * packageExists already knows gives PackageExists. Length is checked first, so a short number
	 * that is also stored shows only the too-short warning.
	 */
	private boolean checkUserInput() {
		boolean valid = false;
		String searchText = searchField.getText().toString();
		if (searchText.length() < 5) {
			MessageHelper.showWarning(WarningMessage.PackageTooShort, activity);
		} else if (oneTrack.packageExists(searchText)) {
			MessageHelper.showWarning(WarningMessage.PackageExists, activity);
		} else {
			valid = true;
		}
		return valid;
	}
}
