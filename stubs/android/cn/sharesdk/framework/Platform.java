// Stand-in for ShareSDK's Platform (see ShareSDK.java): a sign-in platform. Like ShareSDK, it reports the
// result of showUser on a worker thread.
package cn.sharesdk.framework;

import android.app.ActivityThread;
import android.content.pm.PackageManager;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final String clientPackage;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name, String clientPackage) {
        this.name = name;
        this.clientPackage = clientPackage;
    }

    /** True when the platform's client app is installed. */
    public boolean isClientValid() {
        try {
            ActivityThread.currentApplication().getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.set(null, null);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Signs in the account set for this platform and reports its user info, or an error when none is set. */
    public void showUser(String account) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] user = ShareSDK.ACCOUNTS.get(name);
                if (user == null) {
                    listener.onError(Platform.this, ACTION_USER_INFOR, new IllegalStateException("no " + name + " account signed in"));
                    return;
                }
                db.set(user[0], user[1]);
                HashMap<String, Object> info = new HashMap<>();
                info.put("userId", user[0]);
                info.put("icon", user[1]);
                listener.onComplete(Platform.this, ACTION_USER_INFOR, info);
            }
        }).start();
    }
}
