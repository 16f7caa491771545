/*
 * The derived state of the update transaction: state, installed and target versions, whether the
 * installer session is still there, and whether the installed APK was verified.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class TransactionResult {
    public final TransactionState state;
    public final Long versionCode;
    public final Long targetVersionCode;
    public final boolean sessionActive;
    public final boolean installVerified;

    public TransactionResult(TransactionState state, Long versionCode, Long targetVersionCode, boolean sessionActive,
            boolean installVerified) {
        this.state = state;
        this.versionCode = versionCode;
        this.targetVersionCode = targetVersionCode;
        this.sessionActive = sessionActive;
        this.installVerified = installVerified;
    }

    /** The channel reply: the state's name and the four other values. */
    public LinkedHashMap<String, Object> toPayload() {
        return Maps.mapOf(new KeyValue[]{new KeyValue("state", state.name()), new KeyValue("versionCode", versionCode),
                new KeyValue("targetVersionCode", targetVersionCode), new KeyValue("sessionActive", sessionActive),
                new KeyValue("installVerified", installVerified)});
    }
}
