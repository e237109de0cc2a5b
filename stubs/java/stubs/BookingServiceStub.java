/*
 * stubs.BookingServiceStub: the stand-in replacement of the operator's SOAP booking service, for
 * tests and local runs (the real service cannot be had). JDK only: an HttpServer on 127.0.0.1 that
 * answers every operation the app sends (as the app's api.SoapRequests builds it and its screens
 * parse the replies) from booking-data.xml plus what its callers have done since it started, and
 * serves the pages its replies point at: pictures, the card gateway's stand-in (answers UNPAID
 * unless a test calls payNextOrders(true) or markPaid), the ticket page and the bus-location page.
 * SMS and e-mail it would send go to outbox().
 */
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import stubs.BookingData.Coupon;
import stubs.BookingData.Customer;
import stubs.BookingData.Ref;
import stubs.BookingData.Seat;
import stubs.BookingData.Trip;

public class BookingServiceStub {

    private static final String TEM = "http://tempuri.org/";
    private static final String[] STATUS_TEXT = {"", "Awaiting payment", "Confirmed", "Partly cancelled", "Cancelled"};

    /** A registration waiting for its verification code. */
    private static final class Pending { String name, email, mobile, password, gender, code; }

    /** A seat taken on one run of a bus: held until `until` (ms), or booked for good when until is 0. */
    private static final class Use { String gender, owner; long until; Order order; }

    private static final class Order {
        int no, custId; String name, email, mobile, coupon; boolean paid; List<Leg> legs = new ArrayList<>();
        double amount() { double a = 0; for (Leg l : legs) for (double v : l.paid.values()) a += v; return BookingData.round2(a); }
    }

    /** One bus journey of an order (onward or return), with its PNR. */
    private static final class Leg {
        int id, pnr, pickupId, dropId; Order order; Ref ref; double refunded;
        String pickup = "", pickupTime = "", drop = "", dropTime = "";
        List<String> seats = new ArrayList<>(), cancelled = new ArrayList<>();
        Map<String, String> gender = new HashMap<>();
        Map<String, Double> paid = new LinkedHashMap<>();

        /** 1 awaiting payment, 2 confirmed, 3 partly cancelled, 4 cancelled. */
        int status() { return !order.paid ? 1 : seats.isEmpty() ? 4 : cancelled.isEmpty() ? 2 : 3; }
        double amount(List<String> of) { double a = 0; for (String s : of) a += paid.get(s); return BookingData.round2(a); }
    }

    /** Prices of one leg's seats after a coupon. */
    private static final class Price {
        List<String> seats = new ArrayList<>(), genders = new ArrayList<>();
        List<Double> base = new ArrayList<>(), tax = new ArrayList<>(), raw = new ArrayList<>(), total = new ArrayList<>();
        double discount;
    }

    private final BookingData data = BookingData.load();
    private final HttpServer server;
    private final ExecutorService pool;
    private final List<String> outbox = new ArrayList<>(), feedback = new ArrayList<>(), crashReports = new ArrayList<>();
    private final List<Customer> customers = new ArrayList<>(data.customers);
    private final Map<String, Pending> pending = new HashMap<>();
    private final Map<String, Map<String, Use>> runs = new HashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final Random random = new Random();
    private boolean gatewayPays;
    private int nextOrder = 100001, nextLeg = 5001, nextPnr = 41900001, nextBlock = 9001;

