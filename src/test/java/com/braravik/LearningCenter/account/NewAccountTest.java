/*
 * Drives the newer login, registration and password-reset screens under Robolectric against
 * AppTestCase's local server. Each test builds a screen, types, clicks, and waits for a dialog
 * text or the next started activity. The helpers click, opened, user and code come from
 * OldAccountTest: they click a view, name the activity started, read a stored user as JSON, and
 * read the code stored for a phone. The server's stored users decide which phones are registered,
 * unregistered or bound.
 */
package com.braravik.LearningCenter.account;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.NewMainActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;
import localserver.LocalServer;

import static com.braravik.LearningCenter.account.OldAccountTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Newer app (issue 4): login, registration, password reset. */
public class NewAccountTest extends AppTestCase {

    /** Types text one key at a time, as the phone fields' formatting expects. */
    private static void type(Activity activity, int id, String text) {
        TextView field = (TextView) activity.findViewById(id);
        for (char c : text.toCharArray()) {
            // Each append fires the field's text watchers once, so the phone formatting sees every
            // character as if keyed; a single setText would hand it the whole number at once.
            field.append(String.valueOf(c));
        }
    }

    /**
     * Fills both fields on a fresh login screen and clicks login, then returns at once, so callers
     * wait for the outcome themselves.
     */
    private NewLoginActivity login(String phone, String password) {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        type(login, R.id.ed_login_clear_user_name, phone);
        type(login, R.id.ed_login_password, password);
        click(login, R.id.btn_login);
        return login;
    }

    private void assertOnNewMain(Activity activity, String phone) throws Exception {
        // These checks cover every trace of a successful login: the main screen started, the phone
        // in the locally stored account, the push alias set to the phone, and a device record with
        // platform 2.
        assertEquals(NewMainActivity.class.getName(), opened(activity));
        assertEquals(phone, DataManagerFactory.localManager().getAccount().get("phone"));
        assertEquals(phone, JPushInterface.getAlias());
        // The device upload finishes after the screen change, so this polls the stored user until
        // it has a device entry, for up to 10 s.
        waitFor(() -> user(server, phone).containsKey("device"));
        assertEquals("2", user(server, phone).getJSONObject("device").getString("platform"));
    }

    @Test
    public void loginFormatsPhoneAndOpensNewMain() throws Exception {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        type(login, R.id.ed_login_clear_user_name, "13800000001");
        // Eleven digits are grouped 3, 4, 4 with spaces, 13 characters in all.
        assertEquals("138 0000 0001", ((TextView) login.findViewById(R.id.ed_login_clear_user_name)).getText().toString());
        type(login, R.id.ed_login_password, "abc12");
        // Five password characters keep login off; after three more, eight in all, it turns on.
        assertFalse(login.findViewById(R.id.btn_login).isClickable());
        type(login, R.id.ed_login_password, "345");
        assertTrue(login.findViewById(R.id.btn_login).isClickable());
        click(login, R.id.btn_login);
        assertOnNewMain(login, "13800000001");
        assertEquals("token-13800000001", DataManagerFactory.localManager().getAccount().get("tokenCode"));
    }

    @Test
    public void loginStaysOffWhenTheOtherFieldNoLongerFits() throws Exception {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        View button = login.findViewById(R.id.btn_login);
        type(login, R.id.ed_login_clear_user_name, "13800000001");
        type(login, R.id.ed_login_password, "abc12345");
        assertTrue(button.isClickable());
        ((Editable) ((TextView) login.findViewById(R.id.ed_login_clear_user_name)).getText()).delete(8, 13);   // "138 0000"
        // The phone is now 138 0000, so typing into the password, which alone still fits, must
        // turn the button off.
        type(login, R.id.ed_login_password, "6");
        assertFalse(button.isClickable());
        ((Editable) ((TextView) login.findViewById(R.id.ed_login_password)).getText()).delete(5, 9);
        // The password is back to five characters (abc12, after positions 5 to 9 of abc123456 were
        // removed), so completing the phone still leaves the button off.
        type(login, R.id.ed_login_clear_user_name, "00001");
        assertFalse(button.isClickable());
    }

