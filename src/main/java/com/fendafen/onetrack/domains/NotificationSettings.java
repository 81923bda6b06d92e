/*
 * Stores one shipment's notification choices (four event flags, two minute thresholds and an
 * optional date) together with the email, language, search key, request id and psAPNKey they
 * belong to. isValid tells whether any trigger is set, reset clears the triggers for a new search
 * key, and update copies another instance's values into this one. serialize and deserialize turn
 * the stored fields into one delimited string and back in a fixed order of twelve fields, so a
 * change to one must be mirrored in the other.
 */
package com.fendafen.onetrack.domains;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.Date;

@SuppressLint("UseValueOf")
public class NotificationSettings {

	private String email = "";
	private boolean OnOutForDelivery = false;
	private boolean OnDeliveredOK = false;
	private boolean OnLastTransportStatusChange = false;
	private boolean OnFinalNotDeliveredOK = false;
	/**
	 * Both minute thresholds use -1 for off; isValid only counts values above zero, so 0 also acts
	 * as off.
	 */
	int OnNoTransportStatusChangeMinutes = -1;
	int OnNotDeliveredOKMinutes = -1;
	/**
	 * Null means no date trigger; serialize writes it as "null", otherwise as epoch milliseconds
	 * from getTime.
	 */
	private Date OnNotOutForDeliveryAt = null;
	private String lang = "";
	private String mainSearchKey = "";
    private String requestId = "";
    private String userRemark = "";
    private String dataSourceCode = "";
    private String psAPNKey = "";
    
	public NotificationSettings() {

	}

	public NotificationSettings(String lang, String defaultAddress) {
		this.lang = lang;
		this.email = defaultAddress;
	}

	public NotificationSettings(String lang, String defaultAddress, String sAPNKey) {
		this.lang = lang;
		this.email = defaultAddress;
		this.psAPNKey = sAPNKey;
	}


	/**
	 * True as soon as one trigger is set: any of the four flags, a non-null date, or a minute
	 * value above zero. A fresh instance, with flags false, date null and minutes -1, returns
	 * false.
	 */
	public boolean isValid() {
		return (OnDeliveredOK || OnFinalNotDeliveredOK || OnLastTransportStatusChange
				|| OnOutForDelivery || OnNotOutForDeliveryAt != null
				|| OnNoTransportStatusChangeMinutes > 0 || OnNotDeliveredOKMinutes > 0);
	}

	/**
	 * Clears every trigger and the request id and points the settings at refValue; email, lang,
	 * psAPNKey, userRemark and dataSourceCode keep their values.
	 */
	public void reset(String refValue) {
		this.OnOutForDelivery = false;
		this.OnDeliveredOK = false;
		this.OnLastTransportStatusChange = false;
		this.OnFinalNotDeliveredOK = false;
		this.OnNoTransportStatusChangeMinutes = -1;
		this.OnNotDeliveredOKMinutes = -1;
		this.OnNotOutForDeliveryAt = null;
		this.mainSearchKey = refValue;
		this.requestId = "";
	}

	public String getAPNKey() {
		return psAPNKey;
	}

