// Stand-in for the railway services the app talks to (not the real ones): the JSON answers
// (route.php, ConfirmTkt PNR and availability, findtrains, seat, fare, livestation,
// newtrainschedule, newlivestatus), each computed from the request and the data set.
package server;

import server.Data.FareClass;
import server.Data.Pnr;
import server.Data.Run;
import server.Data.Station;
import server.Data.Stop;
import server.Data.Train;
import server.RailServer.Req;
import server.RailServer.Res;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static server.Data.DMY;
import static server.Data.hhmm;
import static server.RailServer.obj;

final class Api {
    private Api() {}

    static String arrival(Stop s) { return s.arr.equals("-") ? "Source" : s.arr; }
    static String departure(Stop s) { return s.dep.equals("-") ? "Destination" : s.dep; }

    /** GET railenquiry.in/enquiry/route.php?trainno=N. Unknown train: 404 {"error"} (the app's retry dialog). */
    static Res routePhp(Data d, Req r) {
        Train t = d.train(r.p("trainno"));
        if (t == null) return Res.json(404, obj("error", "Train " + r.p("trainno", "") + " not found"));
        List<Object> st = new ArrayList<>();
        for (Stop s : t.stops)
            st.add(obj("stcode", s.st.code, "stname", s.st.name, "arrival", arrival(s), "departure", departure(s),
                    "dayno", String.valueOf(s.day), "distance", String.valueOf(s.km), "platform", s.pf,
                    "halt", String.valueOf(s.halt())));
        String[] keys = {"mon", "tue", "wed", "thr", "fri", "sat", "sun"};
        Map<String, Object> info = obj("traintype", t.type, "pantry", t.pantry ? "1" : "0");
        for (int i = 0; i < 7; i++) info.put(keys[i], String.valueOf(t.days.charAt(i)));
        return Res.json(obj("trainno", t.no, "trainname", t.name, "fromname", t.first().st.name,
                "fromcode", t.first().st.code, "toname", t.last().st.name, "tocode", t.last().st.code,
                "traininfo", info, "stations", st));
    }

    /** GET api.confirmtkt.com/api/pnr/status/PNR. Unknown PNR: 404 {"Error"} (the app's server-error dialog). */
    static Res pnr(Data d, String no) {
        Pnr p = d.pnrs.get(no == null ? "" : no.trim());
        if (p == null) return Res.json(404, obj("Error", "PNR " + no + " is not valid or has been flushed"));
        Train t = d.trains.get(p.train);
        LocalDate doj = p.date.matches("[+-]\\d+") ? Data.today().plusDays(Integer.parseInt(p.date)) : Data.date(p.date);
        Stop board = t.stops.get(t.index(p.board));
        LocalDateTime leaves = doj.atStartOfDay().plusMinutes(board.depMin() % 1440);
        boolean chart = p.chart.equals("auto") ? !Data.now().isBefore(leaves.minusHours(4)) : p.chart.equals("true");
        List<Object> pax = new ArrayList<>();
        for (int i = 0; i < p.passengers.size(); i++) {
            String[] x = p.passengers.get(i);
            pax.add(obj("Number", String.valueOf(i + 1), "BookingStatus", x[0], "CurrentStatus", x[1], "CoachPosition", x[2]));
        }
        Station from = d.stations.get(p.from), to = d.stations.get(p.to), bp = d.stations.get(p.board);
        return Res.json(obj("Pnr", p.pnr, "TrainNo", t.no, "TrainName", t.name, "Doj", doj.format(DMY),
                "Class", p.cls, "From", from.code, "SourceName", from.name, "To", to.code, "DestinationName", to.name,
                "BoardingPoint", bp.code, "BoardingStationName", bp.name, "ReservationUpto", to.code,
                "ReservationUptoName", to.name, "DepartureTime", hhmm(board.depMin()),
                "ChartPrepared", String.valueOf(chart), "PassengerCount", String.valueOf(pax.size()),
                "PassengerStatus", pax));
    }

