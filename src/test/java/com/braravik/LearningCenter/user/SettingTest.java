/*
 * Drives the settings screen under Robolectric by clicking its toggles, its about row and its
 * logout controls. It then checks what each click left: the settings map in
 * DataManagerFactory.localManager(), the push switch JPushInterface reports, the dialog shown and
 * the next activity started. A second SettingActivity built in the same test reads back what the
 * first one stored.
 */
package com.braravik.LearningCenter.user;

import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.account.LoginActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTestCase {

    /**
     * An id of any other view type throws ClassCastException here, and an id missing from the
     * layout throws NullPointerException.
     */
    private static boolean checked(SettingActivity activity, int id) {
        return ((ToggleButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void switchesAreStoredAndAppliedToPush() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(checked(setting, R.id.toggle_btn_setting_voice));
        setting.findViewById(R.id.toggle_btn_setting_shake).performClick();
        Map<String, Object> stored = DataManagerFactory.localManager().getSetting();
        // Joins the values in the order shake, voice, notification so one assertion checks all
        // three; after one click only shake has turned false, and a missing key would read "null".
        assertEquals("false true true", stored.get("shake") + " " + stored.get("voice") + " " + stored.get("notification"));

        setting.findViewById(R.id.toggle_btn_setting_receive_notification).performClick();
        // Switching notifications off must stop push and uncheck the voice toggle as well.
        assertTrue(JPushInterface.isPushStopped(setting));
        assertFalse(checked(setting, R.id.toggle_btn_setting_voice));
        assertEquals(false, DataManagerFactory.localManager().getSetting().get("notification"));

        // A fresh activity has only the stored settings to go on, so this shows the off switches
        // were persisted.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(checked(again, R.id.toggle_btn_setting_receive_notification));
        assertFalse(checked(again, R.id.toggle_btn_setting_voice));
        again.findViewById(R.id.toggle_btn_setting_receive_notification).performClick();
        assertFalse(JPushInterface.isPushStopped(again));
        assertEquals(true, DataManagerFactory.localManager().getSetting().get("notification"));
    }

    @Test
    public void aboutOpensWithTheVersion() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.ll_about_haifeng_study_centre_container).performClick();
        // The started intent is taken from Robolectric's queue and fed to a real AboutActivity,
        // whose version text must contain 1.0.
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.tv_about_version)).getText().toString().contains("1.0"));
    }

    @Test
    public void logoutAsksThenClearsTheAccountAndReturnsToLogin() {
        storeAccount("13800000001");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The text here and its container below both open the same confirmation; pressing no must
        // keep the account and start nothing.
        setting.findViewById(R.id.tv_setting_logout).performClick();
        assertTrue(dialogText().contains("真的要退出登录吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertNotNull(DataManagerFactory.localManager().getAccount());
        assertNull(shadowOf(setting).getNextStartedActivity());

        setting.findViewById(R.id.ll_setting_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertNull(DataManagerFactory.localManager().getAccount());
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Exact equality also rules out any extra flag; NEW_TASK with CLEAR_TASK leaves the login
        // screen alone on a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(setting.isFinishing());
    }
}
