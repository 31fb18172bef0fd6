/*
 * Tests the HttpRequests helper. newRequest gives a builder; setTimeout, setContentType and
 * setBody configure it, and get or sendRequest returns a Page whose getDocument is a Jsoup
 * Document. fetchUrl is a one-call fetch that returns the same kind of Page. A page for an unknown
 * train number makes both paths fail.
 */
package net.jalvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import net.page.Page;

import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** Requests to the stand-in railway server come back as parsed pages. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestsTest {

    @Test
    public void getAndPostReturnParsedPages() throws IOException {
        Document status = HttpRequests.newRequest("http://runningstatus.in/status/12302-today").setTimeout(10000).get().getDocument();
        assertEquals("12302 HOWRAH RAJDHANI EXPRESS (NDLS-HWH) Running Status", status.select("h1").text());
        // Eight table body rows are expected for this status page; fetchUrl below must yield the
        // same count.
        assertEquals(8, status.select("tbody tr").size());

        Page found = HttpRequests.newRequest("http://www.indianrail.gov.in/cgi_bin/inet_trnnum_cgi.cgi")
                .setContentType("application/x-www-form-urlencoded").setBody("lccp_trnname=12302").sendRequest();
        // Row index 2 and its second cell (index 1) hold the train name in the search result
        // table.
        assertEquals("HOWRAH RAJDHANI EXPRESS", found.getDocument().select("table.table_border_both tr").get(2).child(1).text());

        Document fetched = HttpRequests.fetchUrl("http://runningstatus.in/status/12302-today").getDocument();
        assertEquals(8, fetched.select("tbody tr").size());
    }

    @Test
    public void unknownPageFails() {
        assertThrows(IOException.class, () -> HttpRequests.newRequest("http://runningstatus.in/status/99999-today").get());
        // get is only required to throw some IOException, while fetchUrl must throw the narrower
        // HttpIOException.
        assertThrows(HttpIOException.class, () -> HttpRequests.fetchUrl("http://runningstatus.in/status/99999-today"));
    }
}
