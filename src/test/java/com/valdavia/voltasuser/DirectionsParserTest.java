/*
 * Checks that DirectionsParser, built on the test application, turns a directions answer holding
 * one route of two legs into a single path of point maps keyed by "lat" and "lng". It also checks
 * that the parser's public text fields hold the first leg's distance and duration after
 * parseRoutes returns.
 */
package com.valdavia.voltasuser;

import static org.junit.Assert.assertEquals;

import com.valdavia.voltasuser.support.DirectionsParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DirectionsParserTest {

    @Test
    public void twoLegRouteIsOnePathWithTheFirstLegsTexts() throws Exception {
        JSONObject answer = new JSONObject("{routes:[{legs:["
                + "{distance:{text:'1.2 km'},duration:{text:'4 mins'},steps:[{polyline:{points:'_p~iF~ps|U_ulLnnqC'}}]},"
                + "{distance:{text:'3.0 km'},duration:{text:'9 mins'},steps:[{polyline:{points:'_mqNvxq`@'}}]}]}]}");
        DirectionsParser parser = new DirectionsParser(RuntimeEnvironment.getApplication());
        List<List<HashMap<String, String>>> routes = parser.parseRoutes(answer);

        // One route yields one path of three points even though both legs carry a polyline, so
        // there is one list per route and not one per leg.
        assertEquals(1, routes.size());
        assertEquals(3, routes.get(0).size());
        assertEquals("38.5", routes.get(0).get(0).get("lat"));
        assertEquals("-120.95", routes.get(0).get(1).get("lng"));
        assertEquals("2.552", routes.get(0).get(2).get("lat"));
        // Only the first leg's texts are kept; the second leg's 3.0 km and 9 mins appear nowhere
        // in these fields.
        assertEquals("1.2 km", parser.distanceText);
        assertEquals("4 mins", parser.durationText);
    }
}
