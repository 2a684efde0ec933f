// Stand-in for Fabric (not served here): keeps the given kits; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static Fabric singleton;
    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    /** The first call keeps the kits; later calls return the same Fabric, as the real one does. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            List<Kit> list = new ArrayList<>();
            Collections.addAll(list, kits);
            singleton = new Fabric(Collections.unmodifiableList(list));
        }
        return singleton;
    }

    /** The started kit of this type, or null when Fabric.with has not started one. */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        // Before Fabric.with this stub returns null, where real Fabric throws
        // IllegalStateException.
        if (singleton == null) {
            return null;
        }
        for (Kit kit : singleton.kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
