/*
 * Renders each saved shipment in the shipment_row layout for the overview lists: a state icon, the
 * headline, the state text or a not-found message, and a progress indicator.
 */
package com.fendafen.onetrack.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendafen.onetrack.R;
import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.utils.ViewHelper;

import java.util.ArrayList;

/**
 * One row a shipment: state icon, headline, state text, and a progress indicator while the
 * shipment waits for its refresh (needUpdate).
 */
public class ShipmentsAdapter extends ArrayAdapter<ShipmentObject> {

	public ShipmentsAdapter(Context context, ArrayList<ShipmentObject> shipments) {
		super(context, R.layout.shipment_row, shipments);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every view below is set on each call. This includes the progress
		// indicator, whose visibility must be reset for shipments that no longer wait for a
		// refresh.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.shipment_row, parent, false);
		ShipmentObject so = getItem(position);
		((ImageView) row.findViewById(R.id.rowStateIcon))
				.setImageResource(ViewHelper.rowImageForShipmentState(so.getShipmentState()));
		((TextView) row.findViewById(R.id.rowHeadline)).setText(so.getHeadline());
		// A shipment with no state text shows the not-found message instead of an empty line.
		String state = so.getState() == null ? getContext().getString(R.string.shipmentNotFoundMsg) : so.getState();
		((TextView) row.findViewById(R.id.rowStateText)).setText(state);
		// GONE rather than INVISIBLE, so the indicator takes no space in the row when no refresh
		// is pending.
		row.findViewById(R.id.rowProgress).setVisibility(so.needUpdate ? View.VISIBLE : View.GONE);
		return row;
	}
}
