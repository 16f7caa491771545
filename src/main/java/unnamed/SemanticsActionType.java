/*
 * A semantics action the platform asks the Dart side to perform on a node.
 */
package unnamed;

public enum SemanticsActionType {
    TAP,
    LONG_PRESS,
    SET_SELECTION,
    SET_TEXT
}
