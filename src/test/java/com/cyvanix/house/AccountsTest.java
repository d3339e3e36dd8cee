/*
 * Robolectric tests that drive the account screens with clicks and typed text against the backend
 * from AppTest. They check toasts, the next activity started, stored preferences and AppConfig
 * fields. The tests rely on seeded accounts: mobiles 13800000001 to 13800000003, each with
 * password 123456 and ids "1" to "3". The helpers at the end open screens, check the latest toast,
 * run the splash screen and read the preference file.
 */
package com.cyvanix.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.cyvanix.house.app.MyApplication;
import com.cyvanix.house.ui.activity.FindPwdActivity;
import com.cyvanix.house.ui.activity.LoginActivity;
import com.cyvanix.house.ui.activity.MainActivity;
import com.cyvanix.house.ui.activity.MemberInfoActivity;
import com.cyvanix.house.ui.activity.RegisterActivity;
import com.cyvanix.house.ui.activity.SplashActivity;
import com.cyvanix.house.ui.activity.SysSettingActivity;
import com.cyvanix.house.ui.activity.UserMobileActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.sharesdk.framework.ShareSDK;
import unnamed.AppConfig;

public class AccountsTest extends AppTest {

    /**
     * Clears the QQ account in ShareSDK after each test, so no later QQ login picks up the user
     * set in the QQ test.
     */
    @After
    public void signOutOfQQ() {
        ShareSDK.setAccount("QQ", null, null);
    }

