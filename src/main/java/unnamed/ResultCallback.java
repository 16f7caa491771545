/*
 * One step of the secure-storage callback chain: onSuccess receives the step's input (a storage
 * cipher, a biometric result, a value to forward or null) and onFailure the error that ends it.
 */
package unnamed;

public interface ResultCallback {
    void onSuccess(Object value);

    void onFailure(Exception e);
}
