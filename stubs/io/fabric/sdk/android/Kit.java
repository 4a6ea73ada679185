// Stand-in for Fabric's Kit (io.fabric.sdk.android), which no registry serves: the base of the kits
// handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {

    public abstract String getIdentifier();
}
