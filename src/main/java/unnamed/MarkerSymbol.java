/*
 * A unique marker object for channel cells and results.
 */
package unnamed;

public final class MarkerSymbol {
}
