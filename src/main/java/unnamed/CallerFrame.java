/*
 * A coroutine frame that can name the frame that called it (null ends the chain).
 */
package unnamed;

public interface CallerFrame {
    CallerFrame getCallerFrame();
}
