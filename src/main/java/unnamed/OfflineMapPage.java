/*
 * Base for one page shown inside an OfflineMapActivity, where subclasses build views, load data
 * and handle clicks. setActivity must be called before showScreen, which delegates to the
 * activity.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;

import com.amap.api.maps.offlinemap.OfflineMapActivity;

public abstract class OfflineMapPage {

    protected OfflineMapActivity activity = null;
    public final void setActivity(OfflineMapActivity activity) {
        this.activity = activity;
    }

    public abstract void initView();

    public abstract void loadData();

    public abstract void onViewClick(View view);

    public abstract RelativeLayout getContentLayout();

    public final void showScreen() {
        activity.showScr();
    }

    public boolean allowBack() {
        return true;
    }

    public final int dpToPx(float dp) {
        // Without an activity the dp value is returned unscaled. For example, 10 dp at 480 dpi
        // gives 10*3+0.5, truncated to 30 px.
        if (activity == null) {
            return (int) dp;
        }
        float density = activity.getResources().getDisplayMetrics().densityDpi;
        return (int) (dp * (density / 160) + 0.5f);
    }
}
