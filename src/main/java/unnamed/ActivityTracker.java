/*
 * Supplies a single process-wide EventBus subclass instance, which is created lazily on the first
 * getInstance call.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

/*
 * 单例模式。
 */
public class ActivityTracker extends EventBus {

    private static volatile ActivityTracker instance;

    public static ActivityTracker getInstance() {
        // The volatile field plus a second null check inside the lock stop two threads from each
        // building an instance.
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }
}
