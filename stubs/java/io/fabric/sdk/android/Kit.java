// Stands in for Fabric's Kit (io.fabric.sdk.android), which no registry serves: a part that
// Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
