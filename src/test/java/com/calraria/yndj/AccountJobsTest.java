/*
 * Drives the account screens end to end against the in-process backend. It covers the launcher's
 * routing to login, login success and refusals, the three-step register and forgot-password flows,
 * the agreement page, personal info editing and saving, password change and log out. Each test
 * reaches its screen through real clicks and started intents from AppTestCase and checks the toast
 * each screen raises. It then checks the backend's stored user to prove what was sent and what was
 * not.
 */
package com.calraria.yndj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.calraria.yndj.act.ChangePasswordActivity;
import com.calraria.yndj.act.EditContentActivity;
import com.calraria.yndj.act.LoginActivity;
import com.calraria.yndj.act.MainActivity;
import com.calraria.yndj.act.PersonalInformationActivity;
import com.calraria.yndj.act.RegisterActivity;
import com.calraria.yndj.act.UserAgreementActivity;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.server.BackendServer;
import com.calraria.yndj.widget.NavItems;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: log in, register, agreement, forgot and change password, personal info, log out. */
public class AccountJobsTest extends AppTestCase {

    /**
     * The four one-digit boxes of the verification step, in order; typeCode fills them by index.
     */
    private static final int[] CODE_BOXES = {R.id.ed_verify_coder_index_1, R.id.ed_verify_coder_index_2,
            R.id.ed_verify_coder_index_3, R.id.ed_verify_coder_index_4};

    /**
     * Fetched on every call because AppTestCase clears the singleton between tests.
     */
    private AppProfile profile() {
        return AppProfile.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The launcher with no saved login opens the login screen. */
    private LoginActivity launchToLogin() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no saved login, the launcher finishes at once and starts the login screen.
        assertTrue(launcher.isFinishing());
        return next(launcher, LoginActivity.class);
    }

    private MainActivity logIn(LoginActivity login, String account, String pwd) {
        type(login, R.id.ed_user_login_account, account);
        type(login, R.id.ed_user_login_pwd, pwd);
        click(login, R.id.btn_login);
        return next(login, MainActivity.class);
    }

    private void typeCode(Activity reg, String code) {
        // The code boxes exist only once the send-code request has returned and step 2 is shown.
        idleUntil("step 2", () -> reg.findViewById(R.id.ed_verify_coder_index_4) != null);
        for (int i = 0; i < 4; i++) {
            // Each box gets one character, so for a code "4829" box 0 gets "4" and box 3 gets "9";
            // the code must have at least four characters.
            type(reg, CODE_BOXES[i], code.substring(i, i + 1));
        }
    }

