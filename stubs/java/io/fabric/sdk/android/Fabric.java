// Stands in for Fabric (io.fabric.sdk.android), the crash-reporting service's setup, which no
// registry serves. It keeps the kits and logs the start; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static final String TAG = "Fabric";
    private static Fabric instance;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        instance = new Fabric(Arrays.asList(kits));
        Log.i(TAG, "Initialized for " + context.getPackageName() + " with " + instance.kits.size() + " kit(s)");
        return instance;
    }
}
