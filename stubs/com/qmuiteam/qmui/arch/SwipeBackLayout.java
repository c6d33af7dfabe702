// Stand-in for QMUI arch's SwipeBackLayout (com.qmuiteam.qmui.arch, not the real library): a
// FrameLayout whose swipe-back switch does nothing. The app only looks for one as the content
// root (none is installed by this stand-in), so it never swipes.
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEnableSwipeBack(boolean enable) {
    }
}