    private BookingServiceStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "booking-service-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = a free port). */
    public static BookingServiceStub start(int port) {
        try {
            return new BookingServiceStub(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public String soapUrl() { return baseUrl() + "/Service.asmx"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Messages the real service would send by SMS / e-mail ("To mobile / email: text"), oldest first. */
    public synchronized List<String> outbox() { return new ArrayList<>(outbox); }

    /** Feedback received through Send_Feedback, oldest first. */
    public synchronized List<String> feedback() { return new ArrayList<>(feedback); }

    /** Crash reports received through insertException, oldest first. */
    public synchronized List<String> crashReports() { return new ArrayList<>(crashReports); }

    /** For tests only: from now on the gateway stand-in answers paid (true) or unpaid (false, the default). */
    public synchronized void payNextOrders(boolean pays) { gatewayPays = pays; }

    /** For tests only: pays one order as the gateway would; false when it is unknown or a seat was lost. */
    public synchronized boolean markPaid(String orderNo) {
        Order o = orders.get(toInt(orderNo));
        return o != null && pay(o) == null;
    }

    /** For tests only: the operator's 17 comma-separated app switches that ApplicationVersionCheck hands out ("0" = off). */
    public synchronized void setAppFlags(String flags) { data.app.put("flags", flags); }

    public static void main(String[] args) {
        BookingServiceStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Booking service stand-in: " + stub.soapUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (ex.getRequestMethod().equals("POST")) {
                String reply;
                String request = new String(ex.getRequestBody().readAllBytes(), UTF_8);
                synchronized (this) {
                    reply = soap(request);
                }
                if (reply == null) send(ex, 400, "text/plain", "Not a SOAP envelope".getBytes(UTF_8));
                else send(ex, 200, "text/xml; charset=utf-8", reply.getBytes(UTF_8));
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                if (path.startsWith("/images/") && path.endsWith(".png")) image(ex, path.substring(8, path.length() - 4));
                else if (path.equals("/Gateway")) gateway(ex, q.getOrDefault("OrderNo", ""));
                else if (path.equals("/PaymentCancel")) paymentCancelled(ex, q.getOrDefault("OrderNo", ""));
                else if (path.equals("/TicketPrint")) ticketPage(ex, q.getOrDefault("OrderNo", ""));
                else if (path.equals("/BusLocation")) busPage(ex, q.getOrDefault("PNR", ""));
                else send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private void redirect(HttpExchange ex, String path) throws IOException {
        ex.getResponseHeaders().set("Location", baseUrl() + path);
        ex.sendResponseHeaders(302, -1);
    }

    private void html(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>").getBytes(UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), UTF_8), URLDecoder.decode(p.substring(i + 1), UTF_8));
        }
        return q;
    }

    // ---------------------------------------------------------------- SOAP

    /** Writes reply elements; every name the app reads goes out unprefixed. */
    private static final class Xml {
        final StringBuilder sb = new StringBuilder();
        Xml open(String n) { sb.append('<').append(n).append('>'); return this; }
        Xml close(String n) { sb.append("</").append(n).append('>'); return this; }
        Xml el(String n, Object v) { return open(n).text(v).close(n); }
        Xml text(Object v) { sb.append(esc(String.valueOf(v))); return this; }
        /** The status block: StatusMessage holding Status and an inner StatusMessage. */
        Xml status(int s, String msg) { return open("StatusMessage").el("Status", s).el("StatusMessage", msg).close("StatusMessage"); }
    }

    private String soap(String request) {
        Element op;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element env = f.newDocumentBuilder().parse(new InputSource(new StringReader(request))).getDocumentElement();
            op = child(child(env, "Body"), null);
        } catch (Exception e) {
            return null;
        }
        if (op == null) return null;
        String name = op.getLocalName();
        Xml x = new Xml();
        switch (name) {
            case "ApplicationVersionCheck": versionCheck(op, x); break;
            case "MyBookingLogin": login(op, x); break;
            case "ApplicationRegistration": register(op, x); break;
            case "ApplicationVerifyVerificationCode": verify(op, x); break;
            case "ForgetPassword": forgotPassword(op, x); break;
            case "Send_Feedback": sendFeedback(op, x); break;
            case "ApplicationSplashScreenList": pictures(op, x); break;
            case "GetCompanyAboutus": x.open("CompanyAboutus").el("Aboutus", data.aboutHtml).close("CompanyAboutus"); break;
            case "ContactDetailsList": contacts(x); break;
            case "GetBusLocation": busLocation(op, x); break;
            case "GetPassengerJourneyDetail": journeyDetail(op, x); break;
            case "GetSources_B2CV2": cities(x, "ITSSources", 0); break;
            case "GetDestinationsBasedOnSource": cities(x, "ITSDestinations", toInt(v(op, "SourceID"))); break;
            case "GetAvailableRoutes_STax": availableRoutes(op, x); break;
            case "GetSeatArrangementDetails_STax": seatArrangement(op, x); break;
            case "FetchDefaultDiscountCoupon": defaultCoupon(op, x); break;
            case "ApplyDiscountCoupon": applyCoupon(op, x); break;
            case "BlockSeatV2": blockSeats(op, x); break;
            case "Insert_Order": insertOrder(op, x); break;
            case "Fetch_MyBookings": myBookings(op, x); break;
            case "GetCancellationPolicy": policy(x); break;
            case "GetTermsAndConditions":
                x.open("GetTermsAndConditions").el("TermsAndConditions", data.termsHtml).close("GetTermsAndConditions").status(1, "Terms and conditions");
                break;
            case "CancellationDetails": cancellationDetails(op, x); break;
            case "PartialCancellationDetails": partialDetails(op, x); break;
            case "PartialConfirmCancellation": partialConfirm(op, x); break;
            case "ConfirmCancellation": confirmCancellation(op, x); break;
            case "GetApplicationExtraSettings": extraSettings(x); break;
            case "insertException": crashReport(op, x); break;
            default: x.status(0, "Unknown operation " + name);
        }
        String ns = op.getNamespaceURI() == null ? TEM : op.getNamespaceURI();
        String inner = name.equals("insertException") ? x.sb.toString() : "<" + name + "Result>" + x.sb + "</" + name + "Result>";
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + name + "Response xmlns=\"" + ns + "\">" + inner + "</" + name + "Response></soap:Body></soap:Envelope>";
    }

    // -- app, accounts, feedback

    private void versionCheck(Element op, Xml x) {
        Map<String, String> a = data.app;
        int current = toInt(a.get("version-code"));
        x.open("ApplicationVersion").el("VersionCode", current).el("VersionName", a.get("version-name"))
                .el("AppDownloadType", a.get("download-type")).el("WhatsNew", a.get("whats-new"))
                .el("IsDisplayDisplay", a.get("display")).el("IsApplicationUploading", a.get("uploading"))
                .el("UploadingMessage", a.get("uploading-message")).el("Activity", a.get("flags")).close("ApplicationVersion");
        x.status(1, toInt(v(op, "ApplicationVersionCode")) < current
                ? "Version " + a.get("version-name") + " is available." : "You have the latest version.");
    }

    private void login(Element op, Xml x) {
        Customer c = customer(v(op, "EmailID"), null);
        if (c == null || !c.password.equals(v(op, "Password"))) {
            x.status(0, "The e-mail ID or password is wrong.");
            return;
        }
        x.open("LoginDetails").el("CustID", c.id).el("CustName", c.name).el("CustEmail", c.email).el("CustMobile", c.mobile).close("LoginDetails");
        x.status(1, "Welcome, " + c.name + ".");
    }

    private void register(Element op, Xml x) {
        String email = v(op, "EmailID").toLowerCase(), mobile = v(op, "MobileNo"), name = v(op, "Name"), password = v(op, "Password");
        String problem = email.isEmpty() || mobile.isEmpty() || name.isEmpty() || password.isEmpty()
                ? "Please give your name, e-mail ID, mobile number and password."
                : customer(email, null) != null ? "The e-mail ID " + email + " is already registered."
                : customer(null, mobile) != null ? "The mobile number " + mobile + " is already registered." : null;
        x.open("ApplicationRegistration");
        if (problem != null) {
            x.el("Status", 0).el("Verification", 0).el("StatusMessage", problem);
        } else {
            Pending p = pending.get(email);
            boolean again = p != null && p.mobile.equals(mobile);
            if (p == null) p = new Pending();
            p.name = name; p.email = email; p.mobile = mobile; p.password = password; p.gender = v(op, "Gender");
            p.code = String.format("%06d", random.nextInt(1000000));
            pending.put(email, p);
            mail(mobile, email, "Your " + data.companyName + " verification code is " + p.code);
            x.el("Status", 1).el("Verification", 1).el("StatusMessage", again
                    ? "A new verification code has been sent to " + mobile + "."
                    : "A verification code has been sent to " + mobile + " and " + email + ".");
        }
        x.close("ApplicationRegistration");
    }

    private void verify(Element op, Xml x) {
        String email = v(op, "EmailID").toLowerCase(), mobile = v(op, "MobileNo");
        Pending p = pending.get(email);
        int status = 0;
        String msg = "The verification code is not correct.";
        if (p == null && customer(email, null) != null) {
            status = 1;
            msg = "This account is already verified. Please login.";
        } else if (p != null && p.mobile.equals(mobile) && p.code.equals(v(op, "VerificationCode"))) {
            Customer c = new Customer();
            c.id = customers.stream().mapToInt(k -> k.id).max().orElse(0) + 1;
            c.name = p.name; c.email = p.email; c.mobile = p.mobile; c.password = p.password; c.gender = p.gender;
            customers.add(c);
            pending.remove(email);
            status = 1;
            msg = "Your account is verified. Please login.";
        }
        x.open("ApplicationVerifyVerificationCode").el("Status", status).el("StatusMessage", msg).close("ApplicationVerifyVerificationCode");
    }

    private void forgotPassword(Element op, Xml x) {
        Customer c = customer(v(op, "EmailID"), null);
        boolean ok = c != null && c.mobile.equals(v(op, "MobileNo"));
        if (ok) mail(c.mobile, c.email, "Your " + data.companyName + " password is " + c.password);
        x.open("SendFeedBack").el("Status", ok ? 1 : 0).el("StatusMessage", ok
                ? "Your password has been sent to your registered mobile number and e-mail ID."
                : "No account has this e-mail ID and mobile number.").close("SendFeedBack");
    }

    private void sendFeedback(Element op, Xml x) {
        String[] types = {"", "Suggestion", "Complaint", "Inquiry", "Compliment"};
        String[] subjects = {"", "Bus Service", "Web Site", "Schedule", "Mobile Site", "Android Application"};
        int type = toInt(v(op, "Type")), subject = toInt(v(op, "Subject"));
        String text = v(op, "Observation");
        boolean ok = !text.isEmpty();
        if (ok) feedback.add((type > 0 && type < types.length ? types[type] : "Feedback") + " about "
                + (subject > 0 && subject < subjects.length ? subjects[subject] : "other") + " from " + v(op, "Name")
                + " <" + v(op, "EmailID") + "> " + v(op, "MobileNo") + ": " + text);
        x.open("SendFeedBack").el("Status", ok ? 1 : 0).el("StatusMessage", ok
                ? "Thank you. Your feedback no. " + feedback.size() + " has been received." : "Please write your feedback.").close("SendFeedBack");
    }

    // -- pictures, texts, contacts, settings, crash reports

    private void pictures(Element op, Xml x) {
        LocalDate day = BookingData.day(v(op, "CurrentDate"));
        if (day == null) day = LocalDate.now();
        DateTimeFormatter stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
        int n = 0;
        for (BookingData.Picture p : data.pictures) {
            if (day.isBefore(p.from) || day.isAfter(p.to)) continue;
            n++;
            x.open("SplashScreenList").el("id", p.id).el("Type", p.type)
                    .el("Details", p.type == 2 ? p.text : baseUrl() + "/images/" + p.name + ".png")
                    .el("StartDate", p.from.atStartOfDay(ZoneId.systemDefault()).format(stamp))
                    .el("EndDate", p.to.atTime(23, 59, 59).atZone(ZoneId.systemDefault()).format(stamp))
                    .el("Duration", p.duration).close("SplashScreenList");
        }
        x.status(n > 0 ? 1 : 0, n > 0 ? n + " pictures" : "No pictures to show on " + day + ".");
    }

    private void contacts(Xml x) {
        for (Map<String, String> c : data.contacts) {
            x.open("ContactDetailsList").el("id", c.get("id")).el("CityName", c.get("city")).el("CityAreaName", c.get("area"))
                    .el("Address", c.get("address")).el("StateName", c.get("state")).el("ContactNumber", c.get("phone"))
                    .el("EmailID", c.get("email")).el("IsHoOffice", c.get("head-office")).el("IsActive", c.get("active"))
                    .el("OrderBy", c.get("order")).el("Status", 1).el("CreateDate", "2020-01-01T00:00:00")
                    .el("ModifyDate", "2020-01-01T00:00:00").close("ContactDetailsList");
        }
        x.status(1, data.contacts.size() + " offices");
    }

    private void policy(Xml x) {
        StringBuilder h = new StringBuilder("<html><body>" + data.policyText + "<table border=\"1\" cellpadding=\"4\"><tr><th>Time left before departure</th><th>Refund</th></tr>");
        for (BookingData.Rule r : data.rules)
            h.append("<tr><td>").append(r.hours > 0 ? r.hours + " hours or more" : "less than that").append("</td><td>")
                    .append(r.percent).append("% of the fare</td></tr>");
        h.append("</table><p>No cancellation once the bus has left.</p></body></html>");
        x.open("GetCancellationPolicy").el("CancellationPolicy", h).close("GetCancellationPolicy").status(1, "Cancellation policy");
    }

    private void extraSettings(Xml x) {
        Map<String, String> c = data.colours;
        x.open("SeatColorScheme").el("AvailableColor", c.get("available")).el("BookedColor", c.get("booked"))
                .el("LadiesColor", c.get("ladies")).el("SelectedColor", c.get("selected")).close("SeatColorScheme").status(1, "Settings");
    }

    private void crashReport(Element op, Xml x) {
        crashReports.add(v(op, "exception_datetime") + " " + v(op, "app_name") + " " + v(op, "app_version") + " "
                + v(op, "activity_name") + " (" + v(op, "username") + ", " + v(op, "android_id") + "): " + v(op, "exception_stack"));
        x.open("return").el("response", "Report " + crashReports.size() + " saved").close("return");
    }

    // -- cities, routes, seats

    /** Cities buses leave from (source 0), or the cities reached from the source. */
    private void cities(Xml x, String tag, int source) {
        Map<String, Integer> found = new TreeMap<>();
        for (Trip t : data.trips) {
            List<BookingData.Stop> stops = t.route.stops;
            for (int i = 0; i < stops.size(); i++) {
                if (source == 0 && i < stops.size() - 1) found.put(data.city(stops.get(i).city), stops.get(i).city);
                if (source != 0 && stops.get(i).city == source)
                    for (int j = i + 1; j < stops.size(); j++) found.put(data.city(stops.get(j).city), stops.get(j).city);
            }
        }
        found.forEach((name, id) -> x.open(tag).el("CM_CityID", id).el("CM_CityName", name).close(tag));
        x.status(found.isEmpty() ? 0 : 1, found.size() + " cities");
    }

    private void availableRoutes(Element op, Xml x) {
        LocalDate day = BookingData.day(v(op, "JourneyDate"));
        int from = toInt(v(op, "FromID")), to = toInt(v(op, "ToID"));
        if (day == null || day.isBefore(LocalDate.now())) {
            x.status(0, "Please choose a journey date from today on.");
            return;
        }
        int n = 0;
        for (Trip t : data.trips) {
            Ref r = data.ref(t, day, from, to);
            if (r == null || departed(r)) continue;
            n++;
            BookingData.Bus bus = t.bus;
            x.open("AvailableRoutes").el("CompanyID", data.companyId).el("CompanyName", data.companyName)
                    .el("FromCityID", from).el("FromCityName", data.city(from)).el("ToCityID", to).el("ToCityName", data.city(to))
                    .el("RouteID", t.route.id).el("RouteTimeID", t.id).el("RouteName", t.route.name)
                    .el("RouteTime", BookingData.clock(t.depart)).el("CityTime", BookingData.clock(t.depart + r.from.min))
                    .el("ArrivalTime", BookingData.clock(t.depart + r.to.min)).el("BusType", bus.type).el("BusTypeName", bus.name)
                    .el("BookingDate", day.format(BookingData.DMY)).el("ArrangementID", bus.layout)
                    .el("ArrangementName", data.layout(t).name);
            double[][] fares = new double[3][];
            for (int c = 0; c < 3; c++) {
                double base = data.hasCategory(t, c) ? data.baseFare(r, c) : 0;
                double tax = base > 0 ? data.tax(t.route, base)[0] : 0;
                fares[c] = new double[]{base + tax, tax, base};
            }
            String[] kinds = {"Seat", "Sleeper", "Slumber"};   // seat categories 0, 1, 2
            for (int k = 0; k < 3; k++) {   // fares[c]: 0 total, 1 tax, 2 base; offered on the bus's side (A/C or not) only
                for (String ac : new String[]{"Ac", "NonAc"})
                    for (int c = 0; c < 3; c++)
                        x.el(k == 0 ? ac + kinds[c] + "Rate" : k == 1 ? ac + kinds[c] + "ServiceTax" : "Base" + ac + kinds[c],
                                ac.equals("Ac") == bus.ac ? fares[c][k] : 0.0);
                if (k == 0) x.el("BoardingPoints", points(t, r.from)).el("DroppingPoints", points(t, r.to))
                        .el("EmptySeats", data.layout(t).seats.size() - taken(r)).el("ReferenceNumber", r.number());
            }
            boolean seats = data.hasCategory(t, 0), sleepers = data.hasCategory(t, 1);
            x.el("BusSeatType", seats && sleepers ? 2 : sleepers ? 1 : 0).el("ServiceTax", t.route.tax)
                    .el("ServiceTaxRoundUp", t.route.roundUp ? 1 : 0).el("IsIncludeTax", 0)
                    .el("AcFlag", bus.ac ? 0 : 1).el("Star", bus.star ? 1 : 0).el("Amenities", bus.amenities).close("AvailableRoutes");
        }
        x.status(1, n > 0 ? n + " buses on " + day.format(BookingData.DMY)
                : "No bus runs from " + data.city(from) + " to " + data.city(to) + " on " + day.format(BookingData.DMY) + ".");
    }

    private static String points(Trip t, BookingData.Stop s) {
        StringBuilder b = new StringBuilder();
        for (BookingData.Point p : s.points)
            b.append(b.length() > 0 ? "#" : "").append(p.id).append('|').append(p.name).append('|').append(BookingData.clock(t.depart + s.min + p.min));
        return b.toString();
    }

    private void seatArrangement(Element op, Xml x) {
        Ref r = data.ref(v(op, "ReferenceNumber"));
        if (r == null) {
            x.status(0, "This bus is not on sale.");
            return;
        }
        int free = 0;
        for (Seat s : data.layout(r.trip).seats) {
            Use u = use(r, s.no);
            double base = data.baseFare(r, s.category), tax = data.tax(r.trip.route, base)[0];
            if (u == null) free++;
            x.open("ITSSeatDetails").el("SeatID", s.id).el("SeatNo", s.no).el("UpLowBerth", s.berth)
                    .el("Row", s.row).el("Column", s.col).el("RowSpan", s.rowSpan).el("ColumnSpan", 0).el("BlockType", 0)
                    .el("SeatType", s.category).el("SeatCategory", s.category).el("Available", u == null ? "Y" : "N")
                    .el("IsLadiesSeat", (u == null ? s.ladies : "F".equals(u.gender)) ? "Y" : "N")
                    .el("SeatRate", Math.round(base + tax)).el("BaseFare", base).el("ServiceTax", tax).el("TotalFare", base + tax)
                    .el("IsLowPrice", 0).el("StrMsg", u != null ? (u.until == 0 ? "Booked" : "On hold") : s.ladies ? "Ladies seat" : "")
                    .close("ITSSeatDetails");
        }
        x.status(1, free + " seats free");
    }

    // -- coupons, blocking, orders, payment

    private void defaultCoupon(Element op, Xml x) {
        Coupon offer = null;
        for (Coupon c : data.coupons)
            if (c.firstTrip && offer == null && couponProblem(c, c.code, v(op, "EmailID"), v(op, "MobileNo")) == null) offer = c;
        x.open("DefaultDiscountCoupon").el("CouponCode", offer == null ? "" : offer.code).el("CouponId", offer == null ? 0 : offer.id)
                .el("CouponMsg", offer == null ? "" : offer.message).close("DefaultDiscountCoupon");
    }

    private void applyCoupon(Element op, Xml x) {
        String code = v(op, "CouponCode"), msg = "";
        Coupon c = null;
        if (!code.isEmpty()) {
            c = coupon(code);
            String problem = couponProblem(c, code, v(op, "EmailID"), v(op, "MobileNo"));
            msg = problem != null ? problem : c.message;
            if (problem != null) c = null;
        }
        couponRow(x, 1, v(op, "ReferenceNumber"), v(op, "SeatDetails"), c, msg);
        if (toInt(v(op, "JourneyType")) == 2 && !v(op, "ReferenceNumber_Return").isEmpty())
            couponRow(x, 2, v(op, "ReferenceNumber_Return"), v(op, "SeatDetails_Return"), c, msg);
    }

    private void couponRow(Xml x, int journeyType, String refNo, String seatDetails, Coupon c, String msg) {
        Ref r = data.ref(refNo);
        Price p = r == null ? new Price() : price(r, seatList(seatDetails, ""), c);
        double tax = sum(p.tax), raw = sum(p.raw);
        List<Double> roundUps = new ArrayList<>();
        StringBuilder seatString = new StringBuilder();
        for (int i = 0; i < p.seats.size(); i++) {
            roundUps.add(BookingData.round2(p.tax.get(i) - p.raw.get(i)));
            seatString.append(i > 0 ? "#" : "").append(p.seats.get(i)).append(',').append(p.genders.get(i)).append(',')
                    .append(p.base.get(i)).append(',').append(p.tax.get(i)).append(',').append(p.total.get(i));
        }
        x.open("DefaultDiscountCoupon").el("JourneyType", journeyType).el("CouponId", c == null ? 0 : c.id)
                .el("CouponCode", c == null ? "" : c.code).el("TotalBaseFare", sum(p.base)).el("TotalStaxWithOutRoundUp", raw)
                .el("TotalStax", tax).el("Totalpayableamount", sum(p.total)).el("TotalDiscount", BookingData.round2(p.discount))
                .el("STaxRoundUpAmount", BookingData.round2(tax - raw)).el("BaseFareList", join(p.base))
                .el("ServiceTaxList", join(p.tax)).el("RoundUpList", join(roundUps)).el("CouponMsg", r == null ? "This bus is not on sale." : msg)
                .el("SeatStringPara", seatString).el("DiscountStatus", c == null ? 0 : 1).close("DefaultDiscountCoupon");
    }

    private void blockSeats(Element op, Xml x) {
        Ref r = data.ref(v(op, "ReferenceNumber"));
        List<String[]> seats = seatList(v(op, "SeatNames"), "");
        String owner = owner(v(op, "Phone"), v(op, "Email"));
        String problem = r == null ? "This bus is not on sale." : seats.isEmpty() ? "Please choose a seat." : departed(r) ? "This bus has already left." : null;
        for (String[] s : seats) if (problem == null) problem = unavailable(r, s[0], s[1], owner);
        if (problem == null) for (String[] s : seats) hold(r, data.seat(r.trip, s[0]).no, s[1], owner, null);
        x.open("ITSBlockSeatV2").el("BlockID", problem == null ? nextBlock++ : 0).el("Status", problem == null ? 1 : 0)
                .el("Message", problem != null ? problem : "Seats " + names(seats) + " are held for you for " + data.holdMinutes + " minutes.")
                .close("ITSBlockSeatV2");
    }

    private void insertOrder(Element op, Xml x) {
        Element master = first(op, "ParaOrderMaster");
        List<Element> entries = all(op, "PROP_REG_OrderDetails");
        String email = master == null ? "" : v(master, "EmailID"), mobile = master == null ? "" : v(master, "MobileNo");
        String owner = owner(mobile, email), problem = master == null || entries.isEmpty() ? "The order has no journey." : null;
        List<Ref> refs = new ArrayList<>();
        List<List<String[]>> seatLists = new ArrayList<>();
        for (Element e : entries) {
            Ref r = data.ref(v(e, "ReferenceNumber"));
            List<String[]> seats = seatList(v(e, "SeatNames"), "");
            if (seats.isEmpty()) seats = seatList(v(e, "SeatList"), v(e, "SeatGenders"));
            if (problem == null) problem = r == null ? "This bus is not on sale." : seats.isEmpty() ? "Please choose a seat."
                    : departed(r) ? "This bus has already left." : null;
            for (String[] s : seats) if (problem == null) problem = unavailable(r, s[0], s[1], owner);
            refs.add(r);
            seatLists.add(seats);
        }
        if (problem != null) {
            x.open("Insert_Order").el("OrderNo", 0).el("PGURL", "").el("StatusMessage", problem).close("Insert_Order");
            return;
        }
        Coupon c = coupon(v(master, "CouponCode"));
        if (couponProblem(c, v(master, "CouponCode"), email, mobile) != null) c = null;
        Order o = new Order();
        o.no = nextOrder++; o.name = v(master, "Name"); o.email = email; o.mobile = mobile; o.coupon = c == null ? "" : c.code;
        Customer cust = customer(email, null);
        o.custId = cust == null ? 0 : cust.id;
        for (int i = 0; i < entries.size(); i++) {
            Element e = entries.get(i);
            Leg l = new Leg();
            l.id = nextLeg++; l.pnr = nextPnr++; l.order = o; l.ref = refs.get(i);
            Price p = price(l.ref, seatLists.get(i), c);
            for (int k = 0; k < p.seats.size(); k++) {
                l.seats.add(p.seats.get(k));
                l.gender.put(p.seats.get(k), p.genders.get(k));
                l.paid.put(p.seats.get(k), p.total.get(k));
                hold(l.ref, p.seats.get(k), p.genders.get(k), owner, o);
            }
            l.pickupId = toInt(v(e, "PickUpID")); l.pickup = plain(v(e, "PickupName")); l.pickupTime = v(e, "PickupTime");
            l.dropId = toInt(v(e, "DropID")); l.drop = plain(v(e, "DropName")); l.dropTime = v(e, "DropTime");
            o.legs.add(l);
        }
        orders.put(o.no, o);
        x.open("Insert_Order").el("OrderNo", o.no).el("PGURL", baseUrl() + "/Gateway?OrderNo=" + o.no)
                .el("StatusMessage", "Order " + o.no + " is waiting for payment of Rs " + o.amount() + ".").close("Insert_Order");
    }

    /** The card gateway's stand-in: unpaid unless a test asked for payment; ends on the cancel or ticket page. */
    private void gateway(HttpExchange ex, String orderNo) throws IOException {
        Order o = orders.get(toInt(orderNo));
        if (o == null || o.paid) {
            redirect(ex, o == null ? "/PaymentCancel?OrderNo=" + toInt(orderNo) : "/TicketPrint?OrderNo=" + o.no);
            return;
        }
        if (gatewayPays && pay(o) == null) {
            redirect(ex, "/TicketPrint?OrderNo=" + o.no);
            return;
        }
        for (Leg l : o.legs) for (String s : l.seats) release(l, s);
        redirect(ex, "/PaymentCancel?OrderNo=" + o.no);
    }

    /** Confirms an order: books its seats; null when paid, else why not. */
    private String pay(Order o) {
        if (o.paid) return null;
        for (Leg l : o.legs) {
            if (departed(l.ref)) return "The bus has already left.";
            for (String s : l.seats) {
                Use u = use(l.ref, s);
                if (u != null && u.order != o && (u.until == 0 || !u.owner.equals(owner(o.mobile, o.email))))
                    return "Seat " + s + " was taken meanwhile.";
            }
        }
        StringBuilder text = new StringBuilder("Booking confirmed, order " + o.no + ":");
        for (Leg l : o.legs) {
            for (String s : l.seats) {
                Use u = new Use();
                u.gender = l.gender.get(s); u.owner = owner(o.mobile, o.email); u.order = o;
                run(l.ref).put(s, u);
            }
            text.append(" PNR ").append(l.pnr).append(", ").append(journey(l)).append(", seats ").append(String.join(",", l.seats)).append(';');
        }
        o.paid = true;
        mail(o.mobile, o.email, text + " paid Rs " + o.amount() + ". Ticket: " + baseUrl() + "/TicketPrint?OrderNo=" + o.no);
        return null;
    }

    private void myBookings(Element op, Xml x) {
        Customer c = customer(v(op, "EmailID"), null);
        if (c == null || !c.password.equals(v(op, "Password"))) {
            x.status(0, "The e-mail ID or password is wrong.");
            return;
        }
        int n = 0;
        List<Order> list = new ArrayList<>(orders.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            Order o = list.get(i);
            if (!o.email.equalsIgnoreCase(c.email) && !o.mobile.equals(c.mobile)) continue;
            for (Leg l : o.legs) {
                n++;
                x.open("MyBookings").el("CustName", o.name).el("OrderNo", o.no).el("PNRNo", l.pnr)
                        .el("JourneyDate", l.ref.date.format(BookingData.DMY)).el("JourneyTime", BookingData.clock(l.ref.trip.depart + l.ref.from.min))
                        .el("SubRoute", subRoute(l)).el("SeatList", String.join(",", l.seats.isEmpty() ? l.cancelled : l.seats))
                        .el("Status", l.status()).el("PickupName", l.pickup).close("MyBookings");
            }
        }
        x.status(1, n > 0 ? n + " bookings" : "You have no bookings yet.");
    }

    // -- bus position, journey detail

    private void busLocation(Element op, Xml x) {
        Leg l = leg(v(op, "PNRNO"));
        String why = l == null || l.order.no != toInt(v(op, "OrderID")) ? "No booking has this order and PNR."
                : !l.order.paid ? "This booking is not paid." : l.seats.isEmpty() ? "This ticket is cancelled." : null;
        x.open("BusLocation").el("URL", why == null ? baseUrl() + "/BusLocation?PNR=" + l.pnr : "")
                .el("STATUS", why == null ? 1 : 0).el("Message", why == null ? "" : why).close("BusLocation");
    }

    private void journeyDetail(Element op, Xml x) {
        Leg l = leg(v(op, "PNRNO"));
        boolean ok = l != null && l.order.no == toInt(v(op, "OrderID"));
        String detail = !ok ? "" : "PNR " + l.pnr + " | " + journey(l) + ", arrives " + BookingData.clock(l.ref.trip.depart + l.ref.to.min)
                + " | Seats " + String.join(",", l.seats) + (l.cancelled.isEmpty() ? "" : " (cancelled " + String.join(",", l.cancelled) + ")")
                + " | Boarding " + l.pickup + " " + l.pickupTime + " | " + STATUS_TEXT[l.status()] + " | Paid Rs " + l.amount(all(l));
        x.open("PassengerJourneyDetail").el("PassengerJourneyDetailString", detail).el("STATUS", ok ? 1 : 0)
                .el("Message", ok ? "" : "No booking has this order and PNR.").close("PassengerJourneyDetail");
    }

    // -- cancellation

    private void cancellationDetails(Element op, Xml x) {
        Leg l = leg(v(op, "PNRNo"));
        String why = notCancellable(l, v(op, "EmailID"), v(op, "FromCityID"), v(op, "ToCityID"), v(op, "JourneyDate"));
        if (why != null) {
            x.status(0, why);
            return;
        }
        for (Leg k : l.order.legs) {
            if (k != l && notCancellable(k, k.order.email, null, null, null) != null) continue;
            double per = refundPercent(k);
            x.open("CancellationDetails").el("FromCityId", k.ref.from.city).el("ToCityId", k.ref.to.city).el("SubRoute", subRoute(k))
                    .el("PNRNo", k.pnr).el("OrderDetailID", k.id).el("M_OrderID", k.order.no).el("OrderAmount", k.amount(all(k)))
                    .el("RefundAmount", refund(k, k.seats)).el("SeatNames", String.join(",", k.seats)).el("RefundPer", per)
                    .el("JourneyDate", k.ref.date.toString()).el("CustName", k.order.name).el("CustMobile", k.order.mobile)
                    .el("SeatList", String.join(",", k.seats)).el("PNRAmount", k.amount(k.seats)).el("TotalPax", k.seats.size())
                    .close("CancellationDetails");
        }
        x.status(1, "Ticket found");
    }

    private void partialDetails(Element op, Xml x) {
        List<Element> entries = all(op, "PROP_REG_PartialCancellationDetails");
        String why = entries.isEmpty() ? "No seats chosen." : null;
        for (Element e : entries) {
            Leg l = leg(v(e, "PNRNo"));
            if (why == null) why = notCancellable(l, v(e, "EmailID"), v(e, "FromCityID"), v(e, "ToCityID"), v(e, "JourneyDate"));
            if (why == null) why = notOnTicket(l, v(e, "SeatNo"));
        }
        if (why != null) {
            x.status(0, why);
            return;
        }
        for (Element e : entries) {
            Leg l = leg(v(e, "PNRNo"));
            List<String> seats = seatNos(v(e, "SeatNo"));
            x.open("CancellationDetails").el("Cancel_SeatList", String.join(",", seats)).el("PNRNo", l.pnr).el("M_OrderID", l.order.no)
                    .el("OrderID", l.order.no).el("OrderDetailID", l.id).el("CustID", l.order.custId)
                    .el("RefundAmount", refund(l, seats)).el("RefundPer", refundPercent(l)).close("CancellationDetails");
        }
        x.status(1, "Refund worked out for the chosen seats");
    }

    private void partialConfirm(Element op, Xml x) {
        List<Element> entries = all(op, "PROP_REG_PartialConfirmCancellation");
        String why = entries.isEmpty() ? "No seats chosen." : null;
        for (Element e : entries) {
            Leg l = legById(v(e, "OrderDetailsID"), v(e, "PNRNo"), v(e, "OrderNo"));
            if (why == null) why = l == null ? "No ticket matches these details." : notCancellable(l, l.order.email, null, null, null);
            if (why == null) why = notOnTicket(l, v(e, "SeatNo"));
        }
        if (why != null) {
            x.status(0, why);
            return;
        }
        Order order = null;
        for (Element e : entries) {
            Leg l = legById(v(e, "OrderDetailsID"), v(e, "PNRNo"), v(e, "OrderNo"));
            order = l.order;
            int oldPnr = l.pnr;
            List<String> seats = seatNos(v(e, "SeatNo"));
            double refund = cancel(l, seats);
            x.open("ConfirmCancellation").el("Status", 1).el("NewPNRNO", l.seats.isEmpty() ? 0 : l.pnr).el("RefundAmount", refund)
                    .el("Message", "Seats " + String.join(",", seats) + " of PNR " + oldPnr + " are cancelled.").close("ConfirmCancellation");
        }
        boolean left = false;
        for (Leg l : order.legs) left |= !l.seats.isEmpty();
        x.open("TicketPrint").el("TicketPrint", left ? baseUrl() + "/TicketPrint?OrderNo=" + order.no : "").close("TicketPrint");
        x.status(1, "Cancelled");
    }

    private void confirmCancellation(Element op, Xml x) {
        List<Leg> legs = new ArrayList<>();
        String why = null;
        for (String suffix : new String[]{"", "_Return"}) {
            String id = v(op, "OrderDetailsID" + suffix), pnr = v(op, "PNRNo" + suffix);
            if (id.isEmpty() && pnr.isEmpty()) continue;
            Leg l = legById(id, pnr, v(op, "OrderNo"));
            if (why == null) why = l == null ? "No ticket matches these details." : notCancellable(l, l.order.email, null, null, null);
            legs.add(l);
        }
        if (why == null && legs.isEmpty()) why = "No ticket chosen.";
        if (why != null) {
            x.status(0, why);
            return;
        }
        double refund = 0;
        List<String> pnrs = new ArrayList<>();
        for (Leg l : legs) {
            pnrs.add(String.valueOf(l.pnr));
            refund += cancel(l, new ArrayList<>(l.seats));
        }
        x.open("CancellationDetails").el("RefundStatusMsg", "Rs " + BookingData.round2(refund) + " will be refunded to the card used for order " + legs.get(0).order.no + ".")
                .el("StatusMsg", "PNR " + String.join(", ", pnrs) + " cancelled.").close("CancellationDetails");
        x.status(1, "Ticket cancelled");
    }

    /** Why the customer with this e-mail cannot cancel on this leg now (route and date checked when given), or null. */
    private String notCancellable(Leg l, String email, String from, String to, String date) {
        if (l == null || !l.order.email.equalsIgnoreCase(email.trim())) return "No ticket has this PNR and e-mail ID.";
        if (from != null && (toInt(from) != l.ref.from.city || toInt(to) != l.ref.to.city || !l.ref.date.equals(BookingData.day(date))))
            return "The journey details do not match PNR " + l.pnr + ".";
        if (!l.order.paid) return "PNR " + l.pnr + " is not paid, so there is nothing to cancel.";
        if (l.seats.isEmpty()) return "PNR " + l.pnr + " is already cancelled.";
        if (departed(l.ref)) return "The bus of PNR " + l.pnr + " has already left; it can no longer be cancelled.";
        return null;
    }

    private static String notOnTicket(Leg l, String seatText) {
        List<String> seats = seatNos(seatText);
        if (seats.isEmpty()) return "Please choose the seats to cancel.";
        for (String s : seats) if (!l.seats.contains(s)) return "Seat " + s + " is not on PNR " + l.pnr + ".";
        return null;
    }

    private double refundPercent(Leg l) { return Math.max(0, data.refundPercent(l.ref.departs(), LocalDateTime.now())); }

    private double refund(Leg l, List<String> seats) { return BookingData.round2(l.amount(seats) * refundPercent(l) / 100); }

    /** Cancels seats of a leg, frees them and refunds by the policy; the seats kept get a new PNR. */
    private double cancel(Leg l, List<String> seats) {
        double refund = refund(l, seats);
        int oldPnr = l.pnr;
        for (String s : seats) {
            release(l, s);
            l.seats.remove(s);
            l.cancelled.add(s);
        }
        l.refunded = BookingData.round2(l.refunded + refund);
        if (!l.seats.isEmpty()) l.pnr = nextPnr++;
        mail(l.order.mobile, l.order.email, "Seats " + String.join(",", seats) + " of PNR " + oldPnr + " are cancelled; Rs " + refund
                + " will be refunded." + (l.seats.isEmpty() ? "" : " Seats " + String.join(",", l.seats) + " now have PNR " + l.pnr + "."));
        return refund;
    }

    // -- pages

    private void image(HttpExchange ex, String name) throws IOException {
        for (BookingData.Picture p : data.pictures)
            if (p.type != 2 && p.name.equals(name)) {
                send(ex, 200, "image/png", png(320, 160, Integer.parseInt(p.colour.substring(1), 16)));
                return;
            }
        send(ex, 404, "text/plain", "No such picture".getBytes(UTF_8));
    }

    private void paymentCancelled(HttpExchange ex, String orderNo) throws IOException {
        Order o = orders.get(toInt(orderNo));
        html(ex, "Payment not completed", o == null ? "<p>No such order.</p>"
                : "<p>Order " + o.no + " of Rs " + o.amount() + " is waiting for payment; its seats have been released.</p>");
    }

    private void ticketPage(HttpExchange ex, String orderNo) throws IOException {
        Order o = orders.get(toInt(orderNo));
        if (o == null || !o.paid) {
            redirect(ex, "/PaymentCancel?OrderNo=" + toInt(orderNo));
            return;
        }
        StringBuilder b = new StringBuilder("<p>" + esc(data.companyName) + " &middot; Order " + o.no + " &middot; " + esc(o.name)
                + " &middot; " + esc(o.mobile) + "</p>");
        for (Leg l : o.legs) {
            b.append("<table border=\"1\" cellpadding=\"4\">")
                    .append(row("PNR", String.valueOf(l.pnr))).append(row("Journey", subRoute(l)))
                    .append(row("Date", l.ref.date.format(BookingData.DMY)))
                    .append(row("Departure", BookingData.clock(l.ref.trip.depart + l.ref.from.min)))
                    .append(row("Arrival", BookingData.clock(l.ref.trip.depart + l.ref.to.min)))
                    .append(row("Bus", l.ref.trip.bus.name)).append(row("Seats", String.join(", ", l.seats)))
                    .append(row("Boarding", l.pickup + " " + l.pickupTime)).append(row("Dropping", l.drop + " " + l.dropTime))
                    .append(row("Fare paid", "Rs " + l.amount(all(l)))).append(row("Status", STATUS_TEXT[l.status()]));
            if (!l.cancelled.isEmpty())
                b.append(row("Cancelled", String.join(", ", l.cancelled) + ", refund Rs " + l.refunded));
            b.append("</table><br>");
        }
        html(ex, "Ticket", b.toString());
    }

    /** Where the bus is now, worked out from the timetable. */
    private void busPage(HttpExchange ex, String pnr) throws IOException {
        Leg l = leg(pnr);
        if (l == null || !l.order.paid) {
            html(ex, "Track my bus", "<p>No paid booking has PNR " + esc(pnr) + ".</p>");
            return;
        }
        Trip t = l.ref.trip;
        long m = java.time.Duration.between(l.ref.runDay().atStartOfDay().plusMinutes(t.depart), LocalDateTime.now()).toMinutes();
        List<BookingData.Stop> stops = t.route.stops;
        BookingData.Stop last = stops.get(stops.size() - 1);
        String where;
        if (m < 0) where = "The bus has not left yet. It leaves " + data.city(stops.get(0).city) + " at " + BookingData.clock(t.depart)
                + " on " + l.ref.runDay().format(BookingData.DMY) + ".";
        else if (m >= last.min) where = "The bus has reached " + data.city(last.city) + ".";
        else {
            int i = 0;
            while (stops.get(i + 1).min <= m) i++;
            BookingData.Stop a = stops.get(i), b = stops.get(i + 1);
            long km = Math.round((b.km - a.km) * (double) (m - a.min) / (b.min - a.min));
            where = "The bus is between " + data.city(a.city) + " and " + data.city(b.city) + ", about " + km + " km after "
                    + data.city(a.city) + ". It reaches " + data.city(b.city) + " at " + BookingData.clock(t.depart + b.min) + ".";
        }
        html(ex, "Track my bus", "<p>PNR " + l.pnr + " &middot; " + esc(subRoute(l)) + " &middot; " + esc(t.bus.name) + "</p><p>" + esc(where) + "</p>");
    }

    private static String row(String k, String v) { return "<tr><th align=\"left\">" + esc(k) + "</th><td>" + esc(v) + "</td></tr>"; }

    /** A plain picture: a solid colour with a darker frame, as PNG bytes. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        boolean frame = x < 6 || y < 6 || x >= w - 6 || y >= h - 6;
                        for (int shift = 16; shift >= 0; shift -= 8) z.write(((rgb >> shift) & 255) * (frame ? 3 : 5) / 5);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF_8));
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(type.getBytes(UTF_8));
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- state helpers

    private Map<String, Use> run(Ref r) { return runs.computeIfAbsent(r.runKey(), k -> new HashMap<>()); }

    /** What holds or books a seat on this run now (expired holds drop out), or null when free. */
    private Use use(Ref r, String seat) {
        Use u = run(r).get(seat);
        if (u != null && u.until > 0 && u.until < System.currentTimeMillis()) {
            run(r).remove(seat);
            return null;
        }
        return u;
    }

    private int taken(Ref r) {
        int n = 0;
        for (Seat s : data.layout(r.trip).seats) if (use(r, s.no) != null) n++;
        return n;
    }

    /** Why the seat cannot go to this customer, or null; a customer's own hold does not stand in the way. */
    private String unavailable(Ref r, String seatNo, String gender, String owner) {
        Seat s = data.seat(r.trip, seatNo);
        if (s == null) return "Seat " + seatNo + " is not on this bus.";
        if (s.ladies && gender.equals("M")) return "Seat " + s.no + " is for ladies only.";
        Use u = use(r, s.no);
        if (u == null || (u.until > 0 && u.owner.equals(owner))) return null;
        return u.until == 0 ? "Seat " + s.no + " is already booked." : "Seat " + s.no + " is held by another customer; please choose another seat.";
    }

    private void hold(Ref r, String seat, String gender, String owner, Order order) {
        Use u = new Use();
        u.gender = gender; u.owner = owner; u.order = order;
        u.until = System.currentTimeMillis() + data.holdMinutes * 60000L;
        run(r).put(seat, u);
    }

    /** Frees a seat of this leg's order (hold or booking). */
    private void release(Leg l, String seat) {
        Use u = run(l.ref).get(seat);
        if (u != null && u.order == l.order) run(l.ref).remove(seat);
    }

    private boolean departed(Ref r) { return r.departs().isBefore(LocalDateTime.now()); }

    private Price price(Ref r, List<String[]> seats, Coupon c) {
        Price p = new Price();
        for (String[] sg : seats) {
            Seat s = data.seat(r.trip, sg[0]);
            if (s == null || p.seats.contains(s.no)) continue;
            double base = data.baseFare(r, s.category);
            double off = c == null ? 0 : c.kind.equals("percent") ? BookingData.round2(base * c.value / 100) : Math.min(c.value, base);
            double net = BookingData.round2(base - off);
            double[] tax = data.tax(r.trip.route, net);
            p.seats.add(s.no); p.genders.add(sg[1]); p.base.add(net); p.tax.add(tax[0]); p.raw.add(tax[1]);
            p.total.add(BookingData.round2(net + tax[0]));
            p.discount += off;
        }
        return p;
    }

    private Coupon coupon(String code) {
        for (Coupon c : data.coupons) if (c.code.equalsIgnoreCase(code.trim())) return c;
        return null;
    }

    /** Why a coupon cannot be used today by this customer, or null. */
    private String couponProblem(Coupon c, String code, String email, String mobile) {
        if (code.trim().isEmpty()) return "";
        if (c == null) return "Coupon code " + code.trim() + " is not valid.";
        LocalDate today = LocalDate.now();
        if (today.isAfter(c.to)) return "Coupon code " + c.code + " has expired.";
        if (today.isBefore(c.from)) return "Coupon code " + c.code + " is not valid yet.";
        if (c.firstTrip) for (Order o : orders.values())
            if (o.paid && (o.email.equalsIgnoreCase(email.trim()) || (!mobile.trim().isEmpty() && o.mobile.equals(mobile.trim()))))
                return "Coupon code " + c.code + " is only for your first trip.";
        return null;
    }

    private Customer customer(String email, String mobile) {
        for (Customer c : customers)
            if ((email != null && c.email.equalsIgnoreCase(email.trim())) || (mobile != null && c.mobile.equals(mobile.trim()))) return c;
        return null;
    }

    private Leg leg(String pnr) {
        int n = toInt(pnr);
        for (Order o : orders.values()) for (Leg l : o.legs) if (l.pnr == n) return l;
        return null;
    }

    private Leg legById(String id, String pnr, String orderNo) {
        for (Order o : orders.values())
            for (Leg l : o.legs)
                if (l.id == toInt(id) && l.pnr == toInt(pnr) && (orderNo.isEmpty() || o.no == toInt(orderNo))) return l;
        return null;
    }

    private void mail(String mobile, String email, String text) {
        String line = "To " + mobile + " / " + email + ": " + text;
        outbox.add(line);
        System.out.println("[booking stand-in outbox] " + line);
    }

    private String journey(Leg l) {
        return subRoute(l) + ", " + l.ref.date.format(BookingData.DMY) + " " + BookingData.clock(l.ref.trip.depart + l.ref.from.min);
    }

    private String subRoute(Leg l) { return data.city(l.ref.from.city) + " To " + data.city(l.ref.to.city); }

    private static List<String> all(Leg l) {
        List<String> a = new ArrayList<>(l.seats);
        a.addAll(l.cancelled);
        return a;
    }

    private static String owner(String mobile, String email) { return mobile.trim() + "|" + email.trim().toLowerCase(); }

    /** "A1,M|A2,F", "A1,M,base,tax,total#A2,..." or "A1,A2" (genders then from the CSV given) as [seat, M/F/""] pairs. */
    private static List<String[]> seatList(String text, String genders) {
        List<String[]> out = new ArrayList<>();
        String[] g = genders.split(",");
        for (String part : text.split("[|#]")) {
            String[] f = part.split(",");
            if (f.length > 1 && gender(f[1]) != null) {
                if (!f[0].isBlank()) out.add(new String[]{f[0].trim(), gender(f[1])});
            } else for (String s : f) {
                String gg = out.size() < g.length ? gender(g[out.size()]) : "";
                if (!s.isBlank()) out.add(new String[]{s.trim(), gg == null ? "" : gg});
            }
        }
        return out;
    }

    private static String gender(String t) {
        String s = t.trim().toUpperCase();
        return s.equals("M") || s.equals("MALE") ? "M" : s.equals("F") || s.equals("FEMALE") ? "F" : s.isEmpty() ? "" : null;
    }

    private static List<String> seatNos(String csv) {
        List<String> out = new ArrayList<>();
        for (String s : csv.split(",")) if (!s.isBlank() && !out.contains(s.trim())) out.add(s.trim());
        return out;
    }

    private static String names(List<String[]> seats) {
        List<String> n = new ArrayList<>();
        for (String[] s : seats) n.add(s[0]);
        return String.join(", ", n);
    }

    private static double sum(List<Double> l) {
        double s = 0;
        for (double d : l) s += d;
        return BookingData.round2(s);
    }

    private static String join(List<Double> l) {
        StringBuilder b = new StringBuilder();
        for (double d : l) b.append(b.length() > 0 ? "," : "").append(d);
        return b.toString();
    }

    /** The app escapes some names twice ("&amp;amp;"); keep the text the user typed. */
    private static String plain(String s) { return s.replace("&amp;", "&"); }

    private static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- request reading (by local name, any namespace)

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        return null;
    }

    private static Element first(Element scope, String localName) {
        NodeList l = scope.getElementsByTagNameNS("*", localName);
        return l.getLength() == 0 ? null : (Element) l.item(0);
    }

    private static List<Element> all(Element scope, String localName) {
        List<Element> out = new ArrayList<>();
        NodeList l = scope.getElementsByTagNameNS("*", localName);
        for (int i = 0; i < l.getLength(); i++) out.add((Element) l.item(i));
        return out;
    }

    /** Trimmed text of the first element with this local name under scope, or "". */
    private static String v(Element scope, String localName) {
        Element e = first(scope, localName);
        return e == null ? "" : e.getTextContent().trim();
    }
}
