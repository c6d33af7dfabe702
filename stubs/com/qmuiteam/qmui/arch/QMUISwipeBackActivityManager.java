// Stand-in for QMUI arch's QMUISwipeBackActivityManager (com.qmuiteam.qmui.arch, not the real library):
// the app only calls init(Application), so this keeps the application.
package com.qmuiteam.qmui.arch;

import android.app.Application;

public final class QMUISwipeBackActivityManager {

    private static volatile Application application;

    private QMUISwipeBackActivityManager() {
    }

    public static void init(Application application) {
        QMUISwipeBackActivityManager.application = application;
    }
}