    @Test
    public void loginReplyThatCannotBeReadEndsTheWait() throws Exception {
        // The login route answers with a body that is not an account, which the app must report as
        // a network error.
        server.route("/userApp/loginForApp", request -> "not an account");
        login("13800000001", "abc12345");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("网络连接异常"));
        assertFalse(DataManagerFactory.alertManager().isWaitDialogShowing());
    }

    @Test
    public void loginCodesUnregisteredAndWrongPassword() throws Exception {
        NewLoginActivity login = login("13811112222", "abc12345");
        // 13811112222 is not a stored user, and the dialog's yes button leads to registration.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("此手机号未注册"));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(NewRegisterActivity.class.getName(), opened(login));
        // A stored phone with a wrong password gets the other message.
        login("13800000001", "abc99999");
        waitFor(() -> dialogText().contains("账号或密码错误"));
    }

    /** Registers the phone up to the set-password screen. */
    private NewSetPwdFromRegisterActivity setPasswordScreen(String phone) throws Exception {
        // The steps are phone, request code, type the code the server stored, and submit. The
        // set-password screen is then built from the intent the register screen started.
        NewRegisterActivity register = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
        type(register, R.id.clear_ed_register_clear_user_name, phone);
        click(register, R.id.tv_register_get_verification_code_btn);
        type(register, R.id.ed_register_verification_code, code(server, phone));
        click(register, R.id.btn_register);
        Intent next = waitForNextActivity(register);
        // The phone travels to the next screen as the phoneNum extra.
        assertEquals(phone, next.getStringExtra("phoneNum"));
        return Robolectric.buildActivity(NewSetPwdFromRegisterActivity.class, next).setup().get();
    }

    @Test
    public void registerSetsPasswordAndLogsIn() throws Exception {
        NewSetPwdFromRegisterActivity setPwd = setPasswordScreen("13912345678");
        TextView password = (TextView) setPwd.findViewById(R.id.ed_set_pwd_from_register_password);
        // The dialog is read right after the click, so this rejection must be shown at once,
        // without waiting.
        password.setText("bad pass!");
        click(setPwd, R.id.btn_confirm_set_pwd);
        assertTrue(dialogText().contains("8位及以上"));
        password.setText("goodpass1");
        click(setPwd, R.id.btn_confirm_set_pwd);
        assertOnNewMain(setPwd, "13912345678");
        assertEquals(Activity.RESULT_OK, shadowOf(setPwd).getResultCode());
        assertEquals("goodpass1", user(server, "13912345678").getString("password"));
    }

    @Test
    public void registerShowsWhyTheLoginAfterItFailed() throws Exception {
        NewSetPwdFromRegisterActivity setPwd = setPasswordScreen("13912345678");
        // Registration and password setting still succeed; only the login that follows fails, with
        // code 0 and this message.
        server.route("/userApp/loginForApp", request -> {
            throw new LocalServer.Reply(0, "服务器繁忙，请稍后再试");
        });
        ((TextView) setPwd.findViewById(R.id.ed_set_pwd_from_register_password)).setText("goodpass1");
        click(setPwd, R.id.btn_confirm_set_pwd);
        // Exactly one dialog must carry the server's message: it is shown once and not repeated.
        waitFor(() -> dialogsWith("服务器繁忙，请稍后再试") == 1);
    }

    @Test
    public void registerCodesRegisteredAndBoundPhone() throws Exception {
        NewRegisterActivity register = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
        type(register, R.id.clear_ed_register_clear_user_name, "13800000001");
        click(register, R.id.tv_register_get_verification_code_btn);
        // Asking for a code for a registered phone shows this once; yes then opens password reset
        // with the phone in ForgetPwdPhone.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("该号码已经注册"));
        assertEquals(1, dialogsWith("该号码已经注册"));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Intent next = waitForNextActivity(register);
        assertEquals(NewForgetPwdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000001", next.getStringExtra("ForgetPwdPhone"));

        register = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
        type(register, R.id.clear_ed_register_clear_user_name, "13900000002");
        click(register, R.id.tv_register_get_verification_code_btn);
        waitFor(() -> dialogText().contains("该号码已绑定"));
        // A bound phone is refused before any verification code is stored on the server.
        assertTrue(server.list("verificationCodes").isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        code(server, "13900000002");
    }

    @Test
    public void forgottenPasswordResetThenLogsIn() throws Exception {
        // The reset path runs phone, code from the server, reset; the started intent then builds
        // the set-password screen.
        NewForgetPwdActivity forget = Robolectric.buildActivity(NewForgetPwdActivity.class).setup().get();
        type(forget, R.id.ed_forget_pwd_user_name, "13800000001");
        click(forget, R.id.tv_forget_pwd_get_verification_code_btn);
        type(forget, R.id.ed_forget_pwd_verification_code, code(server, "13800000001"));
        click(forget, R.id.btn_forget_pwd_reset_pwd);
        Intent next = waitForNextActivity(forget);

        NewSetPwdFromForgetPwdActivity setPwd = Robolectric.buildActivity(NewSetPwdFromForgetPwdActivity.class, next).setup().get();
        ((TextView) setPwd.findViewById(R.id.ed_set_pwd_from_register_password)).setText("reset2024");
        click(setPwd, R.id.btn_confirm_set_pwd);
        // After a reset the app opens login, not the main screen, and the new password must then
        // work there.
        assertEquals(NewLoginActivity.class.getName(), opened(setPwd));
        assertOnNewMain(login("13800000001", "reset2024"), "13800000001");
    }

    @Test
    public void forgetSendsAndChecksAPhoneEditedMidText() throws Exception {
        NewForgetPwdActivity forget = Robolectric.buildActivity(NewForgetPwdActivity.class).setup().get();
        type(forget, R.id.ed_forget_pwd_user_name, "13800000001");
        ((Editable) ((TextView) forget.findViewById(R.id.ed_forget_pwd_user_name)).getText()).delete(3, 4);
        type(forget, R.id.ed_forget_pwd_user_name, "2");   // "1380000 00012": 13 characters, two groups
        // The test expects the unregistered message for this edited number, then a message about
        // the code once 1234 is submitted.
        click(forget, R.id.tv_forget_pwd_get_verification_code_btn);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("该手机号未注册"));
        type(forget, R.id.ed_forget_pwd_verification_code, "1234");
        click(forget, R.id.btn_forget_pwd_reset_pwd);
        waitFor(() -> dialogText().contains("验证码"));
    }

    @Test
    public void forgetCodesUnknownPhoneAndWrongCode() throws Exception {
        // The phone can arrive in the ForgetPwdPhone extra instead of being typed, and the code is
        // requested straight away.
        NewForgetPwdActivity forget = Robolectric.buildActivity(NewForgetPwdActivity.class,
                new Intent().putExtra("ForgetPwdPhone", "13811112222")).setup().get();
        click(forget, R.id.tv_forget_pwd_get_verification_code_btn);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("该手机号未注册"));
        assertEquals(1, dialogsWith("该手机号未注册"));

        forget = Robolectric.buildActivity(NewForgetPwdActivity.class,
                new Intent().putExtra("ForgetPwdPhone", "13800000001")).setup().get();
        click(forget, R.id.tv_forget_pwd_get_verification_code_btn);
        String code = code(server, "13800000001");
        // This picks a code sure to differ from the stored one: 1111 when the server's code is
        // 0000, otherwise 0000.
        type(forget, R.id.ed_forget_pwd_verification_code, code.equals("0000") ? "1111" : "0000");
        click(forget, R.id.btn_forget_pwd_reset_pwd);
        waitFor(() -> dialogText().contains("验证码输入错误"));
    }
}
