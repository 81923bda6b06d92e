/*
 * Builds the XML request bodies for a remote notification service as plain strings: listing open
 * searches, cancelling one by request id, and commissioning a new search from
 * NotificationSettings. Every body starts with the commissioner block from xmlComissionerString,
 * which embeds the static udid field, so udid must be assigned before any body is built. The
 * commission body assembles its Rules element from flagsXML, intervalsXML and timeStampXML. Each
 * of these returns an empty string when its settings are unset. Values are concatenated without
 * XML escaping; only the user remark is wrapped in CDATA.
 */
package com.fendafen.onetrack.utils;

import com.fendafen.onetrack.domains.NotificationSettings;

public class NotificationHelper {
	/**
	 * Device id written into the Id element of every request; empty until assigned elsewhere.
	 */
	public static String udid = "";
	
	public static String listOpenSearchesPattern() {
		String commissionerString = xmlComissionerString(); 
		String res = "<RequestData>" + commissionerString + "</RequestData>";
		return res;
	}
	
	/**
	 * rid is inserted into RequestId exactly as given.
	 */
	public static String cancelSearchPattern(String rid) {
		String commissionerString = xmlComissionerString(); 
		String res = "<RequestData>" + commissionerString + "<RequestId>" + rid +
				"</RequestId></RequestData>";

		return res;
	}	
	
	public static String commissionSearchPattern(NotificationSettings s) {
		String commissionerString = xmlComissionerString(); 
		// Both MainSearchKey and SubSearchKey carry getMainSearchKey(), the recipient's APNsType
		// is fixed to production, and CommissionerRequestId is always sent empty.
		String res = "<RequestData>" + commissionerString + 
				"<Search><DataSourceCode>" + s.getDataSourceCode() + 
				"</DataSourceCode><MainSearchKey ResultType=\"Shipment\" Type=\"ShipmentRefShipper\" Value=\"" + s.getMainSearchKey() + 
				          "\"/><SubSearchKey ResultType=\"Package\" Type=\"PackageRefCarrier\" Value=\"" + s.getMainSearchKey() + "\"/></Search>" +
				"<Settings><CommissionerRequestId></CommissionerRequestId><Language>" + s.getLang() + "</Language><UserRemark><![CDATA[" + s.getUserRemark() + "]]></UserRemark>" +
				"<Export><Recipient><Email>" + s.getEmail() + "</Email><APNsToken>" + s.getAPNKey() + "</APNsToken><APNsType>production</APNsType></Recipient>" +
				"<Rules>" + flagsXML(s) + intervalsXML(s) + timeStampXML(s) + "</Rules></Export></Settings></RequestData>";
		return res;
	}
	
	private static String xmlComissionerString() {
		String str = "<Commissioner><Type>Android</Type><Id>"+ udid +"</Id><Qualifier>EURO-LOG One Track</Qualifier></Commissioner>";
		return str;
	}
	
