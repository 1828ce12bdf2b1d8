/*
 * Drives the startup flow. LaunchActivity asks the local server for app versions and then routes
 * to login when no account is stored, or to the main screen when one is. GuideActivity pages
 * through four screens and shows its entry button only on the last one; the entry leads to the new
 * login or new main screen. Each test seeds server data or an account before building the
 * activity, then reads the intent it starts through waitForNextActivity.
 */
package com.braravik.LearningCenter.main;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.account.LoginActivity;
import com.braravik.LearningCenter.account.NewLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestCase {

    @Test
    public void upToDateAppGoesToLoginWithoutAccount() throws Exception {
        // No newer version is seeded and no account is stored, so no dialog is expected and the
        // launcher finishes after starting login.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = waitForNextActivity(activity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerVersionOffersUpdateThenGoesToMainWithAccount() throws Exception {
        // This version record is treated as newer than the installed app, so an update dialog
        // appears; its text shows versionNum as "V2.1".
        server.list("appVersions").add(JSON.parseObject("{platform:'2',versionNum:'2.1',downloads:[{versionId:'5.0',downLoadUrl:'http://127.0.0.1/app-2.1.apk'}]}"));
        storeAccount("13800000001");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogText().contains("发现新版本(V2.1)"));
        // Declining the update lets startup go on, and because an account is stored it leads to
        // MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        Intent next = waitForNextActivity(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void guideShowsFourDotsAndEntryOnLastPageOnly() throws Exception {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        View entry = activity.findViewById(R.id.entry);
        // One dot per page: the dot container and the pager adapter both hold 4.
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.page)).getChildCount());
        assertEquals(4, pager.getAdapter().getCount());

        pager.setCurrentItem(2, false);
        // setCurrentItem without smooth scrolling fires no scroll gesture, so the idle callback is
        // invoked by hand to let the activity update the entry and the dots.
        activity.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        // Page index 2 is not the last of the four, so the entry stays hidden.
        assertEquals(View.GONE, entry.getVisibility());
        pager.setCurrentItem(3, false);
        activity.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, entry.getVisibility());
        ViewGroup dots = (ViewGroup) activity.findViewById(R.id.page);
        // getCreatedFromResId tells which drawable a dot was made from: the dot at index 3 is the
        // active one, the first is white.
        assertEquals(R.drawable.icon_circle_active, shadowOf(((ImageView) dots.getChildAt(3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_circle_white, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // Without a stored account the entry leads to the new login screen.
        entry.performClick();
        Intent next = waitForNextActivity(activity);
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void guideEntryOpensNewMainWithAccount() throws Exception {
        // With a stored account the same entry button opens NewMainActivity instead.
        storeAccount("13800000001");
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        activity.findViewById(R.id.entry).performClick();
        Intent next = waitForNextActivity(activity);
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
