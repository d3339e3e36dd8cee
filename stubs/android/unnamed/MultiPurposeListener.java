// Stands for SmartRefreshLayout's SimpleMultiPurposeListener (see stubs/android/com/scwang): the listener
// HomeFragment hands to the stand-in SmartRefreshLayout, with empty defaults.
package unnamed;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public class MultiPurposeListener {

    public void onRefresh(RefreshLayout refreshLayout) {
    }

    public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
    }

    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
    }
}
