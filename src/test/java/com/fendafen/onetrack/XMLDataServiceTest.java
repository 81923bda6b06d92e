/*
 * Sends requests through HTTPPostHandler and feeds the raw replies straight to the XMLDataService
 * parsers, with no screen involved: single search, commissioned and open searches, geocoding and
 * messages. The helpers pair each request with its parser. Commissioned searches stay open between
 * calls within a test, so their order there counts.
 */
package com.fendafen.onetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendafen.onetrack.domains.AgentWebServiceResponse;
import com.fendafen.onetrack.domains.MessageObject;
import com.fendafen.onetrack.domains.NotificationSettings;
import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.domains.ShipmentStateObject;
import com.fendafen.onetrack.enums.ShipmentState;
import com.fendafen.onetrack.network.HTTPPostHandler;
import com.fendafen.onetrack.services.XMLDataService;
import com.fendafen.onetrack.utils.NotificationHelper;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XMLDataServiceTest extends AppTest {

	private static ShipmentObject search(String ref) throws Exception {
		return XMLDataService.parseSingleSearchResult(HTTPPostHandler.getXmlForSingleSearch(ref), ref);
	}

	/**
	 * Gives location/state pairs in the order getStates returns them; the location text keeps its
	 * Ort: prefix.
	 */
	private static List<String> places(ShipmentObject so) {
		List<String> res = new ArrayList<>();
		for (ShipmentStateObject s : so.getStates())
			res.add(s.getLocation() + "/" + s.getState());
		return res;
	}

	/**
	 * Commissions a search for ref with a fresh settings object and returns the raw reply for
	 * getRequestId.
	 */
	private static String commission(String ref) throws Exception {
		NotificationSettings ns = new NotificationSettings("de", "max@example.com");
		ns.setMainSearchKey(ref);
		return HTTPPostHandler.requestCommissionSearch(NotificationHelper.commissionSearchPattern(ns));
	}

	/**
	 * Each status gets its state from its flags: final gives DeliveredState, shown on the map
	 * gives TransitState, and neither gives InitialState.
	 */
	@Test
	public void statesComeNewestFirstWithTheirStateFromTheFlags() throws Exception {
		// data order: Bonn, Koeln, Frankfurt; all shown on the map
		assertEquals(List.of("Ort: Frankfurt/TransitState", "Ort: Koeln/TransitState", "Ort: Bonn/TransitState"),
				places(search("SPX1234567")));
		// the newest status is final
		assertEquals(List.of("Ort: Leipzig/DeliveredState", "Ort: Hannover/TransitState", "Ort: Hamburg/TransitState"),
				places(search("NPK7654321")));
		// not shown on the map
		assertEquals(List.of("Ort: Dresden/InitialState", "Ort: Dresden/InitialState"), places(search("SPX0000042")));
	}

	@Test
	public void transportTimeFoundFlagAndConsigneePriority() throws Exception {
		ShipmentObject so = search("SPX1234567");
		assertTrue(so.isFound());
		assertEquals("1 T. 1:30 Std.", so.getTransportTime());
		assertEquals("Max Muster", so.getConsignee());
		// An unknown reference still parses, with isFound false.
		assertFalse(search("XYZ9999999").isFound());

		// the stub sends one consignee element only, so the others are added to its real answer
		String signed = HTTPPostHandler.getXmlForSingleSearch("NPK7654321");
		// The payload sits escaped inside the outer string element, so the added elements are
		// written with &lt; and &gt; to match.
		String extra = "&lt;HandedTo&gt;Nachbar&lt;/HandedTo&gt;&lt;ConsigneeAddress_Orig&gt;Adresse&lt;/ConsigneeAddress_Orig&gt;";
		String all = signed.replace("&lt;/Signer&gt;", "&lt;/Signer&gt;" + extra);
		assertEquals("Erika Beispiel", XMLDataService.parseSingleSearchResult(all, "NPK7654321").getConsignee());
		String unsigned = all.replace("&lt;Signer&gt;Erika Beispiel&lt;/Signer&gt;", "");
		// With the Signer removed, HandedTo is used, so Signer comes before HandedTo and HandedTo
		// before ConsigneeAddress_Orig.
		assertEquals("Nachbar", XMLDataService.parseSingleSearchResult(unsigned, "NPK7654321").getConsignee());
	}

	@Test
	public void openSearchesAreMappedByReferenceAndTheLimitGivesNoRequestId() throws Exception {
		AgentWebServiceResponse first = XMLDataService.getRequestId(commission("SPX1234567"), "SPX1234567");
		String second = XMLDataService.getRequestId(commission("EUX5550001"), "EUX5550001").getMap().get("EUX5550001");
		AgentWebServiceResponse open = XMLDataService.getOpenSearches(
				HTTPPostHandler.requestListOpenSearches(NotificationHelper.listOpenSearchesPattern()));
		assertEquals(Map.of("SPX1234567", first.getMap().get("SPX1234567"), "EUX5550001", second), open.getMap());
		// Two open, against a limit of ten.
		assertEquals("2 von 10", open.getTextOf());

		// Eight more commissions (i = 2 to 9) bring the open count to ten, so the next one gets no
		// RequestId and getRequestId gives null.
		for (int i = 2; i < 10; i++)
			commission("NPK1112223");
		assertNull(XMLDataService.getRequestId(commission("SPX0000042"), "SPX0000042"));
	}

	@Test
	public void geocodingGivesThePlaceOrZero() throws Exception {
		assertEquals(new LatLng(50.7374, 7.0982), XMLDataService.parseLocationXML(HTTPPostHandler.getXmlForGeocoding("Bonn")));
		// An unknown place gives 0,0 rather than null; equals compares both values exactly.
		assertEquals(new LatLng(0, 0), XMLDataService.parseLocationXML(HTTPPostHandler.getXmlForGeocoding("Nirgendwo")));
	}

	@Test
	public void messageWithoutFunctionButtonHasEmptyUrlAndText() throws Exception {
		// Removing the function button element leaves the second message with an empty url and
		// button text, while its dismiss text stays.
		editData("messages.xml", "<functionButton text=\"E-Mail schreiben\" url=\"mailto:service@example.com\"/>", "");
		ArrayList<MessageObject> msgs = XMLDataService.getMessages(HTTPPostHandler.getXmlForMessages());
		assertEquals(2, msgs.size());
		assertEquals("Mehr erfahren", msgs.get(0).getFunctionButtonText());
		assertEquals("", msgs.get(1).getUrl());
		assertEquals("", msgs.get(1).getFunctionButtonText());
		assertEquals("Später", msgs.get(1).getDismissButtonText());
	}
}
