// Stand-in for ShareSDK's PlatformDb (see ShareSDK.java): the signed-in user of a platform.
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId;
    private String userIcon;

    void set(String userId, String userIcon) {
        this.userId = userId;
        this.userIcon = userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
