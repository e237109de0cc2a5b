/*
 * Each method builds a request with SoapRequests, posts it through ApiClient, parses the reply
 * with ApiClient.parseXml and reads rows by tag name. reference() supplies the ref that block(),
 * order() and seat() need; order() blocks and then inserts; pay() marks the order paid in the stub
 * and reads the PNRs back from the stub's last outgoing mail. Any answer that is not what the
 * helper expects fails with an AssertionError.
 */
package com.galnofen.chiragtravelsco;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.BookingServiceStub;

/**
 * What a test asks of the booking service itself, past the app's screens: bus references, seat
 * states, seats blocked and ordered with the app's own SoapRequests builders, orders paid, the
 * stub's pages and outbox. Requests go wherever ApiClient.serviceUrl points.
 */
public class ServiceCalls {

    // stubs/data: city ids; bus 102 leaves Ahmedabad daily at 07:00 for Mumbai, bus 201 Mumbai -> Ahmedabad at 22:00
    public static final int AHMEDABAD = 1, MUMBAI = 4, BUS_102 = 102, BUS_201 = 201;
    /** For reference(): whichever bus the routes list hands out first. */
    public static final int FIRST_BUS = 0;

    private final BookingServiceStub stub;
    /**
     * One client and one request builder are reused for every call of this helper.
     */
    private final ApiClient api = new ApiClient();
    private final SoapRequests soap = new SoapRequests();

    ServiceCalls(BookingServiceStub stub) {
        this.stub = stub;
    }

    /** The reference of one bus (a RouteTimeID, or FIRST_BUS) on one day, as the routes list hands it out. */
    public String reference(int from, int to, LocalDate day, int routeTimeId) {
        NodeList rows = rows(api.postSoapRequest("GetAvailableRoutes_STax",
                soap.buildAvailableRoutesRequest(0, from, to, AppDriver.dmy(day))), "AvailableRoutes");
        for (int i = 0; i < rows.getLength(); i++) {
            // FIRST_BUS matches every row, so the first listed bus wins; otherwise the RouteTimeID
            // text must equal the number exactly.
            if (routeTimeId == FIRST_BUS || value(rows.item(i), "RouteTimeID").equals(String.valueOf(routeTimeId))) {
                return value(rows.item(i), "ReferenceNumber");
            }
        }
        throw new AssertionError("bus " + routeTimeId + " does not run on " + day);
    }

    /** BlockSeatV2 as the app sends it; fails unless the seats are then held. */
    public void block(String ref, String name, String age, String seatNames, String email, String mobile,
                      int pickupId, double amount, int passengers) {
        String reply = api.postSoapRequest("BlockSeatV2",
                soap.buildBlockSeatRequest(0, ref, name, age, seatNames, email, mobile, pickupId, amount, passengers));
        // Checks the raw reply text for a status of 1, and puts the whole reply in the failure
        // message.
        assertTrue(reply, reply.contains("<Status>1</Status>"));
        // A BlockID of "0" in the first ITSBlockSeatV2 row counts as not blocked.
        assertFalse(reply, "0".equals(value(rows(reply, "ITSBlockSeatV2").item(0), "BlockID")));
    }

    /** Blocks the seats ("S5,S6") and orders them for the customer; returns the order number (unpaid). */
    public String order(String ref, String seats, String name, String email, String mobile) {
        // The seat count is the number of comma-separated names, so "S5,S6" gives 2 for both the
        // block and the order.
        int n = seats.split(",").length;
        // Blocks with age "0", pickup 0 and amount 0, so the block is not tied to a point or fare.
        block(ref, name, "0", seats, email, mobile, 0, 0, n);
        // The arguments are positional; apart from the customer's name, email, mobile, the ref,
        // the seats and the seat counts, every argument is zero or empty.
        return orderNo(api.postSoapRequest("Insert_Order", soap.buildInsertOrderRequest(0, "", 0, email, mobile, name,
                0, 0, mobile, "0",
                0, "", 0, "", 0, "", "", 0, "", 0, "", "", 0, "", "", 0, "", "", 0, 0, name, 0, "", "",
                ref, "", 0, "", 0, 0, 0, "", "", seats, seats, 0, "", "", "", "", 0, "", n, 0, n, 0, 0, 0, 0)));
    }

    /** The order number of an Insert_Order reply; fails when none was made. */
    public String orderNo(String reply) {
        String order = value(rows(reply, "Insert_Order").item(0), "OrderNo");
        // An OrderNo of "0" means no order was made.
        assertFalse(reply, order.equals("0"));
        return order;
    }

    /** Pays the order as the gateway would; returns the PNRs of the confirmation the service sends. */
    public String[] pay(String order) {
        // markPaid must report success before any mail is read.
        assertTrue(stub.markPaid(order));
        // Every "PNR " followed by digits is collected, so a mail with "PNR 11" and "PNR 12" gives
        // ["11", "12"].
        Matcher m = Pattern.compile("PNR (\\d+)").matcher(lastMail());
        List<String> pnrs = new ArrayList<>();
        while (m.find()) {
            pnrs.add(m.group(1));
        }
        assertFalse(lastMail(), pnrs.isEmpty());
        return pnrs.toArray(new String[0]);
    }

    public String lastMail() {
        List<String> mails = stub.outbox();
        assertFalse("nothing was sent", mails.isEmpty());
        // Only the newest mail is read, so a mail sent after payment would be read instead of the
        // confirmation.
        return mails.get(mails.size() - 1);
    }

    /** One field of a seat as the seats screen is told it ("Available": "Y" when free; "StrMsg": "Booked", ...). */
    public String seat(String ref, String seatNo, String field) {
        NodeList rows = rows(api.postSoapRequest("GetSeatArrangementDetails_STax",
                soap.buildSeatArrangementRequest(0, ref)), "ITSSeatDetails");
        for (int i = 0; i < rows.getLength(); i++) {
            if (value(rows.item(i), "SeatNo").equals(seatNo)) {
                return value(rows.item(i), field);
            }
        }
        throw new AssertionError("no seat " + seatNo);
    }

    /** The page at a stub path or URL after its redirects, as text. */
    public String page(String pathOrUrl) throws Exception {
        // Anything that does not start with "http" is taken as a path on the stub's base URL.
        String url = finalUrl(pathOrUrl.startsWith("http") ? pathOrUrl : stub.baseUrl() + pathOrUrl);
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Follows the stub page's redirects as the WebView would; returns the URL it ends on. */
    public static String finalUrl(String url) throws Exception {
        // At most five hops; if the fifth still redirects, its target URL is returned without
        // being fetched.
        for (int i = 0; i < 5; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Automatic following is off, so the status code and Location header of each hop can
            // be read.
            c.setInstanceFollowRedirects(false);
            int code = c.getResponseCode();
            String next = c.getHeaderField("Location");
            c.disconnect();
            // A 3xx code with a Location moves on to that URL, for example 302 to the next page;
            // any other code, or a 3xx without Location, ends at the current URL.
            if (code / 100 != 3 || next == null) {
                return url;
            }
            url = next;
        }
        return url;
    }

    private NodeList rows(String reply, String tag) {
        return api.parseXml(reply).getElementsByTagName(tag);
    }

    private static String value(Node row, String child) {
        // Takes the first descendant with that tag, and fails with a null pointer when the row has
        // no such child.
        return ((Element) row).getElementsByTagName(child).item(0).getTextContent();
    }
}
