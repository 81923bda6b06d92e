/*
 * Renders each state of a shipment's history in the state_row layout: an icon for the state, plus
 * the text, date and place exactly as the state object gives them.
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
import com.fendafen.onetrack.domains.ShipmentStateObject;
import com.fendafen.onetrack.utils.ViewHelper;

import java.util.ArrayList;

/**
 * One row a state of a shipment: icon, text, date and place.
 */
public class ShipmentStatesAdapter extends ArrayAdapter<ShipmentStateObject> {

	public ShipmentStatesAdapter(Context context, ArrayList<ShipmentStateObject> states) {
		super(context, R.layout.state_row, states);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused. All four views are set below on every call, so nothing from
		// the row's earlier item remains.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.state_row, parent, false);
		ShipmentStateObject sso = getItem(position);
		((ImageView) row.findViewById(R.id.stateIcon)).setImageResource(ViewHelper.rowImageForShipmentState(sso.getState()));
		((TextView) row.findViewById(R.id.stateText)).setText(sso.getStateText());
		((TextView) row.findViewById(R.id.stateDate)).setText(sso.getDate());
		((TextView) row.findViewById(R.id.statePlace)).setText(sso.getLocation());
		return row;
	}
}
