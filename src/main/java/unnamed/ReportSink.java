/*
 * Where a rejected value is reported when it is read: DEFAULT logs the rejection.
 */
package unnamed;

public enum ReportSink {
    DEFAULT
}
