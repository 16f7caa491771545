/*
 * Pending requests by key: each key maps to the list of ResponseConsumer handlers waiting for that
 * request's Response.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public final class RequestMap extends HashMap<String, ArrayList<ResponseConsumer>> {
}
