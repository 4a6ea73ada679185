/*
 * The PULL sync mode has no settings; describe hashes only the kind name "PULL".
 */
package com.belritra.scandium.datastorage.sync;

import com.belritra.scandium.hash.HashUtils;

public class PullSyncMode extends SyncMode {

    public PullSyncMode() {
        super(SyncModeKind.PULL);
    }

    @Override
    public String describe() {
        return HashUtils.sha1(mode.name());
    }
}