    /** Checks a journey request; returns the error text, or null when it is fine. */
    static String journeyError(Data d, Train t, Station from, Station to, String cls, String trainText) {
        if (t == null) return "Train " + trainText + " not found";
        if (from == null || to == null) return "Invalid station";
        int a = t.index(from.code), b = t.index(to.code);
        if (a < 0 || b < 0 || a >= b) return "Train " + t.no + " does not run from " + from.code + " to " + to.code;
        if (cls != null && !t.classes.contains(cls)) return "Class " + cls + " is not available in train " + t.no;
        return null;
    }

    /**
     * GET api.confirmtkt.com/api/trains/N/availability?source&destination&doj&travelclass&quota.
     * Any bad input (train, stations, class, quota, date, train not running that day): HTTP 400/404,
     * which the app shows as its input-error dialog.
     */
    static Res confirmAvailability(Data d, String trainText, Req r) {
        Train t = d.train(trainText);
        Station from = d.station(r.p("source")), to = d.station(r.p("destination"));
        String cls = r.p("travelclass", "").trim().toUpperCase(), quota = r.p("quota", "GN").trim().toUpperCase();
        String err = journeyError(d, t, from, to, cls, trainText);
        if (err != null) return Res.json(t == null ? 404 : 400, obj("error", err));
        LocalDate doj = Data.date(r.p("doj"));
        if (doj == null || doj.isBefore(Data.today()) || doj.isAfter(Data.today().plusDays(120)))
            return Res.json(400, obj("error", "Invalid journey date " + r.p("doj", "")));
        Stop s = t.stops.get(t.index(from.code));
        LocalDate start = t.startFor(s, doj);
        if (!t.runsOn(start)) return Res.json(400, obj("error", "Train " + t.no + " does not run on " + doj.format(DMY)));
        Integer left = d.seatsLeft(t, cls, quota, start);
        if (left == null) return Res.json(400, obj("error", "Quota " + quota + " is not available"));
        String current, chance;
        int pct;
        if (d.exceptionFor(t, start, "EC") != null) { current = "TRAIN CANCELLED"; chance = "No Chance"; pct = 0; }
        else {
            current = Data.seatStatus(left, quota);
            pct = left > 0 ? 100 : left > -10 ? 95 : Math.max(5, 90 - 4 * (-left - 9));
            chance = pct >= 90 ? "Confirm" : pct >= 50 ? "Probable" : "No Chance";
        }
        return Res.json(obj("TrainNo", t.no, "TrainName", t.name, "Source", from.code, "Destination", to.code,
                "Doj", doj.format(DMY), "TravelClass", cls, "Quota", quota, "CurrentStatus", current,
                "ConfirmTktStatus", chance, "Prediction", pct + "%"));
    }

    /** The fares of every class for a part of the route, in the order the app's list reads them. */
    static List<String> classFares(Data d, Train t, int km) {
        List<String> out = new ArrayList<>();
        for (String c : new String[]{"1A", "2A", "3A", "CC", "FC", "SL", "2S", "3E"})
            out.add(t.classes.contains(c) ? String.valueOf(d.fare(t, d.fares.get(c), km, "GN")[10]) : "0");
        return out;
    }

    /** The trains that call at from and then at to, by departure time from. */
    static List<Train> between(Data d, Station from, Station to) {
        List<Train> out = new ArrayList<>();
        if (from == null || to == null) return out;
        for (Train t : d.trains.values()) {
            int a = t.index(from.code), b = t.index(to.code);
            if (a >= 0 && b > a) out.add(t);
        }
        out.sort(Comparator.comparingInt(t -> t.stops.get(t.index(from.code)).depMin() % 1440));
        return out;
    }

    /** GET .../findtrains?fromStation&toStation. Unknown stations or no train: {"trainData":[]} (the app's no-train path). */
    static Res findTrains(Data d, Req r) {
        Station from = d.station(r.p("fromStation")), to = d.station(r.p("toStation"));
        List<Object> list = new ArrayList<>();
        for (Train t : between(d, from, to)) {
            Stop board = t.stops.get(t.index(from.code)), alight = t.stops.get(t.index(to.code));
            int min = alight.arrMin() - board.depMin(), km = alight.km - board.km;
            StringBuilder flags = new StringBuilder();
            for (String c : Data.CLASS_ORDER) flags.append(t.classes.contains(c) ? '1' : '0');
            list.add(obj("trainNumber", t.no, "trainName", t.name, "trainType", t.type,
                    "originStation", from.label(), "destinationStation", to.label(),
                    "departureTime", board.dep, "arrivalTime", alight.arr,
                    "duration", String.format("%d.%02d", min / 60, min % 60), "distance", String.valueOf(km),
                    "avgSpeed", String.valueOf(km * 60 / Math.max(1, min)), "daysOfWeek", t.daysAt(board),
                    "classes", flags.toString(), "pantry", t.pantry ? "1" : "0", "fares", classFares(d, t, km)));
        }
        return Res.json(obj("fromStation", from == null ? "" : from.code, "toStation", to == null ? "" : to.code,
                "trainData", list));
    }

