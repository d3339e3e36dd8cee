package unnamed;

public class AppConfig {

    /**
     * None of these fields are final, so any code can reassign them, and the change is seen across
     * the whole process until it restarts.
     */
    public static String defaultNick = "";
    public static String defaultAvatar = "";
    public static String defaultPhone = "";

    public static String prefsFileName = "xyhouse";
    public static String keyFirstUse = "first-use";
    public static String keyIsLogin = "is-login";
    public static String keySearchHistory = "search-his";//history

    public static String keyUserKey = "userkey";
    public static String keyUserId = "userid";
    public static String keyUserName = "username";
    public static String keyLoginName = "loginname";
    public static String keyUserPassword = "userpassword";
    public static String keyUserSignature = "usersignature";
    public static String keyUserImage = "userimage";
    public static String keyUserMerchants = "usermerchants";
    public static String keyUserBoss = "userboss";
    public static String keyUserMembers = "usermembers";

    public static String keyLoginOtherType = "loginothtype";
    public static String keyLoginOtherValue = "loginothval";

    public static String keyIsSave = "issave";
    public static String keyUploadVersion = "uploadVersion";
    public static String keyUploadVersionCode = "uploadVersionCode";

    public static String qqLoginType = "QQ";
    public static String wechatLoginType = "Wechat";
    public static String alipayLoginType = "Alipay";

    /**
     * These counters and selections all start at 0 and are shared by every caller. A value left
     * over from one screen is still there for the next.
     */
    public static int pageIndex = 0;
    public static int pageSize = 0;
    public static int requestCode = 0;
    public static int resultCode = 0;

    public static int loadState = 0;
    public static int selectedTab = 0;
    public static int retryCount = 0;

    /**
     * The search values start empty and keep the last assigned value until it is reset.
     */
    public static String searchKeyword = "";
    public static String searchCity = "";
    public static String searchDate = "";

    public static int mapType = 0;
    public static int zoomLevel = 0;

    /**
     * The logged-in user's id (a merchant's store id too), and the flags one screen leaves for another.
     */
    public static String userId = "";
    public static int logoutFlag = 0;
    public static int needRefreshUser = 0;
    public static int refreshEarningsFlag = 0;
}
