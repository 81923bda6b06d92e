/*
 * Holds a usage count, its maximum and a string map, and turns the count and maximum into display
 * text such as "3 von 10" and a limit check.
 */
package com.fendafen.onetrack.domains;

import java.util.HashMap;
import java.util.Map;

public class AgentWebServiceResponse {
	
	private int openSearchCount = 0;
	private int openSearchCountMax = 10;
	
	Map<String, String> map = new HashMap<>();
	
	public AgentWebServiceResponse() {
		
	}
	
	public AgentWebServiceResponse(int openSearchCount, int openSearchCountMax, Map<String, String> map) {
		this.openSearchCount = openSearchCount;
		this.openSearchCountMax = openSearchCountMax;
		this.map = map;
	}
	
	public int getOpenSearchCount() {
		return openSearchCount;
	}

	public void setOpenSearchCount(int openSearchCount) {
		this.openSearchCount = openSearchCount;
	}

	public int getOpenSearchCountMax() {
		return openSearchCountMax;
	}

	public void setOpenSearchCountMax(int openSearchCountMax) {
		this.openSearchCountMax = openSearchCountMax;
	}

	public Map<String, String> getMap() {
		return map;
	}
	
	public String getTextOf() {
		return "" + openSearchCount + " von " + openSearchCountMax;
	}
	
	/**
	 * Wraps the getTextOf text in parentheses after a leading space, e.g. " (3 von 10)".
	 */
	public String getTextLeft() {
		return " (" + getTextOf() + ")";
	}
	
	/**
	 * Reached once the count equals or passes the maximum, so with the default maximum of 10 a
	 * count of 10 already returns true.
	 */
	public boolean isLimitReached() {
		return (openSearchCount >= openSearchCountMax);
	}
}