	public void setAPNKey(String sAPNKey) {
		this.psAPNKey = sAPNKey;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isOnOutForDelivery() {
		return OnOutForDelivery;
	}

	public void setOnOutForDelivery(boolean onOutForDelivery) {
		OnOutForDelivery = onOutForDelivery;
	}

	public boolean isOnDeliveredOK() {
		return OnDeliveredOK;
	}

	public void setOnDeliveredOK(boolean onDeliveredOK) {
		OnDeliveredOK = onDeliveredOK;
	}

	public boolean isOnLastTransportStatusChange() {
		return OnLastTransportStatusChange;
	}

	public void setOnLastTransportStatusChange(boolean onLastTransportStatusChange) {
		OnLastTransportStatusChange = onLastTransportStatusChange;
	}

	public boolean isOnFinalNotDeliveredOK() {
		return OnFinalNotDeliveredOK;
	}

	public void setOnFinalNotDeliveredOK(boolean onFinalNotDeliveredOK) {
		OnFinalNotDeliveredOK = onFinalNotDeliveredOK;
	}

	public int getOnNoTransportStatusChangeMinutes() {
		return OnNoTransportStatusChangeMinutes;
	}

	public void setOnNoTransportStatusChangeMinutes(
			int onNoTransportStatusChangeMinutes) {
		OnNoTransportStatusChangeMinutes = onNoTransportStatusChangeMinutes;
	}

	public int getOnNotDeliveredOKMinutes() {
		return OnNotDeliveredOKMinutes;
	}

	public void setOnNotDeliveredOKMinutes(int onNotDeliveredOKMinutes) {
		OnNotDeliveredOKMinutes = onNotDeliveredOKMinutes;
	}

	public Date getOnNotOutForDeliveryAt() {
		return OnNotOutForDeliveryAt;
	}

	public void setOnNotOutForDeliveryAt(Date onNotOutForDeliveryAt) {
		OnNotOutForDeliveryAt = onNotOutForDeliveryAt;
	}

	public String getMainSearchKey() {
		return mainSearchKey;
	}

	public void setMainSearchKey(String mainSearchKey) {
		this.mainSearchKey = mainSearchKey;
	}

	public String getLang() {
		return lang;
	}

	public boolean hasEmail() {
		return (email != null) && (email.length() > 0);
	}

	public boolean hasAPNKey() {
		return (psAPNKey != null) && (psAPNKey.length() > 0);
	}

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

	public String getUserRemark() {
		return userRemark;
	}

	public void setUserRemark(String userRemark) {
		this.userRemark = userRemark;
	}

	public String getDataSourceCode() {
		return dataSourceCode;
	}

	public void setDataSourceCode(String dataSourceCode) {
		this.dataSourceCode = dataSourceCode;
	}

	/**
	 * Writes twelve fields, each followed by the same delimiter, in the order deserialize expects.
	 * userRemark and dataSourceCode are not included, so they do not survive a round trip.
	 */
	public String serialize() {
		StringBuilder sb = new StringBuilder();
		sb.append(email);
        sb.append("#\ufffd\ufffd");
		sb.append(new Boolean(OnOutForDelivery).toString());
        sb.append("#\ufffd\ufffd");
		sb.append(new Boolean(OnDeliveredOK).toString());
        sb.append("#\ufffd\ufffd");
		sb.append(new Boolean(OnLastTransportStatusChange).toString());
        sb.append("#\ufffd\ufffd");
		sb.append(new Boolean(OnFinalNotDeliveredOK).toString());
        sb.append("#\ufffd\ufffd");
		sb.append(new Integer(OnNoTransportStatusChangeMinutes).toString());
        sb.append("#\ufffd\ufffd");
		sb.append(new Integer(OnNotDeliveredOKMinutes).toString());
        sb.append("#\ufffd\ufffd");
		if(OnNotOutForDeliveryAt != null)
			sb.append(new Long(OnNotOutForDeliveryAt.getTime()).toString());
		else 
			sb.append("null");
        sb.append("#\ufffd\ufffd");
		sb.append(lang);
        sb.append("#\ufffd\ufffd");
		sb.append(mainSearchKey);
        sb.append("#\ufffd\ufffd");
        sb.append(requestId);
        sb.append("#\ufffd\ufffd");
		// psAPNKey must be non-null here, since isEmpty is called on it. An empty key is written
		// as "null" because String.split drops trailing empty parts, which would otherwise leave
		// fewer than twelve.
		if(!psAPNKey.isEmpty())
			sb.append(psAPNKey);
		else
			sb.append("null");
		sb.append("#\ufffd\ufffd");
        return sb.toString();
    }

	public void deserialize(String str) {
		// split drops the empty text after the final delimiter, so a string from serialize yields
		// exactly twelve parts.
		String[] sts = str.split("#\ufffd\ufffd");
		// Any other count is only logged and leaves this object unchanged.
		if (sts.length == 12) {
			this.email = sts[0];
			this.OnOutForDelivery = Boolean.parseBoolean(sts[1]);
			this.OnDeliveredOK = Boolean.parseBoolean(sts[2]);
			this.OnLastTransportStatusChange = Boolean.parseBoolean(sts[3]);
			this.OnFinalNotDeliveredOK = Boolean.parseBoolean(sts[4]);
			// Integer.parseInt here and Long.parseLong below throw NumberFormatException on
			// non-numeric text, after the earlier fields have already been overwritten.
			this.OnNoTransportStatusChangeMinutes = Integer
					.parseInt(sts[5]);
			this.OnNotDeliveredOKMinutes = Integer
					.parseInt(sts[6]);
			if (sts[7].equalsIgnoreCase("null"))
				this.OnNotOutForDeliveryAt = null;
			else
				this.OnNotOutForDeliveryAt = new Date(Long.parseLong(sts[7]));
			this.lang = sts[8];
			this.mainSearchKey = sts[9];
            this.requestId = sts[10];
			if (sts[11].equalsIgnoreCase("null")){
                this.psAPNKey = "";
            }
            else{
                this.psAPNKey = sts[11];
            }
		} else {
			Log.e("", "Count: " + sts.length);
		}
	}
	
	/**
	 * Copies every serialized field from ns, reading its psAPNKey field directly; userRemark and
	 * dataSourceCode are not copied. The Date object is shared, not cloned, so changing it through
	 * one instance changes it for both.
	 */
	public void update(NotificationSettings ns) {
		this.email = ns.getEmail();
		this.psAPNKey = ns.psAPNKey;
		this.OnOutForDelivery = ns.isOnOutForDelivery();
		this.OnDeliveredOK = ns.isOnDeliveredOK();
		this.OnLastTransportStatusChange = ns.isOnLastTransportStatusChange();
		this.OnFinalNotDeliveredOK = ns.isOnFinalNotDeliveredOK();
		this.OnNoTransportStatusChangeMinutes = ns.getOnNoTransportStatusChangeMinutes();
		this.OnNotDeliveredOKMinutes = ns.getOnNotDeliveredOKMinutes();
		this.OnNotOutForDeliveryAt = ns.getOnNotOutForDeliveryAt();
		this.lang = ns.getLang();
		this.mainSearchKey = ns.getMainSearchKey();
        this.requestId = ns.getRequestId();
	}
}