    /** MainActivity's user tab, then the account row to the personal info screen. */
    private PersonalInformationActivity openPersonalInfo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Idling lets the tab switch build its content before its views are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // This is the account that loggedIn stores.
        assertEquals("13800000001", text(main, R.id.setting_user_account));
        click(main, R.id.setting_user_account);
        return next(main, PersonalInformationActivity.class);
    }

    @Test
    public void j1_logInOpensHomeAndFillsTheAccountNextTime() {
        BackendServer.User u = server.createUser("13800000002", "pass123");
        LoginActivity login = launchToLogin();
        // With no earlier login, the account field starts empty.
        assertEquals("", text(login, R.id.ed_user_login_account));

        logIn(login, "13800000002", "pass123");
        // The login screen finishes itself once the home screen starts.
        assertTrue(login.isFinishing());
        assertTrue(profile().isLogin());
        assertEquals(u.userId, profile().getUserID());
        // The fix and the push token that follow the login reach the server.
        idleUntil("location and push token on the server", () -> {
            // Synchronized because the server updates the user on its own thread.
            synchronized (server) {
                return u.latitude != null && u.pushToken != null;
            }
        });

        // A new login screen pre-fills the account that the successful login saved.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000002", text(again, R.id.ed_user_login_account));
    }

    @Test
    public void loginRefusals() {
        server.createUser("13800000002", "pass123");
        LoginActivity login = launchToLogin();
        // The client-side checks come first and need no request, so each warning is read at once:
        // empty account, then empty password.
        clickWarns(login, R.id.btn_login, "帐号不能为空");
        type(login, R.id.ed_user_login_account, "13800000002");
        clickWarns(login, R.id.btn_login, "密码不能为空");
        type(login, R.id.ed_user_login_pwd, "wrong99");
        // A wrong password is refused by the server, so the test waits for that toast instead of
        // reading it straight away.
        click(login, R.id.btn_login);
        waitForToast("账号或密码错误");
        // After a refusal, no activity is started and no login is saved.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(profile().isLogin());
    }

    @Test
    public void j2_registerChecksPhoneCodeAndPassword() {
        server.createUser("13800000002", "pass123");
        LoginActivity login = launchToLogin();
        click(login, R.id.go_register);
        RegisterActivity reg = next(login, RegisterActivity.class);

        // Step 1: empty, invalid, agreement not accepted, already registered.
        clickWarns(reg, R.id.btn_fetch_verify_code, "请输入手机号码");
        // Ten digits fail the format check, which runs before the agreement check.
        type(reg, R.id.ed_phone_number, "1391234567");
        clickWarns(reg, R.id.btn_fetch_verify_code, "手机号码格式不正确");
        type(reg, R.id.ed_phone_number, "13800000002");
        clickWarns(reg, R.id.btn_fetch_verify_code, "您还没有同意用户协议");
        ((CheckBox) reg.findViewById(R.id.checkbox_user_agreement)).setChecked(true);
        // Only now does a request reach the server; it refuses the registered number, step 2 never
        // opens and no code is stored.
        click(reg, R.id.btn_fetch_verify_code);
        waitForToast("此号码已经被注册");
        assertNull(reg.findViewById(R.id.ed_verify_coder_index_1));
        assertNull(server.lastSmsCode("13800000002"));

        type(reg, R.id.ed_phone_number, "13912345678");
        click(reg, R.id.btn_fetch_verify_code);
        waitForToast("验证码已发送");
        // Back from step 2 returns to step 1, which asks again.
        idleUntil("step 2", () -> reg.findViewById(R.id.ed_verify_coder_index_4) != null);
        // Back from step 2 returns to step 1 instead of closing the screen.
        reg.onBackPressed();
        settle();
        assertFalse(reg.isFinishing());
        assertTrue(reg.findViewById(R.id.ed_phone_number).isShown());
        // The reset lets the next wait see the second send's toast, which has the same text as the
        // first one.
        ShadowToast.reset();
        click(reg, R.id.btn_fetch_verify_code);
        waitForToast("验证码已发送");
        // The latest code stored for this number, which comes from the second send.
        String code = server.lastSmsCode("13912345678");

        // Step 2: a wrong fourth digit is refused; retyping it submits the right code.
        String wrong = code.substring(0, 3) + (char) ('0' + (code.charAt(3) - '0' + 1) % 10);
        typeCode(reg, wrong);
        waitForToast("验证码错误");
        // The password field of step 3 must not exist after a refused code.
        assertNull(reg.findViewById(R.id.register_pwd));
        // One press of delete takes the fourth digit only.
        EditText last = reg.findViewById(R.id.ed_verify_coder_index_4);
        // The caret goes after the single digit so that the delete key has something to remove.
        last.setSelection(1);
        // Down followed by up makes one key press; the check below shows the first three boxes
        // kept their digits.
        last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        StringBuilder left = new StringBuilder();
        for (int box : CODE_BOXES) {
            left.append(text(reg, box));
        }
        assertEquals(code.substring(0, 3), left.toString());
        // Typing the right last digit submits again without touching the other boxes.
        type(reg, R.id.ed_verify_coder_index_4, code.substring(3));
        idleUntil("step 3", () -> reg.findViewById(R.id.register_pwd) != null);

        // Step 3: the password rules; nothing is sent until they hold.
        clickWarns(reg, R.id.register_submit, "密码不能为空");
        // "abc12" has five characters, below the six-to-sixteen range; "abc123" passes, and then
        // the confirmation must be present and equal.
        type(reg, R.id.register_pwd, "abc12");
        clickWarns(reg, R.id.register_submit, "密码长度为6到16位字符");
        type(reg, R.id.register_pwd, "abc123");
        clickWarns(reg, R.id.register_submit, "请输入确认密码");
        type(reg, R.id.register_pwd_confirm, "abc124");
        clickWarns(reg, R.id.register_submit, "两次输入密码不一致");
        // No user exists, so none of the refused submits reached the server.
        assertNull(server.userByMobile("13912345678"));
    }

    @Test
    public void j3_userAgreementShowsTheServersPage() {
        LoginActivity login = launchToLogin();
        click(login, R.id.go_register);
        RegisterActivity reg = next(login, RegisterActivity.class);
        click(reg, R.id.btn_read_agreement);
        UserAgreementActivity page = next(reg, UserAgreementActivity.class);

        // The page loads into the WebView inside the pull-to-refresh wrapper.
        android.webkit.WebView web = ((PullToRefreshWebView) page.findViewById(R.id.pull_refresh_webview))
                .getRefreshableView();
        // The expected HTML comes from the backend's seed data, so the screen must show exactly
        // what the server serves.
        String html = server.seed.getAsJsonObject("pages").get("user_agreement").getAsString();
        // The load happens after a request, so the test waits for the WebView to receive data.
        idleUntil("page loaded", () -> shadowOf(web).getLastLoadData() != null);
        assertEquals(html, shadowOf(web).getLastLoadData().data);
    }

    @Test
    public void j4_forgotPasswordSetsANewOne() {
        server.createUser("13800000002", "oldpwd1");
        LoginActivity login = launchToLogin();
        click(login, R.id.btn_forgot_pwd);
        RegisterActivity reg = next(login, RegisterActivity.class);
        // In forgot-password mode the register screen hides the agreement block.
        assertEquals(View.GONE, reg.findViewById(R.id.checkbox_user_agreement_block).getVisibility());

        // An unknown number gets the server's refusal.
        type(reg, R.id.ed_phone_number, "13900000009");
        click(reg, R.id.btn_fetch_verify_code);
        waitForToast("该手机号尚未注册");

        type(reg, R.id.ed_phone_number, "13800000002");
        click(reg, R.id.btn_fetch_verify_code);
        waitForToast("验证码已发送");
        typeCode(reg, server.lastSmsCode("13800000002"));
        idleUntil("step 3", () -> reg.findViewById(R.id.register_pwd) != null);
        type(reg, R.id.register_pwd, "newpwd2");
        type(reg, R.id.register_pwd_confirm, "newpwd2");
        click(reg, R.id.register_submit);
        LoginActivity login2 = next(reg, LoginActivity.class);
        // The toast is read right after next(), once the reset request and its reply have been
        // handled.
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        // The old password must now be refused and the new one accepted.
        type(login2, R.id.ed_user_login_account, "13800000002");
        type(login2, R.id.ed_user_login_pwd, "oldpwd1");
        click(login2, R.id.btn_login);
        waitForToast("账号或密码错误");
        logIn(login2, "13800000002", "newpwd2");
    }

    @Test
    public void j33_personalInfoComesFromAndGoesToTheServer() {
        BackendServer.User u = loggedIn();
        // Set before the screen opens, so its load request returns these values.
        synchronized (server) {
            u.realName = "李娜";
            u.gender = "女";
        }
        PersonalInformationActivity info = openPersonalInfo();
        idleUntil("name shown", () -> "李娜".equals(text(info, R.id.tv_name)));
        assertEquals("13800000001已验证", text(info, R.id.tv_phone));
        // The selected gender is marked in the navigation bar colour.
        int selected = info.getResources().getColor(R.color.navigation_bar);
        assertEquals(selected, ((TextView) info.findViewById(R.id.tv_woman)).getCurrentTextColor());

        click(info, R.id.ly_edit_name);
        // The editor is started for a result; the test builds it from that intent and later passes
        // its result back with receiveResult.
        Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
        EditContentActivity editor = Robolectric.buildActivity(EditContentActivity.class, edit).setup().get();
        idleUntil("name in editor", () -> "李娜".equals(text(editor, R.id.ed_user_simple_info_content)));
        type(editor, R.id.ed_user_simple_info_content, "王芳");
        click(editor, R.id.btn_save);
        assertTrue(editor.isFinishing());
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("王芳", text(info, R.id.tv_name));

        click(info, R.id.ly_man);
        assertEquals(selected, ((TextView) info.findViewById(R.id.tv_man)).getCurrentTextColor());
        // The save button is a NavItem on the navigation bar, and NavigationBar uses the item's id
        // as the view id.
        click(info, NavItems.save.getId());
        waitForToast("保存成功");
        synchronized (server) {
            assertEquals("王芳", u.realName);
            assertEquals("男", u.gender);
        }

        // A refused or failed save closes the progress dialog and says why.
        synchronized (server) {
            // With no users on the server, the next save is refused.
            server.users.clear();
        }
        click(info, NavItems.save.getId());
        waitForToast("用户不存在，请重新登录");
        // The progress dialog must close on a refusal too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the server stopped, the next save fails at the network level.
        server.stop();
        click(info, NavItems.save.getId());
        waitForToast("网络请求失败,请检查网络后重试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void personalInfoRules() {
        BackendServer.User u = loggedIn();
        PersonalInformationActivity info = openPersonalInfo();
        // A user with no name shows the placeholder text.
        idleUntil("placeholder name", () -> "未设置".equals(text(info, R.id.tv_name)));
        // Gender is checked before name and neither check sends a request, so each toast is read
        // at once.
        click(info, NavItems.save.getId());
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        click(info, R.id.ly_woman);
        click(info, NavItems.save.getId());
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());

        click(info, R.id.ly_edit_name);
        EditContentActivity editor = Robolectric.buildActivity(EditContentActivity.class,
                shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        idleUntil("editor filled", () -> "未设置".equals(text(editor, R.id.ed_user_simple_info_content)));
        type(editor, R.id.ed_user_simple_info_content, "");
        clickWarns(editor, R.id.btn_save, "内容不能为空");
        // Names must have two to six characters, so one character and seven characters are both
        // refused.
        type(editor, R.id.ed_user_simple_info_content, "王");
        clickWarns(editor, R.id.btn_save, "名字不能少于二位和大于六位");
        type(editor, R.id.ed_user_simple_info_content, "欧阳娜娜娜娜娜");
        clickWarns(editor, R.id.btn_save, "名字不能少于二位和大于六位");
        assertFalse(editor.isFinishing());
        synchronized (server) {
            // Neither field reached the server.
            assertNull(u.realName);
            assertNull(u.gender);
        }
    }

    @Test
    public void j34_changePasswordLogsOutAndTheNewOneLogsIn() {
        BackendServer.User u = loggedIn();
        PersonalInformationActivity info = openPersonalInfo();
        click(info, R.id.btn_password);
        ChangePasswordActivity change = next(info, ChangePasswordActivity.class);

        // A wrong old password is refused by the server, and the user stays logged in.
        type(change, R.id.old_pwd, "wrong11");
        type(change, R.id.new_pwd, "fresh22");
        type(change, R.id.new_pwd_confirm, "fresh22");
        click(change, R.id.submit);
        waitForToast("原密码错误");
        assertTrue(profile().isLogin());

        // Only the old password is retyped; the new fields keep their earlier values.
        type(change, R.id.old_pwd, "secret1");
        click(change, R.id.submit);
        LoginActivity login = next(change, LoginActivity.class);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        // A successful change logs the user out and sends them to login.
        assertFalse(profile().isLogin());
        synchronized (server) {
            assertEquals("fresh22", u.pwd);
        }
        // The login screen keeps the account pre-filled.
        assertEquals("13800000001", text(login, R.id.ed_user_login_account));
        logIn(login, "13800000001", "fresh22");
    }

    @Test
    public void changePasswordFormRules() {
        BackendServer.User u = loggedIn();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each row holds old, new and confirm values plus the expected warning; each row breaks
        // one rule, in the order the screen checks them.
        String[][] cases = {
                {"", "fresh22", "fresh22", "请输入当前的密码"},
                {"secret1", "", "", "密码不能为空"},
                {"secret1", "fresh", "fresh", "密码长度为6到16位字符"},
                {"secret1", "fresh22", "", "请输入确认密码"},
                {"secret1", "fresh22", "fresh23", "两次输入密码不一致"},
        };
        // All three fields are retyped every round, so one row's values never carry into the next.
        for (String[] c : cases) {
            type(change, R.id.old_pwd, c[0]);
            type(change, R.id.new_pwd, c[1]);
            type(change, R.id.new_pwd_confirm, c[2]);
            click(change, R.id.submit);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(change.isFinishing());
        synchronized (server) {
            // None of the rows sent a change to the server.
            assertEquals("secret1", u.pwd);
        }
    }

    @Test
    public void j35_logOutReturnsToLoginAndStopsPush() {
        loggedIn();
        PersonalInformationActivity info = openPersonalInfo();

        // Without a network the screen stays and the user stays logged in.
        ConnectivityManager cm = (ConnectivityManager) info.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline check.
        android.net.NetworkInfo active = cm.getActiveNetworkInfo();
        // With no active network, log out warns before anything is sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        clickWarns(info, R.id.btn_out_login, "网络请求失败,请检查网络后重试");
        assertFalse(info.isFinishing());
        assertTrue(profile().isLogin());
        shadowOf(cm).setActiveNetworkInfo(active);

        click(info, R.id.btn_out_login);
        // peek leaves the intent in place for next() to consume.
        Intent started = shadowOf(info).peekNextStartedActivity();
        assertNotNull(started);
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK; // no home left behind
        assertEquals(clearTask, started.getFlags() & clearTask);
        next(info, LoginActivity.class);
        assertTrue(info.isFinishing());
        assertFalse(profile().isLogin());
        // The push library's unregister feedback is searched for among the broadcasts the app
        // sent.
        boolean unregistered = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> i.getIntExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, -1)
                        == XGPushBaseReceiver.FEEDBACK_UNREGISTER);
        assertTrue("push unregistered", unregistered);

        // The launcher routes to login again, with the account still filled in.
        LoginActivity login = launchToLogin();
        assertEquals("13800000001", text(login, R.id.ed_user_login_account));
    }
}
