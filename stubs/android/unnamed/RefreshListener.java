// Stands for jwenfeng PullToRefreshLayout's BaseRefreshListener (see stubs/android/com/jwenfeng).
package unnamed;

public interface RefreshListener {

    void onRefresh();

    void onLoadMore();
}
