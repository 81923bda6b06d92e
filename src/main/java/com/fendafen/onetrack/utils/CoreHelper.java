/*
 * Static helpers for device identification, MD5 hashing, building an action list from a service
 * response, and keeping a list of e-mail addresses in the default shared preferences. getUDID
 * concatenates build properties with telephony, secure-settings and Wi-Fi identifiers and hashes
 * the result with md5. Saved addresses live under the single key "defaultMails" as one
 * comma-joined string. saveEmail reads that string, appends to it and writes it back; getMails
 * reads it through getSavedMails and convertToArray.
 */
package com.fendafen.onetrack.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fendafen.onetrack.domains.AgentWebServiceResponse;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public class CoreHelper {
	
	public static String getUDID(Context ctx) {
		String str = Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE + Build.DISPLAY + Build.FINGERPRINT 
        + Build.HOST + Build.ID + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.TAGS 
        + Build.TYPE + Build.USER;
		
		 TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

		 String tmDevice = "", androidId = "", wifiAddress = "";
		 
	     // Concatenating with "" turns a null device id into the text "null", so the hash input
	     // gets a value here; the same happens for the Android id on the next line and the MAC
	     // address when it is appended below.
	     tmDevice = "" + tm.getDeviceId();
	     androidId = "" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID); 
	     WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
	     wifiAddress = wm.getConnectionInfo().getMacAddress();
	     
	     str += tmDevice + androidId + wifiAddress;
	    
	     // The same device yields the same hash as long as none of these concatenated values
	     // changes.
	     String res = md5(str);
	     return res;
	}
	
	public static String md5(String s)
	{

		String res = "";
	    try
	    {
	        MessageDigest algorithm = MessageDigest.getInstance("MD5");
	        algorithm.reset();
	        algorithm.update(s.getBytes());
	        byte[] messageDigest = algorithm.digest();
	            
	        StringBuffer hexString = new StringBuffer();
	        // Each byte is masked to 0..255 and written with Integer.toHexString, which gives a
	        // single digit for values below 16, e.g. 0x0A becomes "a".
	        for (int i=0;i<messageDigest.length;i++) {
	            hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
	        }
	        // The hex text is right-aligned in a 40-character field and the padding spaces become
	        // '0'. Since 16 digest bytes give at most 32 hex digits, the result is 40 characters
	        // long.
	        res = String.format("%40s", hexString.toString()).replace(' ', '0');
	    }
	    catch(NoSuchAlgorithmException e) {
	        // If MD5 is unavailable, the stack trace is printed and the empty string set above is
	        // returned.
	        e.printStackTrace();
	    }
	    return res;
	}
	
	
	/**
	 * Index 2 of actionItems is the entry that depends on the response. When the limit is reached
	 * it is dropped, so four items become items 0, 1 and 3. Otherwise it is kept with the
	 * response's remaining text appended.
	 */
	public static CharSequence[] getActions(CharSequence[] actionItems, AgentWebServiceResponse response) {
		CharSequence[] items = null;
		String textLeft = response.getTextLeft();
		if(response.isLimitReached()) {
			items = new CharSequence[actionItems.length - 1];
			int outIndex = 0;
			for(int ix = 0; ix < actionItems.length; ix++) {
				if(ix != 2) {
					items[outIndex] = actionItems[ix];
					outIndex++;
				}
			}
		} else {
			items = new CharSequence[actionItems.length];
			for(int ix = 0; ix < actionItems.length; ix++) {
				if(ix == 2) {
					items[ix] = actionItems[ix] + textLeft;
				} else {
					items[ix] = actionItems[ix];
				}
			}
		}
		
		return items;
	}
	
	public static void saveEmail(String mail, Context c) {
		ArrayList<String> mails = new ArrayList<String>();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		// Addresses are stored as one comma-joined string, so an address must not contain a comma.
		// A duplicate is not added again, but the list is still written back.
		if(settings.contains("defaultMails")) {
			mails = convertToArray(settings.getString("defaultMails", null));
		}	
		if(!mails.contains(mail))
			mails.add(mail);

		editor.putString("defaultMails", convertToString(mails));
		// commit writes synchronously before returning.
		editor.commit();		
	}
	
	private static ArrayList<String> getSavedMails(Context c) {
		
		ArrayList<String> mails = new ArrayList<String>();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		if(settings.contains("defaultMails")) {
			mails = convertToArray(settings.getString("defaultMails", null));
		}		

		return mails;		
	}
	
	private static String convertToString(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();
		String delim = "";
		for(String s : list) {
			sb.append(delim).append(s);
			delim = ",";
		}	
		return sb.toString();
	}

	private static ArrayList<String> convertToArray(String string) {
		// String.split drops trailing empty strings, e.g. "a,b," yields [a, b].
		ArrayList<String> list = new ArrayList<String>(Arrays.asList(string.split(",")));		
		return list;
	} 	
	
	/**
	 * Returns an empty array when nothing has been saved.
	 */
	public static String[] getMails(Context c) {		
		ArrayList<String> res = getSavedMails(c);		
		return res.toArray(new String[res.size()]);		
	}	
}
