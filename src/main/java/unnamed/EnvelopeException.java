/*
 * An error envelope decoded from a channel reply, thrown with the error's code, message and
 * details.
 */
package unnamed;

public final class EnvelopeException extends RuntimeException {
    public final String code;
    public final Object details;

    public EnvelopeException(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
