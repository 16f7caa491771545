/*
 * Shared test driver: starts MainActivity under Robolectric (the installed package signed, as a
 * real install is) and plays the Dart side through the FlutterJNI stand-in: a method call is
 * encoded with PigeonCodec, sent on a channel, and its reply decoded (an error envelope is thrown
 * as EnvelopeException). Replies are awaited by idling the main looper, bounded by ten seconds.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;

import com.example.is_it_distylium.MainActivity;

import io.flutter.embedding.engine.FlutterJNI;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public final class ChannelHarness {
    private static final AtomicInteger replyIds = new AtomicInteger(1);

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final FlutterJNI jni;

    public ChannelHarness(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.jni = activity.messenger.jni;
    }

    /** Signs the installed package, then creates, starts and resumes MainActivity. */
    public static ChannelHarness start() {
        sign(RuntimeEnvironment.getApplication());
        return new ChannelHarness(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /** Gives the installed package one signing certificate. */
    public static void sign(Context context) {
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        Signature[] signatures = {new Signature(new byte[]{0x30, 0x03, 0x02, 0x01, 0x01})};
        SigningInfo signingInfo = new SigningInfo();
        shadowOf(signingInfo).setSignatures(signatures);
        info.signingInfo = signingInfo;
        info.signatures = signatures;
    }

    /** Sends a method call and returns its decoded reply; null for an empty reply. */
    public Object call(String channel, String method, Object arguments) {
        ByteBuffer message = PigeonCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments));
        byte[] reply = send(channel, message);
        return reply == null ? null : PigeonCodec.INSTANCE.decodeEnvelope(ByteBuffer.wrap(reply));
    }

    /** Sends raw bytes (all written bytes of message) and returns the reply's bytes, null when empty. */
    public byte[] send(String channel, ByteBuffer message) {
        int replyId = replyIds.getAndIncrement();
        message.flip();
        jni.handlePlatformMessage(channel, message, replyId);
        awaitReply(replyId);
        return jni.replies.get(replyId);
    }

    /** Runs the main looper until the reply with this id is there. */
    public void awaitReply(int replyId) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!jni.replies.containsKey(replyId)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (jni.replies.containsKey(replyId)) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("No reply " + replyId);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The last message the platform sent on channel, or null. */
    public FlutterJNI.Message lastSent(String channel) {
        synchronized (jni.messages) {
            for (int i = jni.messages.size() - 1; i >= 0; i--) {
                if (jni.messages.get(i).channel.equals(channel)) {
                    return jni.messages.get(i);
                }
            }
        }
        return null;
    }
}
