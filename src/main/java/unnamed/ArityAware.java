/*
 * A compiled function that knows how many arguments it takes.
 */
package unnamed;

public interface ArityAware {
    int getArity();
}
