/*
 * Drives the account screens of the app end to end against a local server, checking both the
 * screens and the server's stored state. Static helpers look users and texted codes up in the
 * server's lists and fill in or click views by id. Each test builds an activity with Robolectric,
 * acts on it, then builds the next screen from the intent the previous one started.
 * `assertLoggedIn` is the common end check: the main screen opened, the server's token was stored
 * locally, the push alias was set and the device upload reached the server.
 */
package com.braravik.LearningCenter.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.MainActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Older app (issue 3): login, registration, forgotten and changed password. */
public class OldAccountTest extends AppTestCase {

    /**
     * Scans the server's user list for the given phone and returns the first match, or null if no
     * user has that phone.
     */
    static JSONObject user(LocalServer server, String phone) {
        for (Object o : server.list("users")) {
            if (phone.equals(((JSONObject) o).getString("phone"))) return (JSONObject) o;
        }
        return null;
    }

    /** The code last texted to the phone, from the server state. */
    static String code(LocalServer server, String phone) throws Exception {
        // A one-slot array, because the lambda passed to `waitFor` cannot assign a local variable.
        String[] code = new String[1];
        waitFor(() -> {
            // The loop does not stop at the first match, so when a phone has several codes the
            // last one in the list wins.
            for (Object o : server.list("verificationCodes")) {
                if (phone.equals(((JSONObject) o).getString("phone"))) code[0] = ((JSONObject) o).getString("code");
            }
            // True as soon as any code for the phone has been recorded.
            return code[0] != null;
        });
        return code[0];
    }

    static void set(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Returns the class name of the activity that the given screen starts next.
     */
    static String opened(Activity activity) throws Exception {
        return waitForNextActivity(activity).getComponent().getClassName();
    }

    /**
     * Each call builds a fresh login screen, fills in both fields and submits, then returns at
     * once. Callers wait for the outcome themselves.
     */
    private LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        set(login, R.id.clear_ed_login_username, phone);
        set(login, R.id.clear_ed_login_password, password);
        click(login, R.id.btn_login);
        return login;
    }

    private void assertLoggedIn(LoginActivity login, String phone) throws Exception {
        assertEquals(MainActivity.class.getName(), opened(login));
        // The locally stored token must equal the token the server holds for that phone, so the
        // account came from this login's reply.
        assertEquals(user(server, phone).getString("tokenCode"), DataManagerFactory.localManager().getAccount().get("tokenCode"));
        assertEquals(phone, JPushInterface.getAlias());
        // the device upload went out with the stored account's headers
        waitFor(() -> user(server, phone).containsKey("device"));
    }

    @Test
    public void loginStoresAccountAndOpensMain() throws Exception {
        assertLoggedIn(login("13800000001", "abc12345"), "13800000001");
        assertEquals("张小明", DataManagerFactory.localManager().getAccount().get("userName"));
    }

    /**
     * Covers both failure replies in turn, a wrong password for a known phone and an unknown
     * phone. Neither may leave an account stored.
     */
    @Test
    public void loginFailuresShowTheirMessages() throws Exception {
        login("13800000001", "wrong123");
        waitFor(() -> dialogText().contains("密码错了，再想想看"));
        login("13811112222", "abc12345");
        waitFor(() -> dialogText().contains("账号不存在"));
        assertNull(DataManagerFactory.localManager().getAccount());
    }

    @Test
    public void registerThenNewAccountLogsIn() throws Exception {
        RegisterSendPhoneCodeActivity first = Robolectric.buildActivity(RegisterSendPhoneCodeActivity.class).setup().get();
        set(first, R.id.clear_ed_login_forget_pwd_phone, "2380000000");
        // The ten-digit number is rejected on the phone screen with a toast, before any screen
        // change.
        click(first, R.id.btn_forget_pwd_next);
        assertEquals("\n手机号不正确哦~", ShadowToast.getTextOfLatestToast());
        set(first, R.id.clear_ed_login_forget_pwd_phone, "13912345678");
        click(first, R.id.btn_forget_pwd_next);

        RegisterValidatePhoneActivity validate = Robolectric.buildActivity(RegisterValidatePhoneActivity.class, waitForNextActivity(first)).setup().get();
        // Counts every request the app's queue finishes, so the test can wait for the send-code
        // reply.
        int[] replies = {0};
        DataManagerFactory.networkManager().getRequestQueue().addRequestFinishedListener(request -> replies[0]++);
        TextView send = (TextView) validate.findViewById(R.id.btn_send_validate_msg);
        send.performClick();
        // Pressing send starts the countdown at once and disables the button, before any reply
        // arrives.
        assertEquals("60s后重新获取", send.getText().toString());
        assertFalse(send.isEnabled());
        waitFor(() -> replies[0] > 0);
        // Runs the queued reply callback now, so the screen has handled the send result before the
        // wrong code is checked.
        shadowOf(Looper.getMainLooper()).idle(); // the send's reply handled before a check is typed
        String code = code(server, "13912345678");
        set(validate, R.id.clear_ed_verification_code_text, code.equals("0000") ? "1111" : "0000");
        click(validate, R.id.btn_register_validate_phone_next);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("验证码不对"));
        set(validate, R.id.clear_ed_verification_code_text, code);
        click(validate, R.id.btn_register_validate_phone_next);

