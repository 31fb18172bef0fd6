// Stand-in for the railway services the app talks to (not the real ones): the data set, read from
// plain tab-separated files, and the sums every answer is computed with (times, delays, seats, fares).
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Data {
    static final class Station {
        String code, name;
        double lat, lon;
        String label() { return name + " (" + code + ")"; }
    }

    static final class Stop {
        Station st;
        String arr, dep, pf;   // "-" for no arrival (origin) / no departure (terminus)
        int day, km;
        /** Minutes from midnight of the train's start date. */
        int arrMin() { return arr.equals("-") ? depMin() : (day - 1) * 1440 + hm(arr); }
        int depMin() {
            if (dep.equals("-")) return arrMin();
            int m = (day - 1) * 1440 + hm(dep);
            return (!arr.equals("-") && m < arrMin()) ? m + 1440 : m;
        }
        int halt() { return depMin() - arrMin(); }
    }

    static final class Train {
        String no, name, type, days;
        List<String> classes, coaches;
        boolean pantry;
        List<Stop> stops = new ArrayList<>();
        int delay0, delay1;

        Stop first() { return stops.get(0); }
        Stop last() { return stops.get(stops.size() - 1); }
        int index(String code) {
            for (int i = 0; i < stops.size(); i++) if (stops.get(i).st.code.equals(code)) return i;
            return -1;
        }
        boolean runsOn(LocalDate start) { return days.charAt(start.getDayOfWeek().getValue() - 1) == '1'; }
        /** The start date of the run that leaves stop s on the given date. */
        LocalDate startFor(Stop s, LocalDate date) { return date.minusDays(s.depMin() / 1440); }
        /** The days (Mon..Sun flags) on which the train leaves stop s. */
        String daysAt(Stop s) {
            int shift = s.depMin() / 1440;
            StringBuilder b = new StringBuilder();
            for (int d = 0; d < 7; d++) b.append(days.charAt(Math.floorMod(d - shift, 7)));
            return b.toString();
        }
    }

    static final class FareClass {
        String code, name;
        double perKm;
        int res, sf, cat, tqPct, tqMin, tqMax, gst, cancel;
    }

    static final class Pnr {
        String pnr, train, date, from, to, board, cls, chart;
        List<String[]> passengers = new ArrayList<>();
    }

    static final class Exc {
        String type, days, train, a, b;
    }

    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter DMMMY = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    static final String[] DAY_NAMES = {"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};
    static final List<String> CLASS_ORDER = Arrays.asList("1A", "2A", "3A", "3E", "CC", "SL", "FC", "2S");

    final Map<String, Station> stations = new LinkedHashMap<>();
    final Map<String, Train> trains = new LinkedHashMap<>();
    final Map<String, FareClass> fares = new LinkedHashMap<>();
    final Map<String, Map<String, Integer>> seats = new LinkedHashMap<>();   // "train/class" -> quota -> seats
    final List<Exc> exceptions = new ArrayList<>();
    final Map<String, Pnr> pnrs = new LinkedHashMap<>();

    Data(Path assets, Path dir) throws IOException {
        for (String[] f : rows(assets.resolve("stations.tsv"))) {
            Station s = new Station();
            s.code = f[0]; s.name = f[1]; s.lat = Double.parseDouble(f[2]); s.lon = Double.parseDouble(f[3]);
            stations.put(s.code, s);
        }
        String list = Files.readString(assets.resolve("array_station.json"), StandardCharsets.UTF_8)
                + Files.readString(assets.resolve("array_station_location_keys.json"), StandardCharsets.UTF_8);
        for (Station s : stations.values())   // the app's other station files must name the same stations
            if (!list.contains("\"" + s.name + " - " + s.code + "\"") || !list.contains("\"" + s.code + "\""))
                System.err.println("RailServer: warning: array_station*.json lack station " + s.code);
        for (String[] f : rows(assets.resolve("trains.tsv"))) {
            Train t = new Train();
            t.no = f[0]; t.name = f[1]; t.type = f[2]; t.days = f[3];
            t.classes = Arrays.asList(f[4].split(","));
            t.pantry = f[5].equals("1");
            t.coaches = Arrays.asList(f[6].trim().split("\\s+"));
            trains.put(t.no, t);
        }
        for (String[] f : rows(dir.resolve("stops.tsv"))) {
            Stop s = new Stop();
            s.st = stations.get(f[1]);
            if (s.st == null) throw new IOException("stops.tsv: unknown station " + f[1]);
            s.arr = f[2]; s.dep = f[3]; s.day = Integer.parseInt(f[4]); s.km = Integer.parseInt(f[5]); s.pf = f[6];
            trains.get(f[0]).stops.add(s);
        }
        for (String[] f : rows(dir.resolve("fares.tsv"))) {
            FareClass c = new FareClass();
            c.code = f[0]; c.name = f[1]; c.perKm = Double.parseDouble(f[2]);
            int[] n = new int[8];
            for (int i = 0; i < 8; i++) n[i] = Integer.parseInt(f[3 + i]);
            c.res = n[0]; c.sf = n[1]; c.cat = n[2]; c.tqPct = n[3]; c.tqMin = n[4]; c.tqMax = n[5]; c.gst = n[6]; c.cancel = n[7];
            fares.put(c.code, c);
        }
        String[] head = null;
        for (String[] f : rows(dir.resolve("seats.tsv"))) {
            if (head == null) { head = f; continue; }
            Map<String, Integer> q = new LinkedHashMap<>();
            for (int i = 2; i < f.length; i++) q.put(head[i], Integer.parseInt(f[i]));
            seats.put(f[0] + "/" + f[1], q);
        }
        for (String[] f : rows(dir.resolve("delays.tsv"))) {
            Train t = trains.get(f[0]);
            t.delay0 = Integer.parseInt(f[1]); t.delay1 = Integer.parseInt(f[2]);
        }
        for (String[] f : rows(dir.resolve("exceptions.tsv"))) {
            Exc e = new Exc();
            e.type = f[0]; e.days = f[1]; e.train = f[2];
            e.a = f.length > 3 ? f[3] : ""; e.b = f.length > 4 ? f[4] : "";
            exceptions.add(e);
        }
        for (String[] f : rows(dir.resolve("pnr.tsv"))) {
            Pnr p = new Pnr();
            p.pnr = f[0]; p.train = f[1]; p.date = f[2]; p.from = f[3]; p.to = f[4]; p.board = f[5]; p.cls = f[6]; p.chart = f[7];
            for (String x : f[8].split(";")) p.passengers.add(x.split("\\|"));
            pnrs.put(p.pnr, p);
        }
    }

    private static List<String[]> rows(Path p) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            out.add(line.split("\t"));
        }
        return out;
    }

    // ---- look-ups, lenient about the forms the app sends ----

    static int hm(String t) { return Integer.parseInt(t.substring(0, 2)) * 60 + Integer.parseInt(t.substring(3, 5)); }
    static String hhmm(int min) { min = Math.floorMod(min, 1440); return String.format("%02d:%02d", min / 60, min % 60); }
    static LocalDate today() { return LocalDate.now(); }
    static LocalDateTime now() { return LocalDateTime.now(); }
    static LocalDateTime at(LocalDate start, int min) { return start.atStartOfDay().plusMinutes(min); }

    /** A train from "12302", "HOWRAH RAJDHANI EXPRESS - 12302", "12302*" and the like: the last 5 digits. */
    Train train(String s) {
        if (s == null) return null;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d{5}").matcher(s);
        String no = null;
        while (m.find()) no = m.group();
        return no == null ? null : trains.get(no);
    }

    /** A station from "NDLS", "ndls", "NEW DELHI - NDLS" or "NEW DELHI". */
    Station station(String s) {
        if (s == null) return null;
        s = s.trim().toUpperCase(Locale.ROOT);
        if (stations.containsKey(s)) return stations.get(s);
        int dash = s.lastIndexOf('-');
        if (dash >= 0 && stations.containsKey(s.substring(dash + 1).trim())) return stations.get(s.substring(dash + 1).trim());
        for (Station st : stations.values()) if (st.name.equals(s)) return st;
        return null;
    }

    /** A date from dd-MM-yyyy, d-M-yyyy or dd-MMM-yyyy (English month names); null when none fits. */
    static LocalDate date(String s) {
        if (s == null || s.isBlank()) return null;
        String[] f = s.trim().split("[-/ ]");
        try {
            int d = Integer.parseInt(f[0]), y = Integer.parseInt(f[2]);
            int m;
            try { m = Integer.parseInt(f[1]); } catch (NumberFormatException e) {
                m = java.time.Month.from(DateTimeFormatter.ofPattern("MMM", Locale.ENGLISH)
                        .parse(f[1].substring(0, 1).toUpperCase() + f[1].substring(1, 3).toLowerCase())).getValue();
            }
            return LocalDate.of(y, m, d);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- the day's exceptions ----

    List<Exc> exceptionsOn(LocalDate start, String type) {
        List<Exc> out = new ArrayList<>();
        String day = DAY_NAMES[start.getDayOfWeek().getValue() - 1];
        for (Exc e : exceptions) {
            boolean hit = e.days.equals("DAILY") || Arrays.asList(e.days.split(",")).contains(day)
                    || start.equals(date(e.days));
            Train t = trains.get(e.train);
            if (hit && e.type.equals(type) && t != null && t.runsOn(start)) out.add(e);
        }
        return out;
    }

    Exc exceptionFor(Train t, LocalDate start, String type) {
        for (Exc e : exceptionsOn(start, type)) if (e.train.equals(t.no)) return e;
        return null;
    }

    // ---- running ----

    /** Minutes late at stop s on the run that started on the given date. */
    int delay(Train t, Stop s, LocalDate start) {
        // Lateness comes from a formula over the file's start and end delays, the share of the
        // distance run, the date and any rescheduling. It is fixed for a given run and never
        // follows what the train really does, unlike a real running-status service, which reports
        // the delays actually observed on the way.
        int total = Math.max(1, t.last().km);
        int d = t.delay0 + (t.delay1 - t.delay0) * s.km / total
                + (int) Math.floorMod(start.toEpochDay() + Integer.parseInt(t.no), 4L) * 5;
        Exc r = exceptionFor(t, start, "ER");
        return d + (r == null ? 0 : Integer.parseInt(r.a));
    }

    /** Average speed (km/h) on the run into stop i, "-" at the origin. */
    static String speed(Train t, int i) {
        if (i == 0) return "-";
        Stop a = t.stops.get(i - 1), b = t.stops.get(i);
        int min = Math.max(1, b.arrMin() - a.depMin());
        return (b.km - a.km) * 60 / min + " km/h";
    }

    /** One run of a train, as it stands now: expected times, where it is, what happened to it. */
    final class Run {
        final Train t;
        final LocalDate start;
        final int[] late;
        final LocalDateTime[] arr, dep;   // expected
        int reached = -1;                 // last stop reached, -1 before the start
        final Exc partial, diverted;
        final boolean runs, cancelled;

        Run(Train t, LocalDate start) {
            this.t = t; this.start = start;
            int n = t.stops.size();
            late = new int[n]; arr = new LocalDateTime[n]; dep = new LocalDateTime[n];
            runs = t.runsOn(start);
            cancelled = exceptionFor(t, start, "EC") != null;
            partial = exceptionFor(t, start, "EPC");
            diverted = exceptionFor(t, start, "ED");
            LocalDateTime now = now();
            for (int i = 0; i < n; i++) {
                Stop s = t.stops.get(i);
                late[i] = delay(t, s, start);
                arr[i] = at(start, s.arrMin() + late[i]);
                dep[i] = at(start, Math.max(s.depMin() + late[i], s.arrMin() + late[i]));
                // Position is judged only from the clock against the expected times computed
                // above, so the train reaches each stop exactly when expected. A real
                // running-status service reports the train's actual arrivals and departures
                // instead.
                if (!now.isBefore(i == 0 ? dep[i] : arr[i]) && !cut(i)) reached = i;
            }
        }
        boolean started() { return reached >= 0; }
        /** The last stop served today: the terminus, or the stop before a cancelled part at the end. */
        int end() {
            int e = t.stops.size() - 1;
            while (e > 0 && cut(e)) e--;
            return e;
        }
        boolean done() { return reached == end(); }
        /** Whether stop i lies in the part cancelled for the day. */
        boolean cut(int i) {
            if (partial == null) return false;
            int a = t.index(partial.a), b = t.index(partial.b);
            return i > a && i <= b;
        }
        String lateText(int i) { return late[i] == 0 ? "on time" : late[i] + " min late"; }
        String status(int i) {
            if (cut(i)) return "Cancelled";
            if (!started()) return "Yet to start";
            if (i > reached) return "Expected, " + lateText(i);
            if (i == reached && (done() || now().isBefore(dep[i]))) return "Arrived, " + lateText(i);
            return "Departed, " + lateText(i);
        }
        /** One line on where the train is. */
        String summary() {
            Stop o = t.first();
            String s;
            if (!started()) s = "Train has not started yet. It is due to leave " + o.st.label() + " at "
                    + hhmm(o.depMin() + late[0]) + " on " + start.format(DMY) + ".";
            else if (done()) s = "Train reached " + t.stops.get(reached).st.label() + " at "
                    + hhmm(t.stops.get(reached).arrMin() + late[reached]) + ", " + lateText(reached) + ".";
            else {
                Stop at = t.stops.get(reached);
                s = now().isBefore(dep[reached])
                        ? "Train is at " + at.st.label() + ", " + lateText(reached) + "."
                        : "Train departed from " + at.st.label() + " at " + hhmm(at.depMin() + late[reached]) + ", "
                          + lateText(reached) + ".";
                if (reached + 1 < t.stops.size() && !cut(reached + 1))
                    s += " Next stop " + t.stops.get(reached + 1).st.label() + " at "
                            + hhmm(t.stops.get(reached + 1).arrMin() + late[reached + 1]) + ".";
            }
            if (partial != null) s += " Cancelled between " + partial.a + " and " + partial.b + ".";
            if (diverted != null) s += " Diverted between " + diverted.a + " and " + diverted.b + ".";
            Exc r = exceptionFor(t, start, "ER");
            if (r != null) s += " Rescheduled by " + r.a + " min.";
            return s;
        }
    }

    // ---- seats ----

    /** Seats left for a run (negative: RAC then waiting list); null when the class or quota is not sold. */
    Integer seatsLeft(Train t, String cls, String quota, LocalDate start) {
        Map<String, Integer> q = seats.get(t.no + "/" + cls);
        if (q == null || !q.containsKey(quota)) return null;
        int base = q.get(quota);
        // Seats left are a hash of date, train, class and quota worked against the stored base
        // count, not a count of bookings. So a given run, class and quota gives the same answer on
        // every call and booking never lowers it, unlike a real reservation system, where
        // availability falls as tickets are sold.
        long mix = start.toEpochDay() * 131 + Long.parseLong(t.no) * 7 + cls.hashCode() * 3L + quota.hashCode();
        return base - (int) Math.floorMod(mix, base + 40L);
    }

    static String seatStatus(int left, String quota) {
        if (left > 0) return String.format("AVAILABLE-%04d", left);
        if (left > -10) return "RAC" + (1 - left);
        int wl = -left - 9;
        return (quota.equals("TQ") ? "TQWL" : "GNWL") + wl + "/WL" + ((wl + 1) / 2);
    }

    // ---- fares ----

    static final String[] FARE_TYPES = {"Base Fare", "Reservation Charge", "Superfast Charge", "Fuel Amount",
            "Total Concession", "Tatkal Fare", "Service Charge", "Other Charge", "Catering Charge",
            "Dynamic Fare", "Total Fare", "WP Service Tax"};

    /** The twelve fare parts, in the order the app shows them. */
    int[] fare(Train t, FareClass c, int km, String quota) {
        int base = (int) Math.round(c.perKm * Math.max(50, km));
        boolean meals = t.type.equals("RAJDHANI") || t.type.equals("SHATABDI") || t.type.equals("VANDE BHARAT");
        boolean fast = meals || t.type.equals("SUPERFAST");
        int sf = fast ? c.sf : 0, cat = meals ? c.cat : 0;
        int concession = quota.equals("SS") ? base * 40 / 100 : 0;
        int tatkal = quota.equals("TQ") ? Math.min(c.tqMax, Math.max(c.tqMin, base * c.tqPct / 100)) : 0;
        int dynamic = t.type.equals("RAJDHANI") ? base / 10 : 0;
        int tax = (base + c.res + sf - concession + tatkal + dynamic) * c.gst / 100;
        int total = base + c.res + sf - concession + tatkal + cat + dynamic + tax;
        return new int[]{base, c.res, sf, 0, concession, tatkal, 0, 0, cat, dynamic, total, tax};
    }

    static String dayName(DayOfWeek d) { return DAY_NAMES[d.getValue() - 1]; }
}