    @Test
    public void registeredAccountLogsInAndReachesMain() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.login_tv_register);
        // The intent captured by next is used to open the registration screen, so it gets the same
        // extras the login screen sent.
        RegisterActivity register = open(RegisterActivity.class, next(login, RegisterActivity.class));
        type(register, R.id.register_phone, "13900000009");
        click(register, R.id.register_yzmbutton);
        waitForToast("已发送");
        type(register, R.id.register_username, "新用户");
        type(register, R.id.register_password, "abc123");
        // backend.code gives the code sent to that mobile, so it is read only after the send toast
        // appears.
        type(register, R.id.register_yzm, backend.code("13900000009"));
        click(register, R.id.register_rl_reg);
        waitForToast("注册成功，请登录");
        // Registration finishes itself, and the login screen opened earlier is still there to use.
        assertTrue(register.isFinishing());

        type(login, R.id.login_username, "13900000009");
        type(login, R.id.login_password, "abc123");
        click(login, R.id.login_rl_login);
        next(login, MainActivity.class);
        String id = backend.accountByMobile("13900000009").getString("id");
        assertEquals(id, AppConfig.userId);
        assertEquals(id, prefs().getString(AppConfig.keyUserId, null));
        assertEquals("13900000009", prefs().getString(AppConfig.keyLoginName, null));
        // After login the stored password is empty, and the backend token under keyUserKey is what
        // the session keeps.
        assertEquals("", prefs().getString(AppConfig.keyUserPassword, null));
        assertEquals(backend.account(id).getString("token"), prefs().getString(AppConfig.keyUserKey, null));
        assertEquals("新用户", prefs().getString(AppConfig.keyUserName, null));
        assertEquals("0", prefs().getString(AppConfig.keyUserMerchants, null));
        assertEquals("1", prefs().getString(AppConfig.keyUserMembers, null));
        assertTrue(prefs().getBoolean(AppConfig.keyIsLogin, false));
        // A newly registered account has role 0, matching the merchant flag "0" and member flag
        // "1" stored above.
        assertEquals(0, MyApplication.getInstance().getUserRole());
    }

    @Test
    public void registerRefusesEachBadInputAndATakenMobile() {
        RegisterActivity register = open(RegisterActivity.class, null);
        toastAfter(register, R.id.register_yzmbutton, "手机号不能为空");
        type(register, R.id.register_phone, "1234");
        toastAfter(register, R.id.register_yzmbutton, "手机号码格式不对");
        // Clearing the phone shows that registration checks the username before the phone.
        type(register, R.id.register_phone, "");
        toastAfter(register, R.id.register_rl_reg, "用户名不能为空");
        type(register, R.id.register_username, "新用户");
        toastAfter(register, R.id.register_rl_reg, "密码不能为空");
        type(register, R.id.register_password, "12345");
        // Passwords of 5 and 17 characters are refused, and 6 characters are accepted.
        toastAfter(register, R.id.register_rl_reg, "密码需大于6位小于16位字符");
        type(register, R.id.register_password, "12345678901234567");
        toastAfter(register, R.id.register_rl_reg, "密码需大于6位小于16位字符");
        type(register, R.id.register_password, "123456");
        toastAfter(register, R.id.register_rl_reg, "手机号不能为空");
        type(register, R.id.register_phone, "1234");
        toastAfter(register, R.id.register_rl_reg, "手机号码格式不对");
        type(register, R.id.register_phone, "13800000002");
        toastAfter(register, R.id.register_rl_reg, "验证码不能为空");
        type(register, R.id.register_yzm, "0000");
        // Typing a code before any code was sent is refused on its own.
        toastAfter(register, R.id.register_rl_reg, "请先发送验证码");
        click(register, R.id.register_yzmbutton);
        waitForToast("已发送");
        type(register, R.id.register_phone, "13900000001");
        // After sending, the number must still be the one the code went to.
        toastAfter(register, R.id.register_rl_reg, "请输入接收到验证码的手机号");
        type(register, R.id.register_phone, "13800000002");
        // Adding a digit makes the code wrong while keeping the real code as its prefix.
        type(register, R.id.register_yzm, backend.code("13800000002") + "9");
        click(register, R.id.register_rl_reg);
        waitForToast("验证码错误");
        type(register, R.id.register_yzm, backend.code("13800000002"));
        click(register, R.id.register_rl_reg);
        waitForToast("该手机号已注册");
        // The screen stays open after a refusal so the user can correct the input.
        assertFalse(register.isFinishing());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPasswordAndCountsTheRole() {
        LoginActivity login = open(LoginActivity.class, null);
        toastAfter(login, R.id.login_rl_login, "手机号不能为空");
        type(login, R.id.login_username, "13800000001");
        toastAfter(login, R.id.login_rl_login, "密码不能为空");
        type(login, R.id.login_password, "654321");
        click(login, R.id.login_rl_login);
        waitForToast("密码错误");
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_rl_login);
        next(login, MainActivity.class);
        // Account 1 has role 2. The later logIn as account 3 shows role 1, so the role follows
        // each login.
        assertEquals(2, MyApplication.getInstance().getUserRole());
        assertEquals("1", AppConfig.userId);

        logIn("13800000003", "123456");
        assertEquals(1, MyApplication.getInstance().getUserRole());
        assertEquals("3", AppConfig.userId);
    }

    @Test
    public void splashReplaysTheStoredLogin() {
        // Clearing userId and setting role 2 means the values asserted below can only come from
        // the splash screen logging in again.
        logIn("13800000002", "123456");
        AppConfig.userId = "";
        MyApplication.getInstance().setUserRole(2);
        splash(MainActivity.class);
        assertEquals("2", AppConfig.userId);
        // Account 2 has role 0, so the forced role 2 was replaced.
        assertEquals(0, MyApplication.getInstance().getUserRole());
        assertEquals("", prefs().getString(AppConfig.keyUserPassword, null));
        assertEquals(backend.account("2").getString("token"), prefs().getString(AppConfig.keyUserKey, null));
    }

    @Test
    public void splashSendsARefusedOrEmptyStoredLoginToTheLoginScreen() {
        // The stored token "wrong1" is refused by the backend, so splash sends the user to login
        // with the first toast.
        prefs().edit().putBoolean(AppConfig.keyIsLogin, true).putString(AppConfig.keyLoginName, "13800000002")
                .putString(AppConfig.keyUserKey, "wrong1").commit();
        splash(LoginActivity.class);
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());

        // An empty stored token with a user id set gives a different toast, and it also clears the
        // login flag and the stored user id.
        prefs().edit().putString(AppConfig.keyUserKey, "").putString(AppConfig.keyUserId, "2").commit();
        splash(LoginActivity.class);
        assertEquals("登录信息已失效或过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean(AppConfig.keyIsLogin, true));
        assertEquals("", prefs().getString(AppConfig.keyUserId, null));
    }

    @Test
    public void qqLoginNeedsTheClientThenBindsAMobileAndIsReplayedBySplash() {
        LoginActivity login = open(LoginActivity.class, null);
        // Without the QQ package installed, the client check refuses right away.
        toastAfter(login, R.id.login_qq, "检测到未安装QQ客户端");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        click(login, R.id.login_qq);
        // With the package installed but no ShareSDK account set, the login fails with its error
        // toast.
        waitForToast("QQ登录出现错误");

        ShareSDK.setAccount("QQ", "qq-user-7", "http://qq.example/7.png");
        click(login, R.id.login_qq);
        // A QQ login with no bound mobile goes to UserMobileActivity with updtype "add". The QQ
        // type and user value are stored, and the new account has an empty mobile.
        Intent add = next(login, UserMobileActivity.class);
        assertEquals("add", add.getStringExtra("updtype"));
        assertEquals("QQ", prefs().getString(AppConfig.keyLoginOtherType, null));
        assertEquals("qq-user-7", prefs().getString(AppConfig.keyLoginOtherValue, null));
        String id = AppConfig.userId;
        assertEquals("", backend.account(id).getString("mobile"));

        UserMobileActivity bind = open(UserMobileActivity.class, add);
        type(bind, R.id.usermobile_et_mobile, "13900000007");
        click(bind, R.id.rl_usermobile_yzmbutton);
        waitForToast("已发送");
        // Adding a digit makes the code wrong.
        type(bind, R.id.usermobile_yzm, backend.code("13900000007") + "1");
        click(bind, R.id.usermobile_rl);
        waitForToast("验证码错误");
        type(bind, R.id.usermobile_yzm, backend.code("13900000007"));
        click(bind, R.id.usermobile_rl);
        // Binding leads to MainActivity and stores the new mobile as the login name.
        next(bind, MainActivity.class);
        assertEquals("13900000007", backend.account(id).getString("mobile"));
        assertEquals("13900000007", prefs().getString(AppConfig.keyLoginName, null));

        // With userId cleared, splash must restore the same account from what this login stored.
        AppConfig.userId = "";
        splash(MainActivity.class);
        assertEquals(id, AppConfig.userId);
    }

    @Test
    public void memberChangesTheMobileFromMemberInfo() {
        logIn("13800000002", "123456");
        MemberInfoActivity info = open(MemberInfoActivity.class, null);
        // Changing the mobile starts from member info, and the same intent is reused for both
        // attempts below.
        click(info, R.id.meminfo_usermobile);
        Intent upd = next(info, UserMobileActivity.class);
        UserMobileActivity change = open(UserMobileActivity.class, upd);
        type(change, R.id.usermobile_et_mobile, "13800000002");
        // The current number is refused before any code is sent.
        toastAfter(change, R.id.rl_usermobile_yzmbutton, "新手机号不能和当前手机号一致");
        type(change, R.id.usermobile_et_mobile, "13800000003");
        click(change, R.id.rl_usermobile_yzmbutton);
        waitForToast("已发送");
        type(change, R.id.usermobile_yzm, backend.code("13800000003"));
        click(change, R.id.usermobile_btnok);
        // A number bound to another account is refused only after the code is verified.
        waitForToast("该手机号已被绑定");

        change = open(UserMobileActivity.class, upd);
        type(change, R.id.usermobile_et_mobile, "13900000008");
        click(change, R.id.rl_usermobile_yzmbutton);
        waitForToast("已发送");
        type(change, R.id.usermobile_yzm, backend.code("13900000008"));
        click(change, R.id.usermobile_btnok);
        waitFor(change::isFinishing);
        // Success finishes with result code 555. Passing that result back to member info updates
        // its mobile text.
        assertEquals(555, shadowOf(change).getResultCode());
        assertEquals("13900000008", backend.account("2").getString("mobile"));
        assertEquals("13900000008", prefs().getString(AppConfig.keyLoginName, null));
        shadowOf(info).receiveResult(upd, 555, shadowOf(change).getResultIntent());
        assertEquals("13900000008", ((TextView) info.findViewById(R.id.meminfo_usermobile_tv)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetFromTheLoginScreen() {
        LoginActivity login = open(LoginActivity.class, null);
        // The reset screen is reached from the login screen's link, and the login screen then
        // checks the new password.
        click(login, R.id.login_tv_findpwd);
        FindPwdActivity find = open(FindPwdActivity.class, next(login, FindPwdActivity.class));
        type(find, R.id.register_username, "13800000002");
        click(find, R.id.register_yzmbutton);
        waitForToast("已发送");
        type(find, R.id.register_password, "654321");
        type(find, R.id.register_passwords, "654321");
        type(find, R.id.register_yzm, backend.code("13800000002"));
        click(find, R.id.findpwd_rl);
        waitForToast("新密码设置成功，请重新登录");
        assertTrue(find.isFinishing());

        type(login, R.id.login_username, "13800000002");
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_rl_login);
        // After the reset the old password is refused and the new one logs in.
        waitForToast("密码错误");
        type(login, R.id.login_password, "654321");
        click(login, R.id.login_rl_login);
        next(login, MainActivity.class);
    }

    @Test
    public void passwordResetRefusesEachBadInputAndAnUnknownMobile() {
        FindPwdActivity find = open(FindPwdActivity.class, null);
        toastAfter(find, R.id.register_yzmbutton, "手机号不能为空");
        type(find, R.id.register_username, "1380");
        toastAfter(find, R.id.register_yzmbutton, "手机号码格式不对");
        type(find, R.id.register_username, "");
        toastAfter(find, R.id.findpwd_rl, "手机号不能为空");
        type(find, R.id.register_username, "1380");
        toastAfter(find, R.id.findpwd_rl, "手机号码格式不对");
        type(find, R.id.register_username, "13900000005");
        toastAfter(find, R.id.findpwd_rl, "新密码不能为空");
        type(find, R.id.register_password, "12345");
        toastAfter(find, R.id.findpwd_rl, "新密码需大于6位小于16位字符");
        type(find, R.id.register_password, "123456");
        toastAfter(find, R.id.findpwd_rl, "确认密码不能为空");
        type(find, R.id.register_passwords, "123457");
        toastAfter(find, R.id.findpwd_rl, "两次密码输入不一致");
        type(find, R.id.register_passwords, "123456");
        toastAfter(find, R.id.findpwd_rl, "验证码不能为空");
        type(find, R.id.register_yzm, "0000");
        toastAfter(find, R.id.findpwd_rl, "请先发送验证码");
        click(find, R.id.register_yzmbutton);
        waitForToast("已发送");
        type(find, R.id.register_username, "13900000004");
        toastAfter(find, R.id.findpwd_rl, "请输入接收到验证码的手机号");
        type(find, R.id.register_username, "13900000005");
        click(find, R.id.findpwd_rl);
        waitForToast("验证码错误");
        type(find, R.id.register_yzm, backend.code("13900000005"));
        click(find, R.id.findpwd_rl);
        waitForToast("该手机号未注册");
        assertFalse(find.isFinishing());
    }

    @Test
    public void passwordChangedFromSettingsIsWhatSplashReplays() {
        SysSettingActivity settings = open(SysSettingActivity.class, null);
        // Settings refuses the password change when no mobile is bound, and here that is because
        // no one is logged in yet.
        toastAfter(settings, R.id.setting_updsys, "当前帐号未绑定手机号码，请先绑定手机号");
        logIn("13800000002", "123456");
        click(settings, R.id.setting_updsys);
        Intent change = next(settings, FindPwdActivity.class);
        // Opened from settings with type "1", the reset screen fills in the logged-in mobile
        // itself, so only a code and the new password are typed.
        assertEquals("1", change.getStringExtra("type"));
        FindPwdActivity find = open(FindPwdActivity.class, change);
        assertEquals("13800000002", ((TextView) find.findViewById(R.id.register_username)).getText().toString());
        click(find, R.id.register_yzmbutton);
        waitForToast("已发送");
        type(find, R.id.register_password, "abcdef");
        type(find, R.id.register_passwords, "abcdef");
        type(find, R.id.register_yzm, backend.code("13800000002"));
        click(find, R.id.findpwd_rl);
        waitForToast("修改密码成功");
        // Changing the password keeps the stored token equal to the backend's token.
        assertEquals(backend.account("2").getString("token"), prefs().getString(AppConfig.keyUserKey, null));
        assertEquals("abcdef", backend.account("2").getString("password"));

        // Clearing userId checks that splash still logs in after the change.
        AppConfig.userId = "";
        splash(MainActivity.class);
        assertEquals("2", AppConfig.userId);
    }

    @Test
    public void logoutClearsTheLoginAndMainReturnsToTheLoginScreen() {
        logIn("13800000002", "123456");
        // MainActivity is set up first so it exists during the logout and can react when it comes
        // back.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SysSettingActivity settings = open(SysSettingActivity.class, null);
        click(settings, R.id.setting_commit_rl);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog click before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        assertFalse(prefs().getBoolean(AppConfig.keyIsLogin, true));
        assertEquals("", prefs().getString(AppConfig.keyLoginName, null));
        assertEquals("", prefs().getString(AppConfig.keyUserKey, null));
        assertEquals("", AppConfig.userId);

        // Running MainActivity through its restart callbacks is where it sees the logout. It goes
        // to login, shows the toast, finishes and resets logoutFlag to 0.
        main.pause().stop().restart();
        next(main.get(), LoginActivity.class);
        assertEquals("已注销登录", ShadowToast.getTextOfLatestToast());
        assertTrue(main.get().isFinishing());
        assertEquals(0, AppConfig.logoutFlag);
    }


    private static SharedPreferences prefs() {
        // This is the preference file the app uses for AppConfig keys, read through the
        // Robolectric application.
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.prefsFileName, Context.MODE_PRIVATE);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A null intent gets a default one. setup runs the create, start and resume callbacks
        // before the activity is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void toastAfter(Activity activity, int id, String text) {
        click(activity, id);
        // Only the latest toast is compared, whenever it was shown.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static void splash(Class<?> next) {
        SplashActivity splash = open(SplashActivity.class, null);
        // Moves fake time on by 3.6 seconds so work the splash screen posted with a delay runs,
        // then checks which activity it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        next(splash, next);
    }
}
