// Stand-in for LitePal (org.litepal, not the real library): the app only initializes it, which does
// nothing here (the app stores no data through LitePal).
package org.litepal;

import android.content.Context;

public final class LitePal {

    private LitePal() {
    }

    public static void initialize(Context context) {
    }
}
