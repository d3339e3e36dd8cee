/*
 * Binds xUtils-annotated views and handlers of an activity through the shared x.view() injector.
 */
package unnamed;

import android.app.Activity;

import org.xutils.x;

/**
 * 注入Activity中的xUtils控件
 */
public class ActivityInjector {

    public static void inject(Activity activity) {
        x.view().inject(activity);
    }
}
