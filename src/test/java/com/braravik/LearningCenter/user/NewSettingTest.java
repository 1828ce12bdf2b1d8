/*
 * Exercises the settings screen under Robolectric. Before each test, openSettings stores an
 * account and sets up NewSettingActivity; each test then taps a row or the logout text and checks
 * the dialog, started activity, preference, file or server record that follows. open turns the
 * intent a row started into a live child activity, and submit fills the password form once and
 * waits for a dialog with the expected text. The update check runs against the server's
 * appVersions list and, once, against a local HTTP server that answers 404.
 */
package com.braravik.LearningCenter.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Utils.JPushUtil;
import com.braravik.LearningCenter.account.NewLoginActivity;
import com.braravik.LearningCenter.main.GuideActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.util.CacheDirProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewSettingTest extends AppTestCase {

    private NewSettingActivity setting;

    @Before
    public void openSettings() {
        // The account is stored before the activity is built, so it is already in place when the
        // screen starts.
        storeAccount("13800000001");
        setting = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
    }

    @Test
    public void changePasswordChecksTheOldOneThenTheNewOnesRules() throws Exception {
        NewChangePwdActivity change = (NewChangePwdActivity) open(R.id.rl_setting_change_pwd_container);
        // The old password differs from the stored abc12345 only in its last digit, so it must be
        // refused.
        submit(change, "abc12346", "newpass123", "旧密码错误");
        submit(change, "abc12345", "new12", "密码为8位以上");
        // This value has eleven characters yet gets the same refusal as the five-character new12,
        // so length is not the only rule checked.
        submit(change, "abc12345", "new_pass123", "密码为8位以上");
        assertEquals("abc12345", server.list("users").getJSONObject(0).getString("password"));
        submit(change, "abc12345", "newpass123", "密码重置成功");
        assertEquals("newpass123", server.list("users").getJSONObject(0).getString("password"));
        waitFor(change::isFinishing);
    }

    @Test
    public void commonUseKeepsTheNetworkPromptAndClearsTheCache() throws Exception {
        // A sparse file of 1536 KiB (1.5 × 1024 × 1024 bytes, made by setLength) is what the
        // screen must show as 1.5M.
        File cached = new File(CacheDirProvider.getCacheDir(), "images/a.bin");
        cached.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
            f.setLength(1536 * 1024);
        }
        // These three files stay empty and add nothing to the size. They check that clearing
        // reaches a sibling file, a file at the cache root and a file in a nested folder.
        File[] more = {new File(cached.getParentFile(), "b.bin"), new File(CacheDirProvider.getCacheDir(), "c.bin"),
                new File(cached.getParentFile(), "thumbs/d.bin")};
        more[2].getParentFile().mkdirs();
        for (File file : more) {
            file.createNewFile();
        }
        Activity common = open(R.id.rl_setting_common_use_container);
        TextView size = (TextView) common.findViewById(R.id.tv_common_use_cache_file_size);
        assertEquals("1.5M", size.getText().toString());
        common.findViewById(R.id.toggle_btn_common_use_mobile_net_tip).performClick(); // on by default
        // Because getBoolean defaults to true here, this passes only if false was actually written
        // to the default preferences file.
        assertFalse(common.getSharedPreferences(common.getPackageName() + "_preferences", 0).getBoolean("tbWifiOrNetSelect", true));
        common.findViewById(R.id.rl_common_use_clear_cache_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(cached.exists() || more[0].exists() || more[1].exists() || more[2].exists());
        assertEquals("0.0M", size.getText().toString());
        assertEquals(1, dialogsWith("已清除缓存"));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheGuideAgain() throws Exception {
        Activity about = open(R.id.rl_setting_about_container);
        String version = ((TextView) about.findViewById(R.id.tv_about_hfjy_version_code)).getText().toString();
        // The label must end with the app version and have something before it, so a bare version
        // string fails.
        assertTrue(version, version.endsWith(JPushUtil.GetVersion(about)) && version.length() > JPushUtil.GetVersion(about).length());
        about.findViewById(R.id.rl_welcome_page_container).performClick();
        Intent guide = waitForNextActivity(about);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra("isFromAboutActivity", false));
    }

    @Test
    public void checkForUpdatesTellsUpToDateOnceOrOffersTheNewerVersionForThisSystem() throws Exception {
        setting.findViewById(R.id.rl_setting_check_update_container).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("您的软件已经是最新版本"));
        assertEquals(1, dialogsWith("您的软件已经是最新版本"));
        // Adds a newer version 9.0 for platform 2 with two downloads. The test expects the
        // download with versionId 1.0 to be offered, not the one with 99.
        server.list("appVersions").add(JSON.parseObject("{platform:'2',versionNum:'9.0',downloads:[{versionId:'1.0',"
                + "downLoadUrl:'http://127.0.0.1/app-9.0.apk'},{versionId:'99',downLoadUrl:'http://127.0.0.1/app-9.0-os99.apk'}]}"));
        setting.findViewById(R.id.rl_setting_check_update_container).performClick();
        waitFor(() -> dialogText().contains("发现新版本(V9.0)"));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Intent download = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/app-9.0.apk", download.getAction() + " " + download.getData());
        assertFalse(DataManagerFactory.alertManager().isWaitDialogShowing());
    }

    @Test
    public void checkForUpdatesAnsweredNotFoundClosesTheWaitDialogAndTellsTheVersionIsOutOfUse() throws Exception {
        // Port 0 lets the system pick a free port; every path answers 404 with a short body.
        HttpServer notFound = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        notFound.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, 0);
            exchange.getResponseBody().write("Not Found".getBytes());
            exchange.close();
        });
        notFound.start();
        try {
            // The property is set before DataManagerFactory.initialize runs again, so the rebuilt
            // data layer is created while it points at this server.
            System.setProperty("learningcenter.server", "http://127.0.0.1:" + notFound.getAddress().getPort());
            DataManagerFactory.initialize(RuntimeEnvironment.getApplication());
            setting.findViewById(R.id.rl_setting_check_update_container).performClick();
            waitFor(() -> dialogText().contains("当前版本无法继续使用"));
            assertFalse(DataManagerFactory.alertManager().isWaitDialogShowing());
        } finally {
            // Stopped with no delay inside finally, so the port is released even when the wait
            // fails.
            notFound.stop(0);
        }
    }

    @Test
    public void logoutAsksThenClearsTheLoginAndOpensTheLoginScreen() throws Exception {
        setting.findViewById(R.id.tv_setting_logout).performClick();
        assertTrue(dialogText().contains("是否确定退出登录？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Intent login = waitForNextActivity(setting);
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK on the login intent, together with the finishing settings screen, leaves no
        // earlier screen beneath the login.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && setting.isFinishing());
        assertNull(DataManagerFactory.localManager().getAccount());
    }

    private Activity open(int row) throws Exception {
        setting.findViewById(row).performClick();
        Intent intent = waitForNextActivity(setting);
        // The child is built with the started intent itself so its extras reach the new activity.
        // The class is looked up by name, hence the unchecked cast.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    private static void submit(NewChangePwdActivity change, String oldPwd, String newPwd, String shown) throws Exception {
        // Clearing the previous dialog stops the wait from matching an older one. Without it, the
        // two consecutive submits that expect the same length message would let the second pass at
        // once.
        ShadowDialog.reset();
        ((EditText) change.findViewById(R.id.ed_change_pwd_old_pwd)).setText(oldPwd);
        ((EditText) change.findViewById(R.id.ed_change_pwd_new_pwd)).setText(newPwd);
        change.findViewById(R.id.btn_change_pwd_confirm_change).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains(shown));
    }
}
