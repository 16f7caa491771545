/*
 * Input bytes that cannot be read as asked, e.g. a limit past their end.
 */
package unnamed;

import java.io.IOException;

public final class InvalidDataException extends IOException {
    public InvalidDataException(String message) {
        super(message);
    }
}
