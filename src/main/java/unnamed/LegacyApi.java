/*
 * The API version of the device's legacy window-layout interface (the vendor sidecar library), or
 * null when the device has none or reports no readable version.
 */
package unnamed;

public final class LegacyApi {
    private LegacyApi() {
    }

    public static ApiVersion version() {
        try {
            String version = (String) Class.forName("androidx.window.sidecar.SidecarProvider")
                    .getMethod("getApiVersion").invoke(null);
            return ApiVersion.parse(version);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
