// Stand-in for the fr.maxcom libmedia jar (not served). The stand-in's server needs no licence,
// so allow() grants nothing: it holds no key and switches nothing on.
package fr.maxcom.libmedia;

import android.content.Context;

public final class Licensing {
    private Licensing() {
    }

    public static void allow(Context context) {
    }
}
