/*
 * Runs inspectUpdateApk on MainActivity's inspection executor: builds ApkUpdateVerifier's update
 * descriptor and replies it on the main thread, clearing inspectionRunning either way.
 */
package unnamed;

import com.example.is_it_distylium.MainActivity;

import java.io.Serializable;

public final class ApkInspectionTask implements Runnable {
    public final MainActivity activity;
    public final String path;
    public final Long expectedBytes;
    public final String expectedSha256;
    public final MethodResult result;

    public ApkInspectionTask(MainActivity activity, String path, Long expectedBytes, String expectedSha256,
            MethodResult result) {
        this.activity = activity;
        this.path = path;
        this.expectedBytes = expectedBytes;
        this.expectedSha256 = expectedSha256;
        this.result = result;
    }

    @Override
    public void run() {
        // Exactly one reply is chosen per run, so the MethodResult is answered once whether the
        // inspection succeeds or throws.
        Runnable reply;
        try {
            // The descriptor is cast to Serializable to fit SuccessTask; a failing cast also
            // throws inside the try and ends as a failure reply.
            reply = new SuccessTask(activity, result, (Serializable) new ApkUpdateVerifier(activity.getApplicationContext())
                    .buildUpdateDescriptor(path, expectedBytes, expectedSha256), 3);
        } catch (Exception e) {
            // The exception itself is dropped here; FailureTask gets only the activity and the
            // result.
            reply = new FailureTask(activity, result, 4);
        }
        activity.runOnUiThread(reply);
    }
}
