// Stand-in for ShareSDK (cn.sharesdk.framework), a third-party sign-in service that is not rebuilt: it signs in
// the account that a test sets with setAccount, once the platform's client app is installed.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    static final Map<String, String[]> ACCOUNTS = new HashMap<>();

    /** The platforms by name with their client apps' packages; other names give null. */
    public static Platform getPlatform(String name) {
        if ("QQ".equals(name)) {
            return new Platform(name, "com.tencent.mobileqq");
        } else if ("Wechat".equals(name)) {
            return new Platform(name, "com.tencent.mm");
        }
        return null;
    }

    /** Sets the account that the platform signs in (userId null removes it). */
    public static void setAccount(String platformName, String userId, String userIcon) {
        if (userId == null) {
            ACCOUNTS.remove(platformName);
        } else {
            ACCOUNTS.put(platformName, new String[]{userId, userIcon});
        }
    }
}
