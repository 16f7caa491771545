/*
 * Runnable base that carries a mutable timestamp and periodic flag set at construction.
 */
package unnamed;

public abstract class TimedTask implements Runnable {
    public boolean periodic;
    public long timestamp;

    public TimedTask(long timestamp, boolean periodic) {
        this.timestamp = timestamp;
        this.periodic = periodic;
    }
}
