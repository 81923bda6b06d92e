/*
 * View utilities that map shipment states, action positions and map point places to drawable ids,
 * and load a drawable by name. They also build localized phase text and an HTML mail body for a
 * shipment, and show or hide a view group with an entry animation. phaseText and getMailBody read
 * strings through the static ctx field, so it must be set before either is called.
 */
package com.fendafen.onetrack.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.fendafen.onetrack.R;
import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.enums.PointPlace;
import com.fendafen.onetrack.enums.ShipmentState;

import java.lang.reflect.Field;

public class ViewHelper {
	
	/**
	 * Shared context for string lookups, used by phaseText and through it by getMailBody.
	 */
	public static Context ctx;
	
	public static void setImage(ImageView imgView, String imgName) {
		 try {
		       // The drawable is found by reflection on the generated R.drawable class, so imgName
		       // must equal a resource name exactly. Any failure, such as an unknown name, is
		       // swallowed and the view keeps its current image.
		       Field field = R.drawable.class.getField(imgName);
		       int id = field.getInt(null);
		       imgView.setImageResource(id);
		 } catch (Exception e) {

		}	
	} 
	
	public static int rowImageForShipmentState(ShipmentState state) {
		int imageRes = 0;
		switch (state) {
			case InitialState:
				imageRes = R.drawable.isl;
				break;
			case TransitState:
				imageRes = R.drawable.tsl;
				break;
			case DeliveredState:
				imageRes = R.drawable.dsl;
				break;
			case CancelledState:
				imageRes = R.drawable.csl;
				break;

			case NotDeliveredState:
				imageRes = R.drawable.ndsl;
				break;					
			case TransshipmentState:
				imageRes = R.drawable.tssl;
				break;
			case NotFoundState:
				imageRes = R.drawable.nfsl;
				break;
			// States not listed above fall back to the plain white background.
			default:
				imageRes = R.drawable.whiteback;
			}
		
		return imageRes;
	}
	
	/**
	 * Phase 0 maps to the final text, 1 to the transit text, and any other number to the blank
	 * text.
	 */
	public static String phaseText(int phase) {
		String text = "";
		switch (phase) {
		case 0:
			text = ctx.getString(R.string.shipmentPhaseFinalMsg);
			break;
		case 1:
			text = ctx.getString(R.string.shipmentPhaseTransitMsg);
			break;		
		default:
			text = ctx.getString(R.string.blankText);
			break;
		}
		return text;
	}
	
	/**
	 * Position 0 gets the details icon and 1 the save icon; every other position, not only 2, gets
	 * the push icon.
	 */
	public static int rowImageForAction(int position) {
		int imageRes = 0;
		switch (position) {
			case 0:
				imageRes = R.drawable.details;
				break;
			case 1:
				imageRes = R.drawable.save;
				break;
			default:
				imageRes = R.drawable.push;
			}
		return imageRes;		
	}
	
	/**
	 * Start gets the red flag, End the green one, and every other place the blue one.
	 */
	public static int imageForAnnotation(PointPlace pointPlace) {
		int imageRes = 0;
		switch(pointPlace) {
			case Start:
				imageRes = R.drawable.flag_red;
				break;
			case End:
				imageRes = R.drawable.flag_green;
				break;
			default:
				imageRes = R.drawable.flag_blue;
		}
		return imageRes;		
	}
	
	public static void displayView(ViewGroup view) {
		view.setVisibility(View.VISIBLE);
		AnimationSet set = new AnimationSet(true);

        // The children fade in over 50 ms while sliding down over 500 ms from one of their own
        // heights above (-1.0 relative to self) to their resting place.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(500);
        set.addAnimation(animation);

        // A delay of 1.0 staggers the children: each starts one full animation length after the
        // previous one, 500 ms here since the set takes its longest child. The layout animation
        // runs on the view's next layout pass.
        LayoutAnimationController controller = new LayoutAnimationController(set, 1.0f);
        view.setLayoutAnimation(controller);		
	}
	
	public static void hideView(ViewGroup view) {
		view.setVisibility(View.GONE);
	}
	
	public static String getMailBody(ShipmentObject so) {
		String res = "";
		
		// Shipment values are inserted into the HTML as given, and the tracking link gets the
		// reference value appended as its query parameter.
		res = "<b style='font-size:12px;color:blue'>"  + so.getDisplayName() + "</b><br/>" +
					"<p style='font-size:11px'>Trackingnummer: " + so.getRefValue() + "<br/>" +
					"Produkt / Service: " + so.getPackageType() + "<br/>" +
					"Bei: " + so.getAgentName() + "<br/>"  +
					"Phase: " + phaseText(so.getPhase()) + "<br/>" + 
					"Status: " + so.getState() + "<br/>" +
					"Empf&auml;nger: " + so.getConsignee() + "</b><br/>" +
					"Status von: " + so.getShipmentDate() + "<br/>" +
					"Zustelldauer: " + so.getTransportTime() + "<br/><br/>" + 
					"<br/><a href=\"" + "http://www.tracking.example/track.php?reference=" +  so.getRefValue() + 
					"\">Sendung &uuml;ber den Sample Tracking Webservice zu verfolgen.</a><br/>" +
					"<br/><b>Ein Service der Sample Logistics AG.</b>";
		

		
		return res;
		
	}
}
