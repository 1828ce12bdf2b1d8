/* The local server's account paths (see LocalServer): login, registration, verification codes and passwords. */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Random;

class AccountRoutes {

    /** Pending verification codes, one per phone and purpose: {phone, purpose, code, checked}. */
    static final String CODES = "verificationCodes";
    static final String REGISTER = "register";
    static final String FORGOT_PWD = "forgotPwd";

    private static final Random RANDOM = new Random();

    static void register(final LocalServer server) {
        // the account the app stores and sends back as headers on every request
        server.route("/userApp/loginForApp", request -> {
            JSONObject user = userByPhone(server, request.require("phone"));
            if (user == null) {
                throw new LocalServer.Reply(-2, "账号不存在");
            }
            if (!request.require("password").equals(user.getString("password"))) {
                throw new LocalServer.Reply(-1, "密码错误");
            }
            return account(user);
        });
        // what the device registers for pushes: the old app sends jpushTokenCode, the new one its device details
        server.route("/appMsg/saveAppDeviceSetupInfo", request -> {
            request.user().put("device", new JSONObject(new HashMap<String, Object>(request.params)));
            return null;
        });

        // -1 the phone has an account; -2 the phone is bound to another account (resendVerifyCodeForRegister sends anyway)
        server.route("/userApp/sendVerifyCodeForRegister", request -> {
            String phone = unregistered(server, request.require("phone"));
            for (Object o : server.list("users")) {
                if (phone.equals(((JSONObject) o).getString("bindPhone"))) {
                    throw new LocalServer.Reply(-2, "该号码已绑定账号 " + ((JSONObject) o).getString("phone") + "，可直接登录该账号");
                }
            }
            return sendCode(server, phone, REGISTER);
        });
        server.route("/userApp/resendVerifyCodeForRegister", request ->
                sendCode(server, unregistered(server, request.require("phone")), REGISTER));
        server.route("/userApp/validateRegisterVerfication", request ->
                checkCode(server, request.require("phone"), REGISTER, request.require("registerCode")));
        // creates the account of a phone whose register code was checked; data is the account, as login gives it
        server.route("/userApp/registerForApp", request -> {
            String phone = unregistered(server, request.require("phone"));
            JSONObject code = pendingCode(server, phone, REGISTER);
            if (code == null || !code.getBooleanValue("checked")) {
                throw new LocalServer.Reply(0, "请先验证手机号");
            }
            int userId = 0;
            for (Object o : server.list("users")) {
                userId = Math.max(userId, ((JSONObject) o).getIntValue("userId"));
            }
            JSONObject user = new JSONObject(true);
            user.put("userId", userId + 1);
            user.put("phone", phone);
            user.put("password", request.require("password"));
            user.put("userName", request.require("name"));
            user.put("tokenCode", "token-" + phone);
            server.list("users").add(user);
            server.list(CODES).remove(code);
            return account(user);
        });

        server.route("/userApp/sendVerificationCode4ForgotPassword", request -> {
            String phone = request.require("phone");
            if (userByPhone(server, phone) == null) {
                throw new LocalServer.Reply(0, "该手机号未注册");
            }
            return sendCode(server, phone, FORGOT_PWD);
        });
        server.route("/userApp/validateCode4ForgotPwd", request ->
                checkCode(server, request.require("phone"), FORGOT_PWD, request.require("verificationCode")));
        // the code checked before is sent again with the new password, and is used up by it
        server.route("/userApp/setNewPwd", request -> {
            String phone = request.require("phone");
            checkCode(server, phone, FORGOT_PWD, request.require("verificationCode"));
            JSONObject user = userByPhone(server, phone);
            if (user == null) {
                throw new LocalServer.Reply(0, "该手机号未注册");
            }
            user.put("password", request.require("newPassword"));
            server.list(CODES).remove(pendingCode(server, phone, FORGOT_PWD));
            return null;
        });

        server.route("/userApp/validateOldPwd", request -> {
            if (!request.require("oldPassword").equals(request.user().getString("password"))) {
                throw new LocalServer.Reply(0, "原密码错误");
            }
            return null;
        });
        server.route("/userApp/changePasswordByOldPwd", request -> {
            JSONObject user = request.user();
            if (!request.require("oldPassword").equals(user.getString("password"))) {
                throw new LocalServer.Reply(-1, "原密码错误");
            }
            user.put("password", request.require("newPassword"));
            return null;
        });
    }

    /** The fields of a user that the app stores as its login. */
    static JSONObject account(JSONObject user) {
        JSONObject account = new JSONObject(true);
        for (String key : new String[]{"userId", "userName", "phone", "tokenCode"}) {
            account.put(key, user.get(key));
        }
        return account;
    }

    static JSONObject userByPhone(LocalServer server, String phone) {
        for (Object o : server.list("users")) {
            if (phone.equals(((JSONObject) o).getString("phone"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The phone, or code -1 when it has an account already. */
    private static String unregistered(LocalServer server, String phone) {
        if (userByPhone(server, phone) != null) {
            throw new LocalServer.Reply(-1, "该号码已经注册");
        }
        return phone;
    }

    private static JSONObject pendingCode(LocalServer server, String phone, String purpose) {
        for (Object o : server.list(CODES)) {
            JSONObject code = (JSONObject) o;
            if (phone.equals(code.getString("phone")) && purpose.equals(code.getString("purpose"))) {
                return code;
            }
        }
        return null;
    }

    /** Makes a new 4-digit code for the phone (replacing an older one) and texts it. */
    private static Object sendCode(LocalServer server, String phone, String purpose) {
        JSONArray codes = server.list(CODES);
        codes.remove(pendingCode(server, phone, purpose));
        JSONObject code = new JSONObject(true);
        code.put("phone", phone);
        code.put("purpose", purpose);
        code.put("code", String.format("%04d", RANDOM.nextInt(10000)));
        code.put("checked", false);
        codes.add(code);
        server.sendText(phone, "您的验证码是 " + code.getString("code") + "，请勿告诉他人。");
        return null;
    }

    /** Code 0 unless the code is the one last sent to the phone for that purpose; marks it checked. */
    private static Object checkCode(LocalServer server, String phone, String purpose, String given) {
        JSONObject code = pendingCode(server, phone, purpose);
        if (code == null || !code.getString("code").equals(given)) {
            throw new LocalServer.Reply(0, "验证码错误");
        }
        code.put("checked", true);
        return null;
    }
}
