/*
 * The PUSH sync mode carries a cleanup choice and a keep-after-push flag, and both feed into
 * describe, so changing either one changes the resulting hash.
 */
package com.belritra.scandium.datastorage.sync;

import com.belritra.scandium.hash.HashUtils;

public class PushSyncMode extends SyncMode {

    public enum PushCleanup {
        KEEP_AFTER_PUSH,
        DELETE_AFTER_PUSH
    }

    private final PushCleanup cleanup;
    private boolean keepAfterPush;

    public PushSyncMode(PushCleanup cleanup, Boolean keepAfterPush) {
        super(SyncModeKind.PUSH);
        this.cleanup = cleanup;
        // A null flag defaults to true.
        this.keepAfterPush = keepAfterPush == null ? true : keepAfterPush;
    }

    public PushCleanup getCleanup() {
        return cleanup;
    }

    public boolean isKeepAfterPush() {
        return keepAfterPush;
    }

    @Override
    public String describe() {
        // Hashes, for example, "PUSHtrueDELETE_AFTER_PUSH"; a null cleanup makes describe throw
        // NullPointerException.
        return HashUtils.sha1(mode.name() + String.valueOf(keepAfterPush) + cleanup.name());
    }
}
