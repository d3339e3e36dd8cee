package unnamed;

public class AppConfig {

    /**
     * None of these fields are final, so any code can reassign them, and the change is seen across
     * the whole process until it restarts. latitude and longitude are the home page's location.
     */
    public static String defaultNick = "";
    public static String latitude = "";
    public static String longitude = "";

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
    public static int addressPickedFlag = 0;

    /**
     * The address picked on the map screen, which the home page takes up while addressPickedFlag is 1.
     */
    public static String pickedLatitude = "";
    public static String pickedLongitude = "";
    public static String pickedAoiName = "";

    public static int mapType = 0;
    public static int secondFloorFlag = 0;

    /**
     * The logged-in user's id (a merchant's store id too), and the flags one screen leaves for another.
     */
    public static String userId = "";
    public static int logoutFlag = 0;
    public static int needRefreshUser = 0;
    public static int refreshEarningsFlag = 0;
}
