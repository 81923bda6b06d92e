/*
 * Kinds of web request; the details screen's refresh uses Search.
 */
package com.fendafen.onetrack.enums;

public enum WebTask {
	SingleSearch, Search, Location, CommissionSearch, ListOpenSearches, CancelSearch, UpdateNotification;
}
