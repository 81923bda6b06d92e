/*
 * StubServer: a stand-in for the tracking web service that the app cannot reach here.
 * It answers the protocol described in shared/PROTOCOL.md (SingleSearch, Search, CommissionSearch,
 * CancelSearch, ListOpenSearches, geocode/xml, messages.xml) on 127.0.0.1 only.
 * Every answer is computed from the request and the data files (shipments.xml, places.xml,
 * messages.xml), which are re-read on every request. Open searches live in memory only.
 *
 * Run from the repository root:  java stubs/server/StubServer.java [port] [dataDir]
 * (defaults: 8085, stubs/server/data). Tests may call StubServer.start(port, dataDir) instead.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.xml.parsers.DocumentBuilderFactory;

public class StubServer {

    static final int MAX_OPEN = 10;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        HttpServer server = start(port, dataDir);
        System.out.println("StubServer listening on http://127.0.0.1:" + server.getAddress().getPort()
                + "/ (data: " + dataDir + ")");
    }

    /** Creates, starts and returns the server; port 0 picks any free port. */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // commissioner Id -> (RequestId -> reference), in the order commissioned
        Map<String, LinkedHashMap<String, String>> open = new HashMap<>();
        server.createContext("/", ex -> {
            try {
                handle(ex, dataDir, open);
            } catch (Exception e) {
                send(ex, 500, "text/plain; charset=utf-8", "error: " + e);
            } finally {
                ex.close();
            }
        });
        server.start();
        return server;
    }

    static void handle(HttpExchange ex, Path dataDir, Map<String, LinkedHashMap<String, String>> open)
            throws Exception {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();

        if (method.equals("GET") && path.equals("/geocode/xml")) {
            String address = query(ex.getRequestURI().getRawQuery()).getOrDefault("address", "").trim();
            send(ex, 200, "text/xml; charset=utf-8", geocode(dataDir, address));
            return;
        }
        if (method.equals("GET") && path.equals("/messages.xml")) {
            send(ex, 200, "text/xml; charset=utf-8", messages(dataDir));
            return;
        }
        if (!method.equals("POST")) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }

        Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String doc;
        switch (path) {
            case "/SingleSearch":
                doc = search(dataDir, null, form.getOrDefault("refValue", ""));
                break;
            case "/Search":
                doc = search(dataDir, form.getOrDefault("agent", ""), form.getOrDefault("refValue", ""));
                break;
            case "/CommissionSearch":
            case "/CancelSearch":
            case "/ListOpenSearches": {
                Element req;
                try {
                    req = parse(form.getOrDefault("requestData", "")).getDocumentElement();
                } catch (Exception e) {
                    send(ex, 400, "text/plain; charset=utf-8", "requestData is not XML: " + e.getMessage());
                    return;
                }
                String commissioner = text(child(child(req, "Commissioner"), "Id"));
                synchronized (open) {
                    LinkedHashMap<String, String> mine = open.computeIfAbsent(commissioner, k -> new LinkedHashMap<>());
                    if (path.equals("/CommissionSearch")) {
                        Element key = child(child(req, "Search"), "MainSearchKey");
                        String ref = key == null ? "" : key.getAttribute("Value").trim();
                        doc = commission(mine, ref);
                    } else {
                        if (path.equals("/CancelSearch"))
                            mine.remove(text(child(req, "RequestId")));
                        doc = openList(mine);
                    }
                }
                break;
            }
            default:
                send(ex, 404, "text/plain; charset=utf-8", "not found");
                return;
        }
        send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">"
                + doc.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string>");
    }

    /** Search or SingleSearch (agent == null): the AgentWebService document. */
    static String search(Path dataDir, String agent, String ref) throws Exception {
        ref = ref.trim();
        Element found = null;
        for (Element s : children(parse(dataDir.resolve("shipments.xml")).getDocumentElement(), "shipment")) {
            if (s.getAttribute("ref").equalsIgnoreCase(ref)
                    && (agent == null || s.getAttribute("agent").equalsIgnoreCase(agent.trim()))) {
                found = s;
                break;
            }
        }
        StringBuilder sb = new StringBuilder("<AgentWebService><SearchResultList><SearchResult><Search>");
        if (found == null) {
            sb.append("<Agent>").append(esc(agent == null ? "" : agent.trim())).append("</Agent><AgentName></AgentName>")
              .append("<ResultCode>1</ResultCode></Search>");
        } else {
            sb.append("<Agent>").append(esc(found.getAttribute("agent"))).append("</Agent>")
              .append("<AgentName>").append(esc(found.getAttribute("agentName"))).append("</AgentName>")
              .append("<ResultCode>0</ResultCode></Search><Result><Shipment>")
              .append("<Type>").append(esc(found.getAttribute("type"))).append("</Type>")
              .append("<IsFinal>").append(flag(found, "final")).append("</IsFinal>");
            if (found.hasAttribute("signer"))
                sb.append("<Signer>").append(esc(found.getAttribute("signer"))).append("</Signer>");
            else if (found.hasAttribute("handedTo"))
                sb.append("<HandedTo>").append(esc(found.getAttribute("handedTo"))).append("</HandedTo>");
            else if (found.hasAttribute("consignee"))
                sb.append("<ConsigneeAddress_Orig>").append(esc(found.getAttribute("consignee"))).append("</ConsigneeAddress_Orig>");
            sb.append("<PackageList><Package>");
            if (!found.getAttribute("transportMinutes").isEmpty())
                sb.append("<TransportTimeCustomer>").append(esc(found.getAttribute("transportMinutes").trim()))
                  .append("</TransportTimeCustomer>");
            sb.append("<StatusList>");
            for (Element st : children(found, "status")) {
                sb.append("<Status><Location>")
                  .append(esc("{Location:\"" + st.getAttribute("location") + "\",DateTime:\"" + st.getAttribute("dateTime")
                          + "\",Description:\"" + st.getAttribute("description") + "\"}"))
                  .append("</Location><DisplayOnMap>").append(flag(st, "map")).append("</DisplayOnMap>")
                  .append("<IsFinal>").append(flag(st, "final")).append("</IsFinal></Status>");
            }
            sb.append("</StatusList></Package></PackageList></Shipment></Result>");
        }
        return sb.append("</SearchResult></SearchResultList></AgentWebService>").toString();
    }

    static String commission(LinkedHashMap<String, String> mine, String ref) {
        int error = 1;
        String id = "";
        if (!ref.isEmpty() && mine.size() < MAX_OPEN) {
            id = UUID.randomUUID().toString();
            mine.put(id, ref);
            error = 0;
        }
        return "<AgentWebService><ErrorCode>" + error + "</ErrorCode><OpenRequestCount>" + mine.size()
                + "</OpenRequestCount><OpenRequestCountMax>" + MAX_OPEN + "</OpenRequestCountMax>"
                + (error == 0 ? "<RequestId>" + id + "</RequestId>" : "") + "</AgentWebService>";
    }

    static String openList(LinkedHashMap<String, String> mine) {
        StringBuilder sb = new StringBuilder("<AgentWebService><OpenRequestCount>").append(mine.size())
                .append("</OpenRequestCount><OpenRequestCountMax>").append(MAX_OPEN)
                .append("</OpenRequestCountMax><OpenRequestList>");
        for (Map.Entry<String, String> e : mine.entrySet())
            sb.append("<OpenRequest><RequestId>").append(esc(e.getKey())).append("</RequestId><MainSearchKey Value=\"")
              .append(escAttr(e.getValue())).append("\"/></OpenRequest>");
        return sb.append("</OpenRequestList></AgentWebService>").toString();
    }

    static String geocode(Path dataDir, String address) throws Exception {
        for (Element p : children(parse(dataDir.resolve("places.xml")).getDocumentElement(), "place")) {
            // Only an exact, case-insensitive name match hits, unlike Google's Geocoding API,
            // which resolves loose addresses.
            if (!address.isEmpty() && p.getAttribute("name").trim().equalsIgnoreCase(address)) {
                // Returns only the location, without the formatted address and other fields of a
                // real geocoding result.
                return "<GeocodeResponse><status>OK</status><result><geometry><location><lat>"
                        + esc(p.getAttribute("lat").trim()) + "</lat><lng>" + esc(p.getAttribute("lng").trim())
                        + "</lng></location></geometry></result></GeocodeResponse>";
            }
        }
        return "<GeocodeResponse><status>ZERO_RESULTS</status></GeocodeResponse>";
    }

    static String messages(Path dataDir) throws Exception {
        StringBuilder sb = new StringBuilder("<messages>");
        for (Element m : children(parse(dataDir.resolve("messages.xml")).getDocumentElement(), "message")) {
            sb.append("<message id=\"").append(escAttr(m.getAttribute("id"))).append("\" show=\"")
              .append(escAttr(m.getAttribute("show"))).append("\"><title>").append(esc(text(child(m, "title"))))
              .append("</title><text>").append(esc(text(child(m, "text")))).append("</text>");
            Element fb = child(m, "functionButton");
            if (fb != null)
                sb.append("<functionButton text=\"").append(escAttr(fb.getAttribute("text"))).append("\" url=\"")
                  .append(escAttr(fb.getAttribute("url"))).append("\"/>");
            Element db = child(m, "dismissButton");
            sb.append("<dismissButton text=\"").append(escAttr(db == null ? "" : db.getAttribute("text"))).append("\"/>");
            sb.append("</message>");
        }
        return sb.append("</messages>").toString();
    }

    // ---- small helpers ----

    static Document parse(Path file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
    }

    static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    static List<Element> children(Element parent, String name) {
        List<Element> res = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(name))
                res.add((Element) n);
        return res;
    }

    static Element child(Element parent, String name) {
        List<Element> c = children(parent, name);
        return c.isEmpty() ? null : c.get(0);
    }

    static String text(Element e) {
        return e == null ? "" : e.getTextContent().trim();
    }

    static String flag(Element e, String attr) {
        return e.getAttribute(attr).trim().equals("1") ? "1" : "0";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String escAttr(String s) {
        return esc(s).replace("\"", "&quot;");
    }

    static Map<String, String> query(String raw) {
        Map<String, String> res = new HashMap<>();
        if (raw == null)
            return res;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            res.putIfAbsent(k, v);
        }
        return res;
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
