/*
 * Dialog helpers for an activity. showWarning maps a WarningMessage to a localized text in a
 * non-cancelable alert. checkMessages drains the application-wide message list held by OneTrack
 * one dialog at a time. showMessage removes the message from the list before showing it, and both
 * of its buttons call checkMessages again. The next message therefore appears after the current
 * one is answered, until the list is empty.
 */
package com.fendafen.onetrack.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;

import com.fendafen.onetrack.OneTrack;
import com.fendafen.onetrack.R;
import com.fendafen.onetrack.domains.MessageObject;
import com.fendafen.onetrack.enums.WarningMessage;
import com.fendafen.onetrack.gui.WebActionsActivity;

import java.util.ArrayList;

public class MessageHelper {
	public static void showWarning(final WarningMessage flag, final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.warningTitle));
		String res = "";
		// A value not listed in this switch leaves the message text empty.
		switch (flag) {
			case PackageTooShort:
				res = activity.getString(R.string.packageTooShortText);
				break;
			case PackageExists:
				res = activity.getString(R.string.packageExistsText);
				break;
				
			case NoDataFound:
				res = activity.getString(R.string.shipmentNotFoundMsg);
				break;
			case NoConnection: 
				res = activity.getString(R.string.haveNoInternetMsg);
		}
	
		builder.setMessage(res)
		       .setCancelable(false)
		       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.dismiss();
		        	   // Only the no-connection warning also finishes the activity after the
		        	   // dialog closes.
		        	   if(flag == WarningMessage.NoConnection) {
		        		   activity.finish();
		        	   }
		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();	
	}
	
	public static void checkMessages(final Activity activity) {
		final OneTrack oneTrack = (OneTrack)activity.getApplication();
		ArrayList<MessageObject> lst = oneTrack.getMessages();
		// Only the first message is shown here; the rest follow through the button callbacks in
		// showMessage.
		if(lst.size() > 0) {
			MessageObject mo = lst.get(0);
			showMessage(mo, activity, oneTrack);
		} 
	}
	
	private static void showMessage(final MessageObject mo, final Activity activity, final OneTrack oneTrack) {
		// Removing the message before showing it keeps the later checkMessages call from showing
		// the same message again.
		oneTrack.removeMessage(mo);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(mo.getTitle());
		builder.setMessage(mo.getText())
		       .setCancelable(false)
		       .setPositiveButton(mo.getFunctionButtonText(), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // For a mailto: URL, only the To address is passed to a send chooser as
		        	   // EXTRA_EMAIL.
		        	   if(mo.getUrl().startsWith("mailto:")) {
		        		    MailTo mt = MailTo.parse(mo.getUrl());
		        		    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		        		    emailIntent.setType("text/html");
		        		    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
		        		    activity.startActivity(Intent.createChooser(emailIntent, "E-Mail absenden"));
		        	   } else {
			        	   // Any other URL opens WebActionsActivity, which receives it in the
			        	   // "url" extra.
			        	   Intent intent = new Intent(activity.getBaseContext(), WebActionsActivity.class);
			        	   intent.putExtra("url", mo.getUrl());
			        	   activity.startActivity(intent);
		        	   }  
		        	   checkMessages(activity);
		           }
		       }).setNegativeButton(mo.getDismissButtonText(), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                checkMessages(activity);
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
}
