// Stands for SmartRefreshLayout's RefreshLayout interface (see stubs/android/com/scwang).
package unnamed;

import android.view.ViewGroup;

public interface RefreshLayout {

    void finishRefresh(int delayed);

    ViewGroup getLayout();
}
