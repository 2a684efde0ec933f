// Stand-in for Fabric (not served here): a component given to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