	private static String flagsXML(NotificationSettings s)  {
		String res = "";
        // Each of the 15 non-empty combinations of the four switches has its own branch.
        // Attributes always appear in the order OnDeliveredOK, OnOutForDelivery,
        // OnLastTransportStatusChange, OnFinalNotDeliveredOK. For example, delivered and
        // final-not-delivered set with the other two clear gives <Flags OnDeliveredOK="1"
        // OnFinalNotDeliveredOK="1"/>. With all four clear, no branch matches and no Flags element
        // is written.
        if(!s.isOnDeliveredOK() && !s.isOnOutForDelivery() && !s.isOnLastTransportStatusChange() && s.isOnFinalNotDeliveredOK())
            res  = "<Flags OnFinalNotDeliveredOK=\"1\"/>";

        else if(!s.isOnDeliveredOK() && !s.isOnOutForDelivery() && s.isOnLastTransportStatusChange() && !s.isOnFinalNotDeliveredOK())
            res  = "<Flags OnLastTransportStatusChange=\"1\"/>";

        else if(!s.isOnDeliveredOK() && !s.isOnOutForDelivery() && s.isOnLastTransportStatusChange() && s.isOnFinalNotDeliveredOK())
            res  = "<Flags OnLastTransportStatusChange=\"1\" OnFinalNotDeliveredOK=\"1\"/>";

        else if(!s.isOnDeliveredOK() && s.isOnOutForDelivery() && !s.isOnLastTransportStatusChange() && !s.isOnFinalNotDeliveredOK() )
            res  = "<Flags OnOutForDelivery=\"1\"/>";

        else if(!s.isOnDeliveredOK() && s.isOnOutForDelivery() && !s.isOnLastTransportStatusChange() && s.isOnFinalNotDeliveredOK())
            res  = "<Flags OnOutForDelivery=\"1\" OnFinalNotDeliveredOK=\"1\"/>";

        else if(!s.isOnDeliveredOK() && s.isOnOutForDelivery() && s.isOnLastTransportStatusChange() && !s.isOnFinalNotDeliveredOK())
            res  = "<Flags OnOutForDelivery=\"1\" OnLastTransportStatusChange=\"1\"/>";

        else if(!s.isOnDeliveredOK() && s.isOnOutForDelivery() && s.isOnLastTransportStatusChange() && s.isOnFinalNotDeliveredOK())
            res  = "<Flags OnOutForDelivery=\"1\" OnLastTransportStatusChange=\"1\" OnFinalNotDeliveredOK=\"1\"/>";

        else if(s.isOnDeliveredOK() && !s.isOnOutForDelivery() && !s.isOnLastTransportStatusChange() && !s.isOnFinalNotDeliveredOK())
            res  = "<Flags OnDeliveredOK=\"1\"/>";

        else if(s.isOnDeliveredOK() && !s.isOnOutForDelivery() && !s.isOnLastTransportStatusChange()&& s.isOnFinalNotDeliveredOK())
            res  = "<Flags OnDeliveredOK=\"1\" OnFinalNotDeliveredOK=\"1\"/>";

        else if(s.isOnDeliveredOK() && !s.isOnOutForDelivery() && s.isOnLastTransportStatusChange() && !s.isOnFinalNotDeliveredOK())
            res  = "<Flags OnDeliveredOK=\"1\" OnLastTransportStatusChange=\"1\"/>";

        else if(s.isOnDeliveredOK() && !s.isOnOutForDelivery() && s.isOnLastTransportStatusChange() && s.isOnFinalNotDeliveredOK())
            res  = "<Flags OnDeliveredOK=\"1\" OnLastTransportStatusChange=\"1\" OnFinalNotDeliveredOK=\"1\"/>"; 

        else if(s.isOnDeliveredOK() && s.isOnOutForDelivery() && !s.isOnLastTransportStatusChange() && !s.isOnFinalNotDeliveredOK())
            res  = "<Flags OnDeliveredOK=\"1\" OnOutForDelivery=\"1\"/>";

        else if(s.isOnDeliveredOK() && s.isOnOutForDelivery() && !s.isOnLastTransportStatusChange() && s.isOnFinalNotDeliveredOK() )
            res  = "<Flags OnDeliveredOK=\"1\" OnOutForDelivery=\"1\" OnFinalNotDeliveredOK=\"1\"/>";

        else if(s.isOnDeliveredOK() && s.isOnOutForDelivery() && s.isOnLastTransportStatusChange() && !s.isOnFinalNotDeliveredOK() )
            res  = "<Flags OnDeliveredOK=\"1\" OnOutForDelivery=\"1\" OnLastTransportStatusChange=\"1\"/>";

        else if(s.isOnDeliveredOK() && s.isOnOutForDelivery() && s.isOnLastTransportStatusChange() && s.isOnFinalNotDeliveredOK() )
            res  = "<Flags OnDeliveredOK=\"1\" OnOutForDelivery=\"1\" OnLastTransportStatusChange=\"1\" OnFinalNotDeliveredOK=\"1\"/>";
		
		return res;
	}

	private static String intervalsXML(NotificationSettings s) {
		int OnNoTransportStatusChangeMinutes = s.getOnNoTransportStatusChangeMinutes();
		int OnNotDeliveredOKMinutes = s.getOnNotDeliveredOKMinutes();
		StringBuilder sb = new StringBuilder();
		String intervalsText = "";
		// -1 means unset and any value from 0 up counts as set. For example, 30 and -1 give
		// <Intervals OnNoTransportStatusChangeMinutes="30"/>, and 30 and 60 give both attributes.
		// A value below -1 in either field matches no branch, so no Intervals element is written
		// at all.
		if(OnNoTransportStatusChangeMinutes > -1 && OnNotDeliveredOKMinutes > -1) {
			sb.append("<Intervals OnNoTransportStatusChangeMinutes=\"")
			  .append(OnNoTransportStatusChangeMinutes)
			  .append("\" OnNotDeliveredOKMinutes=\"")
			  .append(OnNotDeliveredOKMinutes)
			  .append("\"/>");			
			intervalsText = sb.toString();			
		} else if(OnNoTransportStatusChangeMinutes > -1 &&  OnNotDeliveredOKMinutes ==-1) {
			sb.append("<Intervals OnNoTransportStatusChangeMinutes=\"")
			  .append(OnNoTransportStatusChangeMinutes)
			  .append("\"/>");		
			intervalsText = sb.toString();
		} else if(OnNoTransportStatusChangeMinutes ==-1 &&  OnNotDeliveredOKMinutes > -1) {
			sb.append("<Intervals OnNotDeliveredOKMinutes=\"")
			   .append(OnNotDeliveredOKMinutes)
			   .append("\"/>");
			intervalsText =  sb.toString();
		} else {
			intervalsText = "";
		}
		return intervalsText;
	}
	
	private static String timeStampXML(NotificationSettings s) {
		String res = ""; 
        // Only the presence of getOnNotOutForDeliveryAt() is checked; the attribute holds the
        // current time from DateHelper.dateNowForNotifications, not the stored value.
        if(s.getOnNotOutForDeliveryAt() != null) {
        	res = "<TimeStamps OnNotOutForDeliveryAt=\"" + DateHelper.dateNowForNotifications() + "\"/>";
        }
		return res;
	}	
}
