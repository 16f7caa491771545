/*
 * Callback receiving an UpdateResult together with an integer status code.
 */
package unnamed;

public interface StatusCallback {
    void onResult(UpdateResult result, int status);
}
