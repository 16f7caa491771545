/*
 * The README's start command: creates and resumes MainActivity under Robolectric (the installed
 * package signed, as a real install is), sends the method call named by -Dcall with the JSON
 * arguments of -Dargs on "pmp/update" through the engine stand-in and prints the decoded reply.
 * mvn -q test -Dtest=StartApp -Dcall=inspectUpdatePermission -Dargs='{"userApproved":true}'
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public final class StartApp {
    @Test
    public void start() throws Exception {
        String method = System.getProperty("call", "inspectUpdatePermission");
        String args = System.getProperty("args", "");
        Object arguments = args.isEmpty() ? null : plain(new JSONTokener(args).nextValue());
        ChannelHarness app = ChannelHarness.start();
        try {
            System.out.println(method + " -> " + app.call("pmp/update", method, arguments));
        } catch (EnvelopeException e) {
            System.out.println(method + " -> error " + e.code + ": " + e.getMessage() + " " + e.details);
        }
    }

    /** JSON values as the channel codec writes them: maps, lists, strings, numbers, booleans, null. */
    private static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(plain(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
