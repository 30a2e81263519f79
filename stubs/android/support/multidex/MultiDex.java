/* Stand-in for android.support's MultiDex: the host loads every class already, so there is nothing to install. */
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    /**
     * Empty here; the real install loads secondary dex files on old VMs.
     */
    public static void install(Context context) {
    }
}
