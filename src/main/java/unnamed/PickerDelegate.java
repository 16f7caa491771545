/*
 * The file picker's side of the "exampledev.flutter.plugins.filepickerevent" stream: eventSink is
 * the open stream's sink while the Dart side listens, and null otherwise.
 */
package unnamed;

public final class PickerDelegate {
    public StreamEventSink eventSink;
}