        RegisterUserInfoActivity info = Robolectric.buildActivity(RegisterUserInfoActivity.class, waitForNextActivity(validate)).setup().get();
        set(info, R.id.clear_ed_register_user_name, "赵同学");
        // Three tries in order: a 7-character password, which is too short; two passwords that
        // differ; then a matching pair that registers.
        for (String[] pwds : new String[][]{{"short7c", "short7c"}, {"newpass99", "newpass98"}, {"newpass99", "newpass99"}}) {
            set(info, R.id.clear_ed_register_user_pwd, pwds[0]);
            set(info, R.id.clear_ed_register_user_confirm_pwd, pwds[1]);
            click(info, R.id.btn_register_user_info_confirm);
        }
        // After the loop the latest toast is still the length error, since the later tries show a
        // dialog or open the main screen.
        assertEquals("密码长度要在8位以上", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), opened(info));
        assertTrue(dialogText().contains("两个密码不一致")); // shown before the third try
        assertEquals("赵同学", user(server, "13912345678").getString("userName"));
        assertEquals("13912345678", DataManagerFactory.localManager().getAccount().get("phone"));

        // Drops the stored account so the following login really goes through the login screen
        // with the new password.
        DataManagerFactory.localManager().clearAccount();
        assertLoggedIn(login("13912345678", "newpass99"), "13912345678");
    }

    @Test
    public void registeredPhoneGetsNoCode() throws Exception {
        // Opens the validation screen directly with the extras a previous screen would pass, using
        // a phone that is already registered.
        Intent intent = new Intent().putExtra("fromActivity", 2).putExtra("RegisterPhoneNum", "13800000001");
        RegisterValidatePhoneActivity validate = Robolectric.buildActivity(RegisterValidatePhoneActivity.class, intent).setup().get();
        click(validate, R.id.btn_send_validate_msg);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("该号码已经注册，直接登录？"));
        // The button stays enabled, showing that no countdown started for a refused send.
        assertTrue(validate.findViewById(R.id.btn_send_validate_msg).isEnabled());
        assertTrue(server.list("verificationCodes").isEmpty());
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        set(forget, R.id.clear_ed_login_forget_pwd_phone, "13811112222");
        click(forget, R.id.btn_forget_pwd_next);
        // An unknown phone is refused with a toast and the test stays on the same screen.
        waitFor(() -> "\n手机号不存在哦~".equals(ShadowToast.getTextOfLatestToast()));
        set(forget, R.id.clear_ed_login_forget_pwd_phone, "13800000001");
        click(forget, R.id.btn_forget_pwd_next);

        RegisterValidatePhoneActivity validate = Robolectric.buildActivity(RegisterValidatePhoneActivity.class, waitForNextActivity(forget)).setup().get();
        set(validate, R.id.clear_ed_verification_code_text, code(server, "13800000001"));
        click(validate, R.id.btn_register_validate_phone_next);
        Intent next = waitForNextActivity(validate);
        // 101 marks the forgotten-password path into the new-password screen. The change-password
        // test expects 100.
        assertEquals(101, next.getIntExtra("SetNewPwdActivity", 0));

        ForgetModifyPwdActivity modify = Robolectric.buildActivity(ForgetModifyPwdActivity.class, next).setup().get();
        set(modify, R.id.clear_ed_new_password, "fresh2024");
        set(modify, R.id.clear_ed_verify_new_password, "fresh2024");
        click(modify, R.id.btn_set_pwd_next);
        assertEquals(LoginActivity.class.getName(), opened(modify));

        // The old password must now fail before the new one logs in.
        login("13800000001", "abc12345");
        waitFor(() -> dialogText().contains("密码错了"));
        assertLoggedIn(login("13800000001", "fresh2024"), "13800000001");
    }

    @Test
    public void passwordChangedFromOldOne() throws Exception {
        // Starts already logged in, so the main screen's side menu can offer the password change.
        storeAccount("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wrong old password is tried first and must show the error dialog. The correct one
        // then leads on to the new-password screen.
        for (String old : new String[]{"wrong999", "abc12345"}) {
            click(main, R.id.tv_sliding_menu_change_password);
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((TextView) dialog.findViewById(R.id.clear_ed_dialog_old_pwd)).setText(old);
            dialog.findViewById(R.id.btn_dialog_yes).performClick();
            // For the correct password the condition is true at once, and the test waits for the
            // next screen instead.
            waitFor(() -> old.equals("abc12345") || dialogText().contains("密码错了，再想想看"));
        }
        Intent next = waitForNextActivity(main);
        assertEquals(100, next.getIntExtra("SetNewPwdActivity", 0));

        ForgetModifyPwdActivity modify = Robolectric.buildActivity(ForgetModifyPwdActivity.class, next).setup().get();
        set(modify, R.id.clear_ed_new_password, "changed88");
        set(modify, R.id.clear_ed_verify_new_password, "changed88");
        click(modify, R.id.btn_set_pwd_next);
        assertEquals(LoginActivity.class.getName(), opened(modify));
        // The server keeps the new password as a plain string in the user's record.
        assertEquals("changed88", user(server, "13800000001").getString("password"));
    }
}
