// Stand-in for the railway services the app talks to (not the real ones): the HTML pages
// (running status, the indianrail.gov.in forms, the NTES exception lists, and the pages the app's
// web views open), each computed from the request and the data set.
package server;

import server.Data.Exc;
import server.Data.Run;
import server.Data.Station;
import server.Data.Stop;
import server.Data.Train;
import server.RailServer.Req;
import server.RailServer.Res;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static server.Data.DMY;
import static server.Data.DMMMY;
import static server.Data.hhmm;

final class Pages {
    private Pages() {}

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n"
                + body + "\n</body></html>\n";
    }

    static String td(String s) { return "<td>" + esc(s) + "</td>"; }

    /**
     * GET runningstatus.in/status/N-today|yesterday|tomorrow: the run's stations with expected times.
     * Unknown train or day: 404 page; a day the train does not run or is cancelled: a page with no
     * table. Either way the app finds no status table and shows its server-error dialog.
     */
    static Res runningStatus(Data d, String last) {
        int dash = last.lastIndexOf('-');
        Train t = dash < 0 ? null : d.train(last.substring(0, dash));
        String day = dash < 0 ? "" : last.substring(dash + 1).toLowerCase(Locale.ROOT);
        int shift = day.equals("today") ? 0 : day.equals("yesterday") ? -1 : day.equals("tomorrow") ? 1 : 99;
        if (t == null || shift == 99)
            return Res.html(404, page("Not found", "<div class=\"runningstatus-widget-content\">No such train or day: "
                    + esc(last) + "</div>"));
        Run run = d.new Run(t, Data.today().plusDays(shift));
        String title = t.no + " " + t.name + " (" + t.first().st.code + "-" + t.last().st.code + ") Running Status";
        StringBuilder b = new StringBuilder();
        b.append("<div class=\"runningstatus-widget-title\"><h1>").append(esc(title)).append("</h1></div>\n");
        b.append("<div class=\"runningstatus-widget-content\">Start date ").append(run.start.format(DMY))
                .append(" (").append(Data.dayName(run.start.getDayOfWeek())).append(")</div>\n");
        String intro = "Running status of " + t.no + " for " + run.start.format(DMY) + ". ";
        if (!run.runs || run.cancelled) {
            b.append("<div class=\"runningstatus-widget-content\">").append(esc(intro)).append(run.runs
                    ? "Train is cancelled on this day." : "Train does not run on this day.").append("</div>\n");
            return Res.html(page(title, b.toString()));
        }
        b.append("<div class=\"runningstatus-widget-content\">").append(esc(intro + run.summary())).append("</div>\n");
        b.append("<table class=\"table table-striped table-bordered\">\n<thead><tr><th>Station</th><th>Platform</th>"
                + "<th>Sch. Arrival</th><th>Sch. Departure</th><th>Act. Arrival / Departure</th><th>Average Speed</th>"
                + "<th>Train Status</th></tr></thead>\n<tbody>\n");
        for (int i = 0; i < t.stops.size(); i++) {
            Stop s = t.stops.get(i);
            String eta = i == 0 ? "-" : hhmm(s.arrMin() + run.late[i]);
            String etd = i == t.stops.size() - 1 ? "-" : hhmm(s.depMin() + run.late[i]);
            String act = !run.started() || run.cut(i) ? "Waiting for Update" : "E.T.A.: " + eta + " / E.T.D.: " + etd;
            b.append("<tr>").append(td(s.st.label())).append(td(s.pf)).append(td(Api.arrival(s)))
                    .append(td(Api.departure(s))).append(td(act)).append(td(Data.speed(t, i)))
                    .append(td(run.status(i))).append("</tr>\n");
        }
        b.append("</tbody></table>");
        return Res.html(page(title, b.toString()));
    }

    /**
     * POST www.indianrail.gov.in/cgi_bin/inet_trnnum_cgi.cgi (lccp_trnname = number or part of a name):
     * table.table_border_both, two header rows, then number, name, from code, from name, to code, to
     * name, departure, arrival. No match: a page without the table (the app's server-error dialog).
     */
    static Res trainByName(Data d, Req r) {
        String q = r.p("lccp_trnname", "").trim().toUpperCase(Locale.ROOT);
        StringBuilder rows = new StringBuilder();
        for (Train t : d.trains.values()) {
            if (q.isEmpty() || !(t.no.equals(q) || t.name.contains(q) || (d.train(q) == t))) continue;
            rows.append("<tr>").append(td(t.no)).append(td(t.name)).append(td(t.first().st.code))
                    .append(td(t.first().st.name)).append(td(t.last().st.code)).append(td(t.last().st.name))
                    .append(td(t.first().dep)).append(td(t.last().arr)).append("</tr>\n");
        }
        if (rows.length() == 0)
            return Res.html(page("Train Schedule", "<p>No train found for \"" + esc(q) + "\". Please check the train.</p>"));
        return Res.html(page("Train Schedule", "<table class=\"table_border_both\">\n"
                + "<tr><td colspan=\"8\">Trains matching \"" + esc(q) + "\"</td></tr>\n"
                + "<tr><td>Train No.</td><td>Train Name</td><td>Source Code</td><td>Source</td><td>Destination Code</td>"
                + "<td>Destination</td><td>Departs</td><td>Arrives</td></tr>\n" + rows + "</table>"));
    }

    /**
     * POST www.indianrail.gov.in/cgi_bin/inet_srcdest_cgi[_date].cgi (lccp_src_stncode, lccp_dstn_stncode,
     * lccp_classopt, and for the dated one lccp_day, lccp_month): table.table_border_both_left, two header
     * rows, then a row a train in the column layout the app's scraper reads. Unknown station: no table.
     */
    static Res between(Data d, Req r, boolean dated) {
        Station from = d.station(r.p("lccp_src_stncode")), to = d.station(r.p("lccp_dstn_stncode"));
        if (from == null || to == null)
            return Res.html(page("Trains between stations", "<p>Invalid station code.</p>"));
        String cls = r.p("lccp_classopt", "ZZ").trim().toUpperCase(Locale.ROOT);
        LocalDate date = null;
        if (dated) {
            try {
                date = LocalDate.of(Data.today().getYear(), Integer.parseInt(r.p("lccp_month", "").trim()),
                        Integer.parseInt(r.p("lccp_day", "").trim()));
                if (date.isBefore(Data.today().minusDays(1))) date = date.plusYears(1);
            } catch (RuntimeException e) {
                return Res.html(page("Trains between stations", "<p>Invalid date.</p>"));
            }
        }
        StringBuilder b = new StringBuilder("<table class=\"table_border_both_left\">\n<tr><td colspan=\"")
                .append(dated ? 14 : 13).append("\">Trains from ").append(esc(from.label())).append(" to ")
                .append(esc(to.label())).append(date == null ? "" : " on " + date.format(DMY)).append("</td></tr>\n<tr>");
        for (String h : new String[]{"Train No.", "Train Name", "Departs", "From", "Arrives", "To"}) b.append(td(h));
        if (dated) b.append(td("Travel Time"));
        for (String h : Data.DAY_NAMES) b.append(td(h));
        b.append("</tr>\n");
        for (Train t : Api.between(d, from, to)) {
            Stop board = t.stops.get(t.index(from.code)), alight = t.stops.get(t.index(to.code));
            String days = t.daysAt(board);
            if (!cls.equals("ZZ") && !t.classes.contains(cls)) continue;
            if (date != null && days.charAt(date.getDayOfWeek().getValue() - 1) != '1') continue;
            int min = alight.arrMin() - board.depMin();
            b.append("<tr><td><input type=\"button\" value=\"Route\" onclick=\"route('").append(t.no).append("','")
                    .append(esc(t.name)).append("','").append(from.code).append("','").append(to.code).append("')\">")
                    .append(t.no).append("</td>").append(td(t.name))
                    .append("<td title=\"Station Code ").append(from.code).append("\">").append(board.dep).append("</td>")
                    .append(td(from.name))
                    .append("<td title=\"Station Code ").append(to.code).append("\">").append(alight.arr).append("</td>")
                    .append(td(to.name));
            if (dated) b.append(td(String.format("%02d:%02d", min / 60, min % 60)));
            for (int i = 0; i < 7; i++) {
                boolean y = days.charAt(i) == '1';
                b.append("<td><font color=\"").append(y ? "green" : "red").append("\">").append(y ? "Y" : "N").append("</font></td>");
            }
            b.append("</tr>\n");
        }
        return Res.html(page("Trains between stations", b.append("</table>").toString()));
    }

    /**
     * POST enquiry.indianrail.gov.in/mntes/q?... (EC fully cancelled, EPC partially cancelled, ED diverted,
     * ER rescheduled) for the date in excpDate (dd-MMM-yyyy; today when absent):
     * table.table-bordered.table-condensed.table-striped with a title row, header rows (one for EC and
     * ER, two for EPC and ED, as each screen skips) and a row a train; no train: no rows. A date it
     * can't read: a page without the table (the app's server-error dialog).
     */
    static Res exceptions(Data d, Req r, String type) {
        LocalDate date = r.p("excpDate") == null ? Data.today() : Data.date(r.p("excpDate"));
        if (date == null) return Res.html(page("No data", "<p>No date " + esc(r.p("excpDate")) + "</p>"));
        String what = type.equals("EC") ? "Fully Cancelled Trains" : type.equals("EPC") ? "Partially Cancelled Trains"
                : type.equals("ED") ? "Diverted Trains" : "Rescheduled Trains";
        String title = what + " on " + date.format(DMMMY);
        String[] heads = type.equals("EC") ? new String[]{"Train", "Type", "Start Date"}
                : type.equals("EPC") ? new String[]{"Train", "Type", "Start Date", "Cancelled From / To"}
                : type.equals("ED") ? new String[]{"Train", "Type", "Start Date", "Diverted From / To"}
                : new String[]{"Train", "Type", "Scheduled Start", "Rescheduled Start", "Delay"};
        StringBuilder b = new StringBuilder("<table class=\"table table-bordered table-condensed table-striped\">\n");
        b.append("<tr><th colspan=\"").append(heads.length).append("\">").append(esc(title)).append("</th></tr>\n<tr>");
        for (String h : heads) b.append("<th>").append(h).append("</th>");
        b.append("</tr>\n");
        if (type.equals("EPC") || type.equals("ED"))
            b.append("<tr><th colspan=\"").append(heads.length).append("\">Start dates as on ")
                    .append(date.format(DMMMY)).append("</th></tr>\n");
        for (Exc e : d.exceptionsOn(date, type)) {
            Train t = d.trains.get(e.train);
            String route = t.first().st.code + "-" + t.last().st.code;
            String name = "<span>" + t.no + "</span> <a href=\"#\">" + esc(t.name) + "</a> ";
            String start = date.format(DMMMY) + " " + t.first().dep;
            b.append("<tr>");
            switch (type) {
                case "EC":
                    b.append("<td>").append(name).append("<font>").append(esc(t.type)).append("</font> <font>Runs ")
                            .append(t.days).append("</font> <font>").append(route).append("</font></td>")
                            .append(td(t.type)).append(td(start));
                    break;
                case "EPC":
                    b.append("<td>").append(name).append("<font>").append(route).append("</font> <font>")
                            .append(esc(t.type)).append("</font></td>").append(td(t.type)).append(td(start))
                            .append("<td><span>").append(e.a).append("</span> to <span>").append(e.b).append("</span></td>");
                    break;
                case "ED":
                    b.append("<td>").append(name).append("<font>").append(esc(t.type)).append("</font> <font>")
                            .append(route).append("</font></td>").append(td(t.type)).append(td(start))
                            .append("<td><font>").append(esc(d.stations.get(e.a).name)).append("</font> <span>").append(e.a)
                            .append("</span> to <font>").append(esc(d.stations.get(e.b).name)).append("</font> <span>")
                            .append(e.b).append("</span></td>");
                    break;
                default:
                    int late = Integer.parseInt(e.a);
                    b.append("<td>").append(name).append("<font>").append(route).append("</font></td>")
                            .append(td(t.type)).append(td(start))
                            .append(td(Data.at(date, t.first().depMin() + late).format(
                                    java.time.format.DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm", Locale.ENGLISH))))
                            .append(td(String.format("%02d:%02d", late / 60, late % 60)));
            }
            b.append("</tr>\n");
        }
        return Res.html(page(title, "<h3>" + esc(title) + "</h3>\n" + b + "</table>"));
    }

    /** GET www.publisher.example/railway/news/index.html: today's exceptions as news. */
    static Res news(Data d) {
        LocalDate today = Data.today();
        StringBuilder b = new StringBuilder("<h1>Railway news for " + today.format(DMMMY) + "</h1>\n<ul>\n");
        String[][] kinds = {{"EC", "is cancelled"}, {"EPC", "is partially cancelled"}, {"ED", "is diverted"},
                {"ER", "is rescheduled"}};
        for (String[] k : kinds)
            for (Exc e : d.exceptionsOn(today, k[0])) {
                Train t = d.trains.get(e.train);
                String more = k[0].equals("ER") ? " by " + e.a + " min" : e.b.isEmpty() ? "" : " between " + e.a + " and " + e.b;
                b.append("<li>").append(esc(t.no + " " + t.name + " " + k[1] + more + " today.")).append("</li>\n");
            }
        return Res.html(page("Railway news", b.append("</ul>").toString()));
    }

    /** A plain page: a heading and a list. */
    static Res list(String heading, List<String> items) {
        StringBuilder b = new StringBuilder("<h1>" + esc(heading) + "</h1>\n<ul>\n");
        for (String item : items) b.append("<li>").append(esc(item)).append("</li>\n");
        return Res.html(page(heading, b.append("</ul>").toString()));
    }

    /** GET www.indianrail.gov.in/: the seat map, each train's coaches in order, engine first. */
    static Res seatMap(Data d) {
        // The site's home page is answered with a plain list of each train's coaches, in the order
        // given in trains.tsv. The real home page is not a seat map.
        List<String> trains = new ArrayList<>();
        for (Train t : d.trains.values()) trains.add(t.no + " " + t.name + ": " + String.join(" ", t.coaches));
        return list("Seat map", trains);
    }

    /** GET www.railwire.co.in/: the stations with railway WiFi, every station of the data set. */
    static Res wifi(Data d) {
        List<String> stations = new ArrayList<>();
        for (Station s : d.stations.values()) stations.add(s.label());
        return list("Railway WiFi stations", stations);
    }

    /** GET docs.google.com/gview?url=...: the refund rules or the meal charges, from the fare rules. */
    static Res document(Data d, Req r) {
        String url = r.p("url", "");
        // The url is never fetched. Only whether it contains "meal" is used, and the page is built
        // from the fare rules either way. The real Google Docs viewer instead renders the document
        // the url points at.
        boolean meals = url.toLowerCase(Locale.ROOT).contains("meal");
        StringBuilder b = new StringBuilder("<h1>").append(meals ? "Catering charges" : "Refund rules")
                .append("</h1>\n<p>").append(esc(url)).append("</p>\n<table>\n<tr><th>Class</th><th>")
                .append(meals ? "Catering charge (Rs)" : "Cancellation charge per passenger (Rs)").append("</th></tr>\n");
        for (Data.FareClass c : d.fares.values())
            b.append("<tr>").append(td(c.code + " " + c.name)).append(td(String.valueOf(meals ? c.cat : c.cancel))).append("</tr>\n");
        return Res.html(page(meals ? "Catering charges" : "Refund rules", b.append("</table>").toString()));
    }

    static String field(String id, String... options) {
        if (options.length == 0) return "<input id=\"" + id + "\" name=\"" + id + "\">\n";
        StringBuilder b = new StringBuilder("<select id=\"" + id + "\" name=\"" + id + "\">");
        for (String o : options) b.append("<option value=\"").append(o).append("\">").append(o).append("</option>");
        return b.append("</select>\n").toString();
    }

    /** GET www.irctc.co.in/eticketing/...: the forms the booking web view fills in, with the data set's choices. */
    static Res irctc(Data d, String last) {
        // These forms have no action, and nothing here checks the login, password or captcha
        // fields. No booking is ever submitted, so the web view can fill in the fields, but unlike
        // the real booking site no login or booking is completed.
        StringBuilder b = new StringBuilder("<form>\n");
        if (last.startsWith("loginHome")) {
            b.append(field("usernameId")).append("<input class=\"loginPassword\" type=\"password\">\n<input name=\"j_captcha\">\n");
        } else if (last.startsWith("mainpage")) {
            for (int i = 0; i < 6; i++) {
                String p = "addPassengerForm:psdetail:" + i + ":";
                b.append("<input class=\"input-style1 psgn-name\" id=\"").append(p).append("psgnName\" name=\"")
                        .append(p).append("psgnName\">\n").append(field(p + "psgnAge")).append(field(p + "psgnGender", "", "F", "M", "T"))
                        .append(field(p + "foodChoice", "", "V", "N")).append(field(p + "berthChoice", "LB", "MB", "UB", "SL", "SU"))
                        .append("<input type=\"checkbox\" id=\"").append(p).append("concessionOpt\">\n")
                        .append(field(p + "idCardType", "NULL_IDCARD", "DRIVING_LICENSE", "PASSPORT", "PANCARD", "VOTER_ICARD",
                                "GOVT_ICARD", "STUDENT_ICARD", "BANK_PASSBOOK", "CREDIT_CARD", "UNIQUE_ICARD"))
                        .append(field(p + "idCardNumber"));
            }
        } else {
            for (String tab : new String[]{"jbtab", "quickbookTab"})
                for (String h : new String[]{"active", "inactive", "disabled"})
                    b.append("<span id=\"").append(tab).append(":header:").append(h).append("\">").append(tab).append("</span>\n");
            b.append("<div id=\"jbtab\">\n").append(field("jpform:fromStation")).append(field("jpform:toStation"))
                    .append(field("jpform:journeyDateInputDate")).append("</div>\n<div id=\"quickbookTab\">\n")
                    .append(field("qbform:trainNUmber")).append(field("qbform:fromStation")).append(field("qbform:toStation"))
                    .append(field("qbform:qbJrnyDateInputDate")).append(field("qbform:class", d.fares.keySet().toArray(new String[0])))
                    .append(field("qbform:quota", "GN", "TQ", "LD", "SS", "PT")).append("</div>\n");
            b.append("<datalist id=\"stations\">");
            for (Station s : d.stations.values()) b.append("<option value=\"").append(esc(s.name + " - " + s.code)).append("\">");
            b.append("</datalist>\n");
        }
        return Res.html(page("IRCTC " + last, b.append("</form>").toString()));
    }
}
