/*
 * The state a job is in; an IncompleteState while the job still runs.
 */
package unnamed;

public interface JobStateView {
}
