// Stands for SmartRefreshLayout's OnTwoLevelListener (see stubs/android/com/scwang): true opens the second floor.
package unnamed;

public interface TwoLevelListener {

    boolean onTwoLevel(RefreshLayout refreshLayout);
}
