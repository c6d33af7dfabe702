// Stand-in for LitePal (org.litepal, not the real library): the app only initializes it, so this keeps
// the application context and nothing else (the app stores no data through LitePal).
package org.litepal;

import android.content.Context;

public final class LitePal {

    private static volatile Context context;

    private LitePal() {
    }

    public static void initialize(Context context) {
        LitePal.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
