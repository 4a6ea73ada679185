/*
 * The PULL_AND_PUSH sync mode carries no settings, so describe hashes only the kind's name.
 */
package com.belritra.scandium.datastorage.sync;

import com.belritra.scandium.hash.HashUtils;

public class PullAndPushSyncMode extends SyncMode {

    public PullAndPushSyncMode() {
        super(SyncModeKind.PULL_AND_PUSH);
    }

    @Override
    public String describe() {
        return HashUtils.sha1(mode.name());
    }
}
