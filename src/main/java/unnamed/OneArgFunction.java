/*
 * A function of one argument.
 */
package unnamed;

public interface OneArgFunction {
    Object invoke(Object argument);
}
