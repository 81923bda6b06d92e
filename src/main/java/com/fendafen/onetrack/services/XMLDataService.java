/*
 * Turns XML responses from the tracking web service into app objects: one shipment's search
 * result, the agent's open-request counts and request IDs, a list of messages, and a
 * latitude/longitude pair. Each method builds its own TBXML parser, walks child elements by name
 * from the root, and returns null when the parser throws TBXMLException. Agent responses arrive as
 * escaped XML inside an outer wrapper, so parseSingleSearchResult, getOpenSearches and
 * getRequestId first pass them through prepareXML. Status entries are turned into a small
 * brace-and-quote text by buildOwnJson or taken as such from the Location element, split back
 * apart by getShipmentState, then sorted newest first.
 */
package com.fendafen.onetrack.services;

import com.fendafen.onetrack.domains.AgentWebServiceResponse;
import com.fendafen.onetrack.domains.MessageObject;
import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.domains.ShipmentStateObject;
import com.fendafen.onetrack.enums.ShipmentState;
import com.fendafen.onetrack.utils.DateHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import tbxml.TBXML;
import tbxml.TBXML.TBXMLElement;
import tbxml.TBXML.TBXMLException;

/**
 * Holds no fields and every method is static, so calls need no setup and no particular order.
 */
public class XMLDataService
{
    /**
     * Parse the webservice response string.
     *
     * @param xmlString response string
     * @param refValue reference value of the shipment
     * @return shipment object structure
     */
    public static ShipmentObject parseSingleSearchResult(String xmlString, String refValue)
    {
        // The reference value is set before parsing, so a document with none of the expected
        // elements still yields an object that carries it; null comes back only when the parser
        // throws.
        ShipmentObject res = new ShipmentObject();
        res.setRefValue(refValue);

        try
        {
            xmlString = prepareXML(xmlString);
            TBXML parser = new TBXML(xmlString);

            TBXMLElement root = parser.rootXMLElement();
            if (root != null)
            {
                TBXMLElement obj = parser.childElement("SearchResultList", root);
                if (obj != null)
                {
                    TBXMLElement searchResult = parser.childElement("SearchResult", obj);
                    if (searchResult != null)
                    {
                        TBXMLElement search = parser.childElement("Search", searchResult);
                        if (search != null)
                        {
                            TBXMLElement xagent = parser.childElement("Agent", search);
                            if (xagent != null)
                            {
                                res.setAgent(parser.textForElement(xagent));
                            }

                            TBXMLElement xagentname = parser.childElement("AgentName", search);
                            if (xagentname != null)
                            {
                                res.setAgentName(parser.textForElement(xagentname));
                            }

                            TBXMLElement xResultCode = parser.childElement("ResultCode", search);
                            if (xResultCode != null)
                            {
                                // Found is true only when the ResultCode text is "0", compared
                                // without case; when the element is absent the flag is left as
                                // ShipmentObject sets it.
                                res.setFound(parser.textForElement(xResultCode).equalsIgnoreCase("0"));
                            }
                        }

                        TBXMLElement result = parser.childElement("Result", searchResult);
                        if (result != null)
                        {
                            TBXMLElement shipment = parser.childElement("Shipment", result);
                            if (shipment != null)
                            {
                                TBXMLElement xpackageType = parser.childElement("Type", shipment);

                                TBXMLElement xisfinal = parser.childElement("IsFinal", shipment);
                                if (xisfinal != null)
                                {
                                    // Only the text "1" marks the shipment final; this writes the
                                    // public field directly rather than through a setter.
                                    res.isFinal = parser.textForElement(xisfinal).equalsIgnoreCase("1");
                                }

                                if (xpackageType != null)
                                    res.setPackageType(parser.textForElement(xpackageType));

                                TBXMLElement xsigner = parser.childElement("Signer", shipment);
                                TBXMLElement xhandedto = parser.childElement("HandedTo", shipment);
                                TBXMLElement xconsignee = parser.childElement("ConsigneeAddress_Orig", shipment);

                                String signer = xsigner != null ? parser.textForElement(xsigner) : null;
                                String handedTo = xhandedto != null ? parser.textForElement(xhandedto) : null;
                                String consignee = xconsignee != null ? parser.textForElement(xconsignee) : null;

                                // Missing elements become null here so getConsignee can choose the
                                // first one that is present.
                                res.setConsignee(getConsignee(signer, handedTo, consignee));

                                TBXMLElement packageList = parser.childElement("PackageList", shipment);
                                if (packageList != null)
                                {
                                    //read the package
                                    TBXMLElement xpackage = parser.childElement("Package", packageList);
                                    // Only the first Package under PackageList is read; any
                                    // further Package siblings are ignored.
                                    if (xpackage != null)
                                    {
                                        TBXMLElement xtime = parser.childElement("TransportTimeCustomer", xpackage);
                                        if (xtime != null)
                                        {
                                            // The text must be a whole number of minutes;
                                            // otherwise Integer.parseInt throws
                                            // NumberFormatException, which reaches the caller
                                            // because only TBXMLException is caught below.
                                            res.setTransportTime(getTransportTime(Integer.parseInt(parser.textForElement(xtime))));
                                        }

                                        //create list with data
                                        TBXMLElement statuslist = parser.childElement("StatusList", xpackage);
                                        if (statuslist != null)
                                        {
                                            //retrieve the first entry
                                            TBXMLElement status = parser.childElement("Status", statuslist);
                                            ArrayList<ShipmentStateObject> list = new ArrayList<>();

                                            // Visits every Status sibling in document order;
                                            // entries that cannot be turned into a state object
                                            // are dropped rather than ending the loop.
                                            while (status != null)
                                            {
                                                boolean mapFlag = false;
                                                TBXMLElement xmap = parser.childElement("DisplayOnMap", status);
                                                if (xmap != null)
                                                {
                                                    String map = parser.textForElement(xmap);
                                                    mapFlag = map.equalsIgnoreCase("1");
                                                }

                                                boolean isFinal = false;
                                                TBXMLElement xfinal = parser.childElement("IsFinal", status);
                                                if (xfinal != null)
                                                {
                                                    String sfinal = parser.textForElement(xfinal);
                                                    isFinal = sfinal.equalsIgnoreCase("1");
                                                }

                                                //fallback fields used to build an own json
                                                String place = "";
                                                TBXMLElement xLocation_Orig = parser.childElement("Location_Orig", status);
                                                if (xLocation_Orig != null)
                                                    place = parser.textForElement(xLocation_Orig);

                                                String rdate = "";
                                                TBXMLElement xRealizationDate = parser.childElement("RealizationDate", status);
                                                if (xRealizationDate != null)
                                                    rdate = parser.textForElement(xRealizationDate);

                                                String sorig = "";
                                                TBXMLElement xStatus_Orig = parser.childElement("Status_Orig", status);
                                                if (xStatus_Orig != null)
                                                    sorig = parser.textForElement(xStatus_Orig);

                                                //location already given as json
                                                TBXMLElement xlocation = parser.childElement("Location", status);

                                                // This fresh object is always replaced in one of the
                                                // two branches below, so its own values are never
                                                // used.
                                                ShipmentStateObject sso = new ShipmentStateObject();
                                                if (xlocation != null)
                                                {
                                                    sso = getShipmentState(parser.textForElement(xlocation));
                                                }
                                                else
                                                {
                                                    String scm = buildOwnJson(place, rdate, sorig);
                                                    sso = getShipmentState(scm);
                                                }

                                                // getShipmentState returns null when the Location
                                                // text does not split into exactly three parts, so
                                                // the state is built again from the fallback fields;
                                                // if that also fails, the status is skipped.
                                                if (sso == null)
                                                {
                                                    String scm = buildOwnJson(place, rdate, sorig);
                                                    sso = getShipmentState(scm);
                                                }

                                                if (sso != null)
                                                {
                                                    sso.setDisplayOnMap(mapFlag);

                                                    //set the state
                                                    sso.setState(getStateForPackage(mapFlag, isFinal));
                                                    list.add(sso);
                                                }

                                                //get the next sibling
                                                status = parser.nextSibling("Status", status);
                                            }

                                            // Uses the Date parsed in getShipmentState, so each
                                            // kept entry must have a comparable original date for
                                            // the sort to succeed.
                                            Collections.sort(list, new Comparator<ShipmentStateObject>()
                                            {
                                                @Override
                                                public int compare(ShipmentStateObject lhs, ShipmentStateObject rhs)
                                                {
                                                    // Negating compareTo sorts in descending order, so
                                                    // the newest status comes first in the list.
                                                    return -lhs.getOriginalDate().compareTo(rhs.getOriginalDate());
                                                }
                                            });

                                            res.setStates(list);
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
        catch (TBXMLException e)
        {
            // Any partly filled object is discarded, so callers see either a result or null.
            res = null;
        }

        return res;
    }

    /**
     * Retrieve the state for the whole package.
     *
     * @param mapFlag map flag
     * @param isFinal is final flag
     * @return enum ShipmentState
     */
    private static ShipmentState getStateForPackage(boolean mapFlag, boolean isFinal)
    {
        // IsFinal wins over the map flag: final gives DeliveredState, otherwise a status not shown
        // on the map gives InitialState and one shown gives TransitState.
        return isFinal ? ShipmentState.DeliveredState : !mapFlag ? ShipmentState.InitialState : ShipmentState.TransitState;
    }

    /**
     * Create the string for the transport time.
     *
     * @param time minutes format
     * @return formated string
     */
    private static String getTransportTime(int time)
    {
        // Splits minutes into days, hours and minutes with no padding; for 3000 minutes, 3000/1440
        // = 2 days, 3000%1440 = 120 gives 2 hours, and 3000%60 = 0, so the result is "2 T. 2:0
        // Std.".
        return (time / 1440) + " T. " + (time % 1440 / 60) + ":" + ((time % 60)) + " Std.";
    }

    /**
     * Return the desired consignee string.
     *
     * @param signer person who signed for the shipment
     * @param handedTo shipment has been handed to this person
     * @param recipient recipient of the shipment
     * @return consignee string
     */
    private static String getConsignee(String signer, String handedTo, String recipient)
    {
        // Priority is signer, then handedTo, then recipient; if all three are null the result is
        // an empty string, never null.
        if (signer == null)
        {
            if (handedTo != null)
                signer = handedTo;
            else
            if (recipient != null)
                signer = recipient;
            else
                signer = "";
        }

        return signer;
    }

    /**
     * Prepare the xml string its the correct format.
     *
     * @param xml string from the server
     * @return formated string
     */
    private static String prepareXML(String xml)
    {
        // The input must contain the escaped AgentWebService opening tag, since indexOf returns -1
        // when it is absent and substring(-1) throws StringIndexOutOfBoundsException; everything
        // before that tag, including the wrapper's opening element, is dropped.
        int pos = xml.indexOf("&lt;AgentWebService&gt;", 0);
        // Order matters here. "&amp;amp;" must be replaced before "&amp;", or a double-escaped
        // ampersand would end up as "&amp;" instead of "&". Any ";amp;" left over is then dropped,
        // and the wrapper's closing "</string>" is removed so the unescaped document ends at its
        // own root.
        return xml.substring(pos).replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;amp;", "&").replaceAll("&amp;", "&").replaceAll(";amp;", "").replace("</string>", "");
    }

    /**
     * Get the {@link com.fendafen.onetrack.domains.ShipmentStateObject} for the json string.
     *
     * @param json string
     * @return null or the {@link com.fendafen.onetrack.domains.ShipmentStateObject} object
     */
    private static ShipmentStateObject getShipmentState(String json)
    {
        // For {Location:"Hub",DateTime:"d",Description:"Out"} the braces are removed and splitting
        // on the quote-comma pair gives Location:"Hub, DateTime:"d and Description:"Out".
        String[] tmp = json.replace("{", "").replace("}", "").split("\",");
        ShipmentStateObject object;
        // Exactly three parts are required, so a place, date or description that itself contains a
        // quote followed by a comma yields a different count and the method returns null.
        if (tmp.length == 3)
        {
            String loc = tmp[0].replace("Location:\"", "");
            loc = loc.substring(0, loc.length());

            String dat = tmp[1].replace("DateTime:\"", "");
            dat = dat.substring(0, dat.length());

            String desc = tmp[2].replace("Description:\"", "");
            // The split already removed the closing quotes of the location and date, but the
            // description keeps its final quote, so one character is cut from its end; in the
            // example "Out"" becomes "Out".
            desc = desc.substring(0, desc.length() - 1);

            // The date is kept twice: as formatted display text with a "Datum: " prefix, and as a
            // Date for sorting in the caller.
            String s = DateHelper.transformStringDate(dat);

            // Every object starts as TransshipmentState; parseSingleSearchResult then replaces the
            // state from its own flags.
            object = new ShipmentStateObject(ShipmentState.TransshipmentState, "Datum: " + s, "Ort: " + loc, desc);

            object.setOriginalDate(DateHelper.stringToDate(dat));
        }
        else
            object = null;

        return object;
    }

    /**
     * Build own json with the given parameters.
     *
     * @param place place of the state
     * @param date date of the state
     * @param desc description of the state
     * @return built json string
     */
    private static String buildOwnJson(String place, String date, String desc)
    {
        StringBuilder sb = new StringBuilder();
        // Produces the exact Location, DateTime and Description layout that getShipmentState
        // strips and splits, so the two methods must change together.
        sb.append("{Location:\"").append(place).append("\",DateTime:\"").append(date).append("\",Description:\"")
                .append(desc).append("\"}");

        return sb.toString();
    }

    /**
     * Parses the XML string and returns a LatLng object.
     *
     * @return the parsed LatLng object
     */
    @SuppressWarnings("ConstantConditions")
	public static LatLng parseLocationXML(String xmlForGeocoding)
    {
        LatLng res;

        try
        {
            // Starting at (0, 0) means a document that parses but lacks result, geometry or
            // location returns that point rather than null.
            res = new LatLng(0d, 0d);

            TBXML parser = new TBXML(xmlForGeocoding);

            TBXMLElement root = parser.rootXMLElement();
            if (root != null)
            {
                // The path read is root, then result, then geometry, then location, then its lat
                // and lng children; only the first result element is used.
                TBXMLElement xResult = parser.childElement("result", root);
                if (xResult != null)
                {
                    TBXMLElement xGeometry = parser.childElement("geometry", xResult);
                    if (xGeometry != null)
                    {
                        TBXMLElement xLocation = parser.childElement("location", xGeometry);
                        if (xLocation != null)
                        {
                            TBXMLElement xlat = parser.childElement("lat", xLocation);
                            // Unlike the elements above, lat and lng are not checked before use,
                            // and their text must parse as a double.
                            String crdsLat = parser.textForElement(xlat);
                            double lat = Double.parseDouble(crdsLat);

                            TBXMLElement xlng = parser.childElement("lng", xLocation);
                            String crdsLng = parser.textForElement(xlng);
                            double lng = Double.parseDouble(crdsLng);

                            res = new LatLng(lat, lng);
                        }
                    }
                }
            }
        }
        catch (TBXMLException e)
        {
            // Only a parser failure gives null; the caller cannot otherwise tell a missing
            // location from a real (0, 0).
            res = null;
        }

        return res;
    }

    /**
     * Reads every message child of the root from raw XML, without prepareXML, into a list; the
     * list is empty when the root has no message elements and null when the parser throws.
     */
    public static ArrayList<MessageObject> getMessages(String xml)
    {
        ArrayList<MessageObject> res = new ArrayList<>();
        try
        {
            TBXML parser = new TBXML(xml);

            TBXMLElement root = parser.rootXMLElement();
            if (root != null)
            {
                TBXMLElement xMessage = parser.childElement("message", root);
                while (xMessage != null)
                {
                    String fbText = "";
                    String fbUrl = "";

                    String mid = parser.valueOfAttributeForElement("id", xMessage);
                    // The show attribute must be present and hold an integer, since
                    // Integer.parseInt does not accept other text.
                    int show = Integer.parseInt(parser.valueOfAttributeForElement("show", xMessage));

                    TBXMLElement xTitle = parser.childElement("title", xMessage);
                    String title = parser.textForElement(xTitle);

                    TBXMLElement xText = parser.childElement("text", xMessage);
                    String text = parser.textForElement(xText);

                    // The function button is optional; without it both its text and URL stay as
                    // empty strings.
                    TBXMLElement xfb = parser.childElement("functionButton", xMessage);
                    if (xfb != null)
                    {
                        fbText = parser.valueOfAttributeForElement("text", xfb);
                        fbUrl = parser.valueOfAttributeForElement("url", xfb);
                    }

                    // Unlike the function button, the dismiss button element is read with no null
                    // check.
                    TBXMLElement xdb = parser.childElement("dismissButton", xMessage);
                    String dbText = parser.valueOfAttributeForElement("text", xdb);

                    // The constructor's argument order is title, text, id, show, function text,
                    // dismiss text, function URL, which differs from the order the values are read
                    // in.
                    MessageObject mo = new MessageObject(title, text, mid, show, fbText, dbText, fbUrl);
                    res.add(mo);

                    xMessage = parser.nextSibling("message", xMessage);
                }
            }
        }
        catch (TBXMLException e)
        {
            // A parse failure discards messages already collected rather than returning a partial
            // list.
            res = null;
        }

        return res;
    }

    /**
     * Parse the string and create with it the {@link com.fendafen.onetrack.domains.AgentWebServiceResponse} object.
     *
     * @param xmlString response string from the server
     * @return response object
     */
    public static AgentWebServiceResponse getOpenSearches(String xmlString)
    {
        AgentWebServiceResponse response;
        try
        {
            xmlString = prepareXML(xmlString);
            TBXML parser = new TBXML(xmlString);

            TBXMLElement root = parser.rootXMLElement();
            if (root != null)
            {
                // Both counts must be present as integers.
                TBXMLElement xOpenRequestCount = parser.childElement("OpenRequestCount", root);
                int openSearchCount = Integer.parseInt(parser.textForElement(xOpenRequestCount));

                TBXMLElement xOpenRequestCountMax = parser.childElement("OpenRequestCountMax", root);
                int openSearchCountMax = Integer.parseInt(parser.textForElement(xOpenRequestCountMax));

                TBXMLElement xOpenRequestList = parser.childElement("OpenRequestList", root);

                // Keyed by the MainSearchKey Value attribute with the request ID as value; a
                // repeated key keeps the last OpenRequest seen, since HashMap.put replaces the
                // earlier entry.
                Map<String, String> map = new HashMap<String, String>();

                if (xOpenRequestList != null)
                {
                    TBXMLElement xOpenRequest = parser.childElement("OpenRequest", xOpenRequestList);

                    while (xOpenRequest != null)
                    {
                        TBXMLElement xRequestId = parser.childElement("RequestId", xOpenRequest);
                        TBXMLElement xMainSearchKey = parser.childElement("MainSearchKey", xOpenRequest);
                        // An OpenRequest without a RequestId is skipped, but one that has it is
                        // expected to have a MainSearchKey too.
                        if (xRequestId != null)
                        {
                            String rid = parser.textForElement(xRequestId);
                            String rv = parser.valueOfAttributeForElement("Value", xMainSearchKey);
                            map.put(rv, rid);
                        }

                        xOpenRequest = parser.nextSibling("OpenRequest", xOpenRequest);
                    }
                }

                // An empty map is passed when OpenRequestList is missing or holds no OpenRequest
                // entries.
                response = new AgentWebServiceResponse(openSearchCount, openSearchCountMax, map);
            }
            else
                response = null;

        }
        catch (TBXMLException e)
        {
            response = null;
        }

        return response;
    }

    /**
     * Reads the request ID the service assigns to one new search and maps the caller's reference
     * value to it, together with the open-request counts; it returns null when the root is
     * missing, when ErrorCode is not "0", or when any step throws.
     */
    public static AgentWebServiceResponse getRequestId(String xmlString, String refValue)
    {
        AgentWebServiceResponse response;
        String requestId;
        int openRequestMax, openRequestCount;

        try
        {
            xmlString = prepareXML(xmlString);
            TBXML parser = new TBXML(xmlString);

            TBXMLElement root = parser.rootXMLElement();
            if(root != null)
            {
                TBXMLElement error = parser.childElement("ErrorCode", root);
                // Any ErrorCode other than "0" is treated as a failed request and no counts are
                // read.
                if (parser.textForElement(error).equalsIgnoreCase("0"))
                {
                    TBXMLElement xOpenRequestCount = parser.childElement("OpenRequestCount", root);
                    openRequestCount = Integer.parseInt(parser.textForElement(xOpenRequestCount));

                    TBXMLElement xOpenRequestCountMax = parser.childElement("OpenRequestCountMax", root);
                    openRequestMax = Integer.parseInt(parser.textForElement(xOpenRequestCountMax));

                    TBXMLElement xRequestId = parser.childElement("RequestId", root);
                    requestId = parser.textForElement(xRequestId);

                    Map<String, String> map = new HashMap<String, String>();
                    // The map always holds exactly this one entry, so it has the same type as the
                    // map from getOpenSearches.
                    map.put(refValue, requestId);

                    response = new AgentWebServiceResponse(openRequestCount, openRequestMax, map);
                }
                else
                    response = null;
            }
            else
            {
                response = null;
            }
        }
        catch(Exception e)
        {
            // This catches any Exception, so number-format and string-index failures from parsing
            // or prepareXML also end up as null here.
            response = null;
        }

        return response;
    }
}
