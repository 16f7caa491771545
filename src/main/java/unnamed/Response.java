/*
 * The outcome of a typeface request: a result code (0 on success, negative on failure; -3 stands
 * for a request that produced no result).
 */
package unnamed;

public final class Response {
    public final int code;

    public Response(int code) {
        this.code = code;
    }
}
