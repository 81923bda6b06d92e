/*
 * Carries a message's title, text, id, an int show value, the texts for a function button and a
 * dismiss button, and a URL. msgKey derives a key string from the id; everything else is plain get
 * and set access.
 */
package com.fendafen.onetrack.domains;

public class MessageObject {

	/**
	 * Every string field starts as an empty string rather than null, so getters return a non-null
	 * value unless a constructor or setter passes null in.
	 */
	private String title = "";
	private String text = "";
	private String mid = "";
	private int show = 0;
	private String functionButtonText = "";
	private String dismissButtonText = "";
	private String url = "";
	
	public MessageObject() {
		
	}
	
	/**
	 * Leaves functionButtonText and url at their empty defaults.
	 */
	public MessageObject(String title, String text, String mid, int show, String dismissButtonText) {
		this.title = title;
		this.text = text;
		this.mid = mid;
		this.show = show;
		this.dismissButtonText = dismissButtonText;
	}
	
	public MessageObject(String title, String text, String mid, int show, String functionButtonText, String dismissButtonText, String url) {
		this.title = title;
		this.text = text;
		this.mid = mid;
		this.show = show;
		this.functionButtonText = functionButtonText;
		this.dismissButtonText = dismissButtonText;
		this.url = url;
	}
	
	/**
	 * Prefixes the id with "msg", e.g. mid "42" gives "msg42".
	 */
	public String msgKey() {
		return "msg" + mid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public int getShow() {
		return show;
	}

	public void setShow(int show) {
		this.show = show;
	}
	
	public String getFunctionButtonText() {
		return functionButtonText;
	}

	public void setFunctionButtonText(String functionButtonText) {
		this.functionButtonText = functionButtonText;
	}

	public String getDismissButtonText() {
		return dismissButtonText;
	}

	public void setDismissButtonText(String dismissButtonText) {
		this.dismissButtonText = dismissButtonText;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
