/*
 * A frame that a ContinuationCallback resumes through.
 */
package unnamed;

public interface ResumeHandler {
}
