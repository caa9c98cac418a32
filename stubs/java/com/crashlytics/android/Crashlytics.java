// Stands in for Crashlytics (com.crashlytics.android), the crash-reporting kit, which no registry
// serves. Only the kit passed to Fabric.with.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
