// Stands for SmartRefreshLayout's RefreshHeader interface (see stubs/android/com/scwang): marks the header view.
package unnamed;

public interface RefreshHeader {
}