    /**
     * GET .../seat?trainNo&dt&sourceStation&destinationStation&class&quota: availability on the next six
     * days the train runs from dt. Bad input: 200 {"errorMessage"} (the app shows its no-data row).
     */
    static Res seat(Data d, Req r) {
        Train t = d.train(r.p("trainNo"));
        Station from = d.station(r.p("sourceStation")), to = d.station(r.p("destinationStation"));
        String cls = r.p("class", "").trim().toUpperCase(), quota = r.p("quota", "GN").trim().toUpperCase();
        String err = journeyError(d, t, from, to, cls, r.p("trainNo", ""));
        LocalDate dt = Data.date(r.p("dt"));
        if (err == null && (dt == null || dt.isBefore(Data.today()) || dt.isAfter(Data.today().plusDays(120))))
            err = "Invalid journey date " + r.p("dt", "");
        if (err == null && d.seatsLeft(t, cls, quota, dt) == null) err = "Quota " + quota + " is not available";
        if (err != null) return Res.json(obj("errorMessage", err));
        Stop s = t.stops.get(t.index(from.code));
        List<Object> days = new ArrayList<>();
        for (LocalDate day = dt; days.size() < 6 && day.isBefore(dt.plusDays(21)); day = day.plusDays(1)) {
            LocalDate start = t.startFor(s, day);
            if (!t.runsOn(start)) continue;
            String status = d.exceptionFor(t, start, "EC") != null ? "TRAIN CANCELLED"
                    : Data.seatStatus(d.seatsLeft(t, cls, quota, start), quota);
            days.add(obj("date", day.format(DMY), "status", status));
        }
        return Res.json(obj("clusterStation", List.of(obj("trainNo", t.no, "trainName", t.name, "dt", dt.format(DMY),
                "sourceStation", from.name, "destinationStation", to.name, "class", cls, "quota", quota)),
                "seatAvailability", days));
    }

