// Stand-in for SmartRefreshLayout 1.1.x's RefreshState (no registry here serves the library):
// the states the stand-in SmartRefreshLayout passes through.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing, RefreshFinish,
    ReleaseToTwoLevel, TwoLevelReleased, TwoLevel, TwoLevelFinish
}
