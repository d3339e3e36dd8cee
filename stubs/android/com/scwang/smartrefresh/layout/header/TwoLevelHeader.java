// Stand-in for SmartRefreshLayout 1.1.x's TwoLevelHeader (no registry here serves the library): the header
// behind the content of the stand-in SmartRefreshLayout, holding the second floor's views.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import unnamed.RefreshHeader;
import unnamed.RefreshLayout;
import unnamed.TwoLevelListener;

public class TwoLevelHeader extends FrameLayout implements RefreshHeader {

    private TwoLevelListener listener;

    public TwoLevelHeader(Context context) {
        super(context);
    }

    public TwoLevelHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the listener (setOnTwoLevelListener). */
    public void a(TwoLevelListener listener) {
        this.listener = listener;
    }

    /** Closes the second floor (finishTwoLevel). */
    public void b() {
        ((SmartRefreshLayout) getParent()).finishTwoLevel();
    }

    /** Called by the layout when the user lets go past the second-floor line; true opens it. */
    public boolean onTwoLevelReleased(RefreshLayout layout) {
        return listener == null || listener.onTwoLevel(layout);
    }
}