    /**
     * GET .../fare?trainNo&dt&sourceStation&destinationStation&class&quota: twelve fare parts.
     * Bad input: 200 {"error": "text - code"} (the app shows the text before the last dash).
     */
    static Res fare(Data d, Req r) {
        Train t = d.train(r.p("trainNo"));
        Station from = d.station(r.p("sourceStation")), to = d.station(r.p("destinationStation"));
        String cls = r.p("class", "").trim().toUpperCase(), quota = r.p("quota", "GN").trim().toUpperCase();
        String err = journeyError(d, t, from, to, cls, r.p("trainNo", ""));
        if (err != null) return Res.json(obj("error", err + " - E" + (t == null ? 404 : 400)));
        FareClass c = d.fares.get(cls);
        int km = t.stops.get(t.index(to.code)).km - t.stops.get(t.index(from.code)).km;
        int[] f = d.fare(t, c, km, quota);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < f.length; i++) rows.add(obj("fareType", Data.FARE_TYPES[i], "fare", String.valueOf(f[i])));
        LocalDate dt = Data.date(r.p("dt"));
        return Res.json(obj("clusterStation", List.of(obj("trainNo", t.no, "trainName", t.name,
                "dt", dt == null ? r.p("dt", "") : dt.format(DMY), "sourceStation", from.name,
                "destinationStation", to.name, "class", cls, "quota", quota, "distance", String.valueOf(km))),
                "fareDetail", rows));
    }

    /** GET .../livestation?station=CODE: trains calling there today. Unknown station: 404 {"error"}. */
    static Res liveStation(Data d, Req r) {
        Station st = d.station(r.p("station"));
        if (st == null) return Res.json(404, obj("error", "Station " + r.p("station", "") + " not found"));
        LocalDate today = Data.today();
        List<Object[]> calls = new ArrayList<>();
        for (Train t : d.trains.values()) {
            int i = t.index(st.code);
            if (i < 0) continue;
            Stop s = t.stops.get(i);
            int when = i == 0 ? s.depMin() : s.arrMin();
            LocalDate start = today.minusDays(when / 1440);
            if (!t.runsOn(start) || d.exceptionFor(t, start, "EC") != null) continue;
            Run run = d.new Run(t, start);
            if (run.cut(i)) continue;
            int late = run.late[i];
            calls.add(new Object[]{when % 1440, obj("trainNumber", t.no + " " + t.name, "trainName", t.name,
                    "scheduledTime", hhmm(when), "delay", late == 0 ? "On time" : late + " min",
                    "estimatedTime", hhmm(when + late), "platformNo", s.pf)});
        }
        calls.sort(Comparator.comparingInt(x -> (Integer) x[0]));
        List<Object> rows = new ArrayList<>();
        for (Object[] x : calls) rows.add(x[1]);
        return Res.json(obj("stationCode", st.code, "stationName", st.name,
                "titleString", "Trains at " + st.label() + " on " + today.format(DMY), "scheduleData", rows));
    }

    /** GET .../newtrainschedule?trainNum=N: the timetable and coach order. Unknown train: 404 {"error"}. */
    static Res schedule(Data d, Req r) {
        Train t = d.train(r.p("trainNum"));
        if (t == null) return Res.json(404, obj("error", "Train " + r.p("trainNum", "") + " not found"));
        StringBuilder days = new StringBuilder("Runs On:");
        for (int i = 0; i < 7; i++) if (t.days.charAt(i) == '1') days.append(' ').append(Data.DAY_NAMES[i]);
        List<Object> rows = new ArrayList<>();
        for (Stop s : t.stops) {
            int sum = 0;
            for (int k = 1; k <= 7; k++) sum += d.delay(t, s, Data.today().minusDays(k));
            rows.add(obj("stationCode", s.st.code, "stationName", s.st.label(), "arrivalTime", arrival(s),
                    "departureTime", departure(s), "haltTime", s.halt() + " min", "distance", String.valueOf(s.km),
                    "avgDelay", (sum / 7) + " min", "platform", s.pf, "day", String.valueOf(s.day)));
        }
        return Res.json(obj("trainNumber", t.no, "trainName", t.name, "trainType", t.type,
                "daysRunning", days.toString(), "scheduleData", rows, "coachPosition", String.join("   ", t.coaches)));
    }

    /** GET .../newlivestatus?trainNum=N: [today's run, yesterday's run]. Unknown train: 404 {"error"}. */
    static Res liveStatusJson(Data d, Req r) {
        Train t = d.train(r.p("trainNum"));
        if (t == null) return Res.json(404, obj("error", "Train " + r.p("trainNum", "") + " not found"));
        List<Object> runs = new ArrayList<>();
        for (int back = 0; back <= 1; back++) {
            Run run = d.new Run(t, Data.today().minusDays(back));
            List<Object> st = new ArrayList<>();
            for (int i = 0; i < t.stops.size(); i++) {
                Stop s = t.stops.get(i);
                boolean known = run.runs && !run.cancelled && !run.cut(i);
                st.add(obj("stnCode", s.st.code, "pfNo", s.pf, "schArrTime", arrival(s), "schDepTime", departure(s),
                        "actArr", known && i > 0 ? hhmm(s.arrMin() + run.late[i]) : "-",
                        "actDep", known && i < t.stops.size() - 1 ? hhmm(s.depMin() + run.late[i]) : "-"));
            }
            String cur = !run.runs ? "Does not run on " + run.start.format(DMY) : run.cancelled ? "Cancelled"
                    : run.started() ? t.stops.get(run.reached).st.code : "Not started";
            runs.add(obj("trainNo", t.no, "startDate", run.start.format(DMY), "curStn", cur,
                    "lastUpdated", Data.now().format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm")),
                    "stations", st));
        }
        return Res.json(runs);
    }
}
