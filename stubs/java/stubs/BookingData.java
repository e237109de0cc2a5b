/*
 * Part of stubs/, the stand-in replacement of the operator's booking service for tests and local
 * runs. This class reads booking-data.xml (cities, seat layouts, buses, routes, trips, coupons,
 * cancellation policy, texts, contacts, pictures, seat colours, seed customers) with the JDK's XML
 * parser and holds it, with the fare and time rules that work on it.
 */
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class BookingData {

    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter REF_DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    static final class Seat { int id, row, col, rowSpan, category; String no, berth; boolean ladies; }
    static final class Layout { int id; String name; List<Seat> seats = new ArrayList<>(); }
    static final class Bus { int id, type, layout; String name, amenities; boolean ac, star; }
    static final class Point { int id, min; String name; }
    static final class Stop { int city, km, min; List<Point> points = new ArrayList<>(); }
    static final class Route { int id; String name; double tax; boolean roundUp; List<Stop> stops = new ArrayList<>(); }
    static final class Trip { int id, depart; Route route; Bus bus; Set<DayOfWeek> days; double seatFare, sleeperFare; }
    static final class Coupon { int id; String code, kind, message; double value; LocalDate from, to; boolean firstTrip; }
    static final class Rule { int hours; double percent; }
    static final class Picture { int id, type; String name, colour, text, duration; LocalDate from, to; }
    static final class Customer { int id; String name, email, mobile, password, gender; }

    /** A bus boarding on one day between two cities of its route: what a ReferenceNumber names. */
    static final class Ref {
        Trip trip; LocalDate date; Stop from, to;   // date: the day the bus reaches the boarding city

        String number() {
            return trip.id + "-" + date.format(REF_DAY) + "-" + from.city + "-" + to.city;
        }
        /** The day the run left its first stop: before date when it boards after midnight. */
        LocalDate runDay() { return date.minusDays((trip.depart + from.min) / 1440); }
        String runKey() { return trip.id + "@" + runDay(); }
        /** When the bus leaves the boarding city. */
        LocalDateTime departs() { return runDay().atStartOfDay().plusMinutes(trip.depart + from.min); }
        LocalDateTime arrives() { return runDay().atStartOfDay().plusMinutes(trip.depart + to.min); }
    }

    int companyId, holdMinutes;
    String companyName, aboutHtml, termsHtml, policyText;
    Map<String, String> app = new LinkedHashMap<>(), colours = new LinkedHashMap<>();
    Map<Integer, String> cities = new LinkedHashMap<>();
    Map<Integer, Layout> layouts = new LinkedHashMap<>();
    Map<Integer, Bus> buses = new LinkedHashMap<>();
    Map<Integer, Route> routes = new LinkedHashMap<>();
    List<Trip> trips = new ArrayList<>();
    List<Coupon> coupons = new ArrayList<>();
    List<Rule> rules = new ArrayList<>();
    List<Map<String, String>> contacts = new ArrayList<>();
    List<Picture> pictures = new ArrayList<>();
    List<Customer> customers = new ArrayList<>();

    /** Reads booking-data.xml from the class path (test resources), else from stubs/data/. */
    static BookingData load() {
        try (InputStream in = open()) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setCoalescing(true);
            return new BookingData(f.newDocumentBuilder().parse(in).getDocumentElement());
        } catch (Exception e) {
            throw new IllegalStateException("cannot read booking-data.xml", e);
        }
    }

    private static InputStream open() throws Exception {
        InputStream in = BookingData.class.getResourceAsStream("/booking-data.xml");
        return in != null ? in : new FileInputStream(new File("stubs/data/booking-data.xml"));
    }

    private BookingData(Element root) {
        companyId = num(root, "company-id");
        companyName = root.getAttribute("company-name");
        holdMinutes = num(root, "hold-minutes");
        app = attrs(first(root, "app"));
        colours = attrs(first(root, "seat-colours"));
        for (Element e : all(root, "city")) cities.put(num(e, "id"), e.getAttribute("name"));
        for (Element l : all(root, "layout")) {
            Layout layout = new Layout();
            layout.id = num(l, "id");
            layout.name = l.getAttribute("name");
            for (Element d : all(l, "deck")) readDeck(layout, d);
            layouts.put(layout.id, layout);
        }
        for (Element e : all(root, "bus")) {
            Bus b = new Bus();
            b.id = num(e, "id"); b.type = num(e, "type"); b.layout = num(e, "layout");
            b.name = e.getAttribute("name"); b.amenities = e.getAttribute("amenities");
            b.ac = "1".equals(e.getAttribute("ac")); b.star = "1".equals(e.getAttribute("star"));
            buses.put(b.id, b);
        }
        for (Element e : all(root, "route")) {
            Route r = new Route();
            r.id = num(e, "id"); r.name = e.getAttribute("name");
            r.tax = Double.parseDouble(e.getAttribute("tax"));
            r.roundUp = "1".equals(e.getAttribute("tax-round-up"));
            for (Element s : all(e, "stop")) {
                Stop stop = new Stop();
                stop.city = num(s, "city"); stop.km = num(s, "km"); stop.min = num(s, "min");
                for (String p : s.getAttribute("points").split("#")) {
                    String[] t = p.split("\\|");
                    Point point = new Point();
                    point.id = Integer.parseInt(t[0]); point.name = t[1]; point.min = Integer.parseInt(t[2]);
                    stop.points.add(point);
                }
                r.stops.add(stop);
            }
            routes.put(r.id, r);
        }
        for (Element e : all(root, "trip")) {
            Trip t = new Trip();
            t.id = num(e, "id"); t.route = routes.get(num(e, "route")); t.bus = buses.get(num(e, "bus"));
            String[] hm = e.getAttribute("depart").split(":");
            t.depart = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
            t.days = EnumSet.noneOf(DayOfWeek.class);
            for (DayOfWeek d : DayOfWeek.values()) {
                String days = e.getAttribute("days");
                if (days.equals("daily") || days.contains(d.getDisplayName(java.time.format.TextStyle.SHORT, Locale.ENGLISH))) t.days.add(d);
            }
            t.seatFare = Double.parseDouble(e.getAttribute("seat-fare"));
            t.sleeperFare = e.hasAttribute("sleeper-fare") ? Double.parseDouble(e.getAttribute("sleeper-fare")) : t.seatFare;
            trips.add(t);
        }
        for (Element e : all(root, "coupon")) {
            Coupon c = new Coupon();
            c.id = num(e, "id"); c.code = e.getAttribute("code"); c.kind = e.getAttribute("kind");
            c.value = Double.parseDouble(e.getAttribute("value")); c.message = e.getAttribute("message");
            c.from = LocalDate.parse(e.getAttribute("from")); c.to = LocalDate.parse(e.getAttribute("to"));
            c.firstTrip = "true".equals(e.getAttribute("first-trip"));
            coupons.add(c);
        }
        for (Element e : all(root, "rule")) {
            Rule r = new Rule();
            r.hours = num(e, "hours"); r.percent = Double.parseDouble(e.getAttribute("percent"));
            rules.add(r);
        }
        rules.sort((a, b) -> b.hours - a.hours);
        policyText = first(first(root, "cancellation-policy"), "text").getTextContent().trim();
        aboutHtml = first(root, "about").getTextContent().trim();
        termsHtml = first(root, "terms").getTextContent().trim();
        for (Element e : all(root, "contact")) contacts.add(attrs(e));
        for (Element e : all(root, "picture")) {
            Picture p = new Picture();
            p.id = num(e, "id"); p.type = num(e, "type"); p.name = e.getAttribute("name");
            p.colour = e.getAttribute("colour"); p.text = e.getAttribute("text"); p.duration = e.getAttribute("duration");
            p.from = LocalDate.parse(e.getAttribute("from")); p.to = LocalDate.parse(e.getAttribute("to"));
            pictures.add(p);
        }
        for (Element e : all(root, "customer")) {
            Customer c = new Customer();
            c.id = num(e, "id"); c.name = e.getAttribute("name"); c.email = e.getAttribute("email");
            c.mobile = e.getAttribute("mobile"); c.password = e.getAttribute("password"); c.gender = e.getAttribute("gender");
            customers.add(c);
        }
    }

    /** One text line per row; sleeper decks (category 1) put tall berths two cells apart. */
    private void readDeck(Layout layout, Element deck) {
        int category = num(deck, "category");
        int row = 0;
        for (String line : deck.getTextContent().split("\n")) {
            if (line.isBlank()) continue;
            row++;
            String[] tokens = line.trim().split("\\s+");
            for (int c = 0; c < tokens.length; c++) {
                if (tokens[c].equals(".")) continue;
                Seat s = new Seat();
                s.id = layout.seats.size() + 1;
                s.ladies = tokens[c].endsWith("*");
                s.no = s.ladies ? tokens[c].substring(0, tokens[c].length() - 1) : tokens[c];
                s.berth = deck.getAttribute("berth");
                s.category = category;
                s.row = category == 1 ? row * 2 - 1 : row;
                s.rowSpan = category == 1 ? 1 : 0;
                s.col = c + 1;
                layout.seats.add(s);
            }
        }
    }

    Layout layout(Trip t) { return layouts.get(t.bus.layout); }

    Seat seat(Trip t, String no) {
        for (Seat s : layout(t).seats) if (s.no.equalsIgnoreCase(no.trim())) return s;
        return null;
    }

    Stop stop(Route r, int city) {
        for (Stop s : r.stops) if (s.city == city) return s;
        return null;
    }

    boolean runsOn(Trip t, LocalDate d) { return t.days.contains(d.getDayOfWeek()); }

    /** The bus of trip t boarding on date d between two cities, or null when it does not go that way that day. */
    Ref ref(Trip t, LocalDate d, int from, int to) {
        if (t == null || d == null) return null;
        Stop a = stop(t.route, from), b = stop(t.route, to);
        if (a == null || b == null || a.min >= b.min) return null;
        Ref r = new Ref();
        r.trip = t; r.date = d; r.from = a; r.to = b;
        return runsOn(t, r.runDay()) ? r : null;
    }

    /** Parses "trip-yyyyMMdd-from-to" as number() writes it; null when it names no bus. */
    Ref ref(String number) {
        try {
            String[] p = number.trim().split("-");
            for (Trip t : trips)
                if (t.id == Integer.parseInt(p[0]))
                    return ref(t, LocalDate.parse(p[1], REF_DAY), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
        } catch (Exception e) {
            // not a reference this service gave out
        }
        return null;
    }

    /** Base fare of a seat category (0 seater, 1 sleeper, 2 semi-sleeper) on the part of the route. */
    double baseFare(Ref r, int category) {
        double full = category == 1 ? r.trip.sleeperFare : r.trip.seatFare;
        int routeKm = r.trip.route.stops.get(r.trip.route.stops.size() - 1).km;
        double share = full * (r.to.km - r.from.km) / routeKm;
        return Math.max(100, Math.ceil(share / 20 - 1e-9) * 20);
    }

    /** Service tax on a base fare, [tax, tax before rounding up]. */
    double[] tax(Route r, double base) {
        double raw = round2(base * r.tax / 100);
        return new double[]{r.roundUp ? Math.ceil(raw - 1e-9) : raw, raw};
    }

    boolean hasCategory(Trip t, int category) {
        for (Seat s : layout(t).seats) if (s.category == category) return true;
        return false;
    }

    /** Refund percent for a departure, or -1 when the bus has already left. */
    double refundPercent(LocalDateTime departs, LocalDateTime now) {
        double hoursLeft = java.time.Duration.between(now, departs).toMinutes() / 60.0;
        if (hoursLeft < 0) return -1;
        for (Rule r : rules) if (hoursLeft >= r.hours) return r.percent;
        return 0;
    }

    String city(int id) { return cities.getOrDefault(id, ""); }

    static String clock(int minuteOfDay) {
        int m = ((minuteOfDay % 1440) + 1440) % 1440;
        return String.format(Locale.ENGLISH, "%02d:%02d %s", (m / 60 + 11) % 12 + 1, m % 60, m < 720 ? "AM" : "PM");
    }

    static double round2(double v) { return Math.round(v * 100) / 100.0; }

    /** dd-MM-yyyy or yyyy-MM-dd (a time after it is ignored); null when neither. */
    static LocalDate day(String text) {
        String t = text.trim();
        try {
            return t.length() >= 10 && t.charAt(4) == '-' ? LocalDate.parse(t.substring(0, 10)) : LocalDate.parse(t, DMY);
        } catch (Exception e) {
            return null;
        }
    }

    private static int num(Element e, String attr) { return Integer.parseInt(e.getAttribute(attr).trim()); }

    private static Map<String, String> attrs(Element e) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node a = e.getAttributes().item(i);
            m.put(a.getNodeName(), a.getNodeValue());
        }
        return m;
    }

    private static Element first(Element e, String tag) { return (Element) e.getElementsByTagName(tag).item(0); }

    private static List<Element> all(Element e, String tag) {
        List<Element> list = new ArrayList<>();
        NodeList l = e.getElementsByTagName(tag);
        for (int i = 0; i < l.getLength(); i++) list.add((Element) l.item(i));
        return list;
    }
}
