// Stand-in for MobSDK's SMSSDK (cn.smssdk), an SMS verification service that is not rebuilt: it keeps the
// registered event handlers and sends no SMS (the codes come from the backend).
package cn.smssdk;

import java.util.ArrayList;
import java.util.List;

import unnamed.SmsEventListener;

public class SMSSDK {

    private static final List<SmsEventListener> HANDLERS = new ArrayList<>();

    /** Registers an event handler (registerEventHandler). */
    public static void a(SmsEventListener handler) {
        // This stub only keeps the handlers and never calls them, whereas SMSSDK reports its
        // events to registered handlers.
        HANDLERS.add(handler);
    }

    /** Unregisters every event handler (unregisterAllEventHandler). */
    public static void a() {
        HANDLERS.clear();
    }
}
