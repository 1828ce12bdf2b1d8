/*
 * Tests the user-detail profile under Robolectric against the test server's first user record.
 * openProfile stores an account, sets up UserDetailActivity and waits for the account row. edit
 * taps a row, checks which editor activity it starts and builds that editor from the same intent,
 * then lets the test work it; if the editor finished, edit hands its result code and intent back
 * to the profile as the system would. Server changes are asynchronous and are polled with waitFor.
 * Other cases cover refused input, pinyin filtering, the province side bar and location, a server
 * school search, and the head image path from album pick through crop to upload.
 */
package com.braravik.LearningCenter.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Utils.BitmapUtil;
import com.braravik.LearningCenter.user.data.ProvinceInfo;
import com.braravik.LearningCenter.user.view.HighSchoolInfoAdapter;
import com.braravik.LearningCenter.user.view.SideBar;
import com.braravik.LearningCenter.user.view.SortAdapter;
import com.braravik.LearningCenter.util.CacheDirProvider;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestCase {

    /**
     * Only some tests set these two properties, so clearing them keeps a value from leaking into
     * the next test.
     */
    @After
    public void clearSettings() {
        System.clearProperty("learningcenter.location");
        System.clearProperty("learningcenter.uploads");
    }

    /**
     * Read live from the server on each call, so values put before openProfile are what the screen
     * loads, and later saves can be polled here.
     */
    private JSONObject user1() {
        return server.list("users").getJSONObject(0);
    }

    private UserDetailActivity openProfile() throws Exception {
        storeAccount("13800000001");
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        waitFor(() -> text(detail, R.id.tv_user_detail_info_account).equals("13800000001"));
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a row of the profile, works the editor it opens and hands the editor's result back. */
    private <T extends Activity> T edit(UserDetailActivity detail, int row, Class<T> editor, Consumer<T> work) {
        detail.findViewById(row).performClick();
        Intent request = shadowOf(detail).getNextStartedActivity();
        assertEquals(editor.getName(), request.getComponent().getClassName());
        T screen = Robolectric.buildActivity(editor, request).setup().get();
        work.accept(screen);
        // Only a finished editor passes its result back, so an editor that refused its input
        // leaves the profile untouched. It is still returned so the test can keep working it.
        if (screen.isFinishing()) {
            shadowOf(detail).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        return screen;
    }

    @Test
    public void profileShowsStoredValuesAndSavesEditedRows() throws Exception {
        // Codes are set on the server record before the screen opens. The assertion below checks
        // the labels derived from them, plus the sex label from the fixture.
        user1().fluentPut("goalSchool", 10003).fluentPut("provinceId", 440000).fluentPut("wenLike", 1).fluentPut("examYear", "2027");
        UserDetailActivity detail = openProfile();
        assertEquals("男 清华大学 广东 理科", text(detail, R.id.tv_user_detail_info_sex) + " " + text(detail, R.id.tv_user_detail_info_goal_university)
                + " " + text(detail, R.id.tv_user_detail_info_ncee_province) + " " + text(detail, R.id.tv_user_detail_info_subject_attr));

        edit(detail, R.id.rl_user_detail_info_sex_container, SexActivity.class, sex -> {
            sex.findViewById(R.id.ll_user_info_sex_female).performClick();
            sex.findViewById(R.id.tv_action_commit).performClick();
        });
        edit(detail, R.id.rl_user_detail_info_qq_container, QQActivity.class, qq -> {
            ((TextView) qq.findViewById(R.id.et_user_info_qq)).setText("55667788");
            qq.findViewById(R.id.tv_action_commit).performClick();
        });
        edit(detail, R.id.rl_user_detail_info_high_school_container, SchoolActivity.class, school -> {
            ((TextView) school.findViewById(R.id.clear_ed_high_school)).setText("深圳中学");
            school.findViewById(R.id.tv_action_commit).performClick();
        });
        // The exam year is relative to the current year, read at run time.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        edit(detail, R.id.rl_user_detail_info_ncee_year_container, NceeYearActivity.class, ncee -> {
            ExpandableListView years = (ExpandableListView) ncee.findViewById(R.id.exlv_necc_year);
            years.performItemClick(null, 3, 3);              // "其他" first opens Y+4.. under the label Y+3
            // The group must expand here, because the next click uses a flat position that counts
            // the opened children; position 5 exists only once group 3 is open.
            assertTrue(years.isGroupExpanded(3));
            years.performItemClick(null, 5, 1);              // second child: Y+5
            ncee.findViewById(R.id.tv_action_commit).performClick();
        });
        // Polled, since the save is asynchronous; for example, run in year Y, the server must end
        // up holding Y+5 as a string.
        waitFor(() -> String.valueOf(year + 5).equals(user1().getString("examYear")));
        // Choosing the female row is saved as sex 2.
        assertEquals("2 55667788 深圳中学", user1().getString("sex") + " " + user1().getString("qq") + " " + user1().getString("presentSchool"));
        // A freshly opened profile shows the change, so it came back from the server and not from
        // the first screen's state.
        assertEquals("女", text(openProfile(), R.id.tv_user_detail_info_sex));
    }

    @Test
    public void editorsRefuseEmptyOrInvalidInput() throws Exception {
        UserDetailActivity detail = openProfile();
        // The first address is refused as malformed, so the editor stays open and edit passes
        // nothing back.
        EmailActivity email = edit(detail, R.id.rl_user_detail_info_email_container, EmailActivity.class, screen -> {
            ((TextView) screen.findViewById(R.id.et_user_info_email)).setText("xiaoming@example");
            screen.findViewById(R.id.tv_action_commit).performClick();
        });
        assertFalse(email.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("邮箱格式不正确"));
        ((TextView) email.findViewById(R.id.et_user_info_email)).setText("");
        email.findViewById(R.id.tv_action_commit).performClick();
        // Empty input gets its own toast, separate from the format error.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) email.findViewById(R.id.et_user_info_email)).setText("ming@example.org");
        email.findViewById(R.id.tv_action_commit).performClick();
        // The valid address finishes with result code 0xE3 (227), but this happens outside edit,
        // so the profile never receives it.
        assertEquals(0xE3, shadowOf(email).getResultCode());

        QQActivity qq = edit(detail, R.id.rl_user_detail_info_qq_container, QQActivity.class, screen -> {
            ((TextView) screen.findViewById(R.id.et_user_info_qq)).setText("");
            screen.findViewById(R.id.tv_action_commit).performClick();
        });
        assertFalse(qq.isFinishing());
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // Hence the server still holds the fixture's email.
        assertEquals("xiaoming@example.com", user1().getString("email"));

        NceeProvinceActivity province = edit(detail, R.id.rl_user_detail_info_ncee_province_container, NceeProvinceActivity.class, screen -> {
            ((TextView) screen.findViewById(R.id.clear_ed_popular_university)).setText("火星"); // matches no province
            screen.findViewById(R.id.tv_action_commit).performClick();
        });
        // A search that matches no province leaves the province editor open.
        assertFalse(province.isFinishing());
    }

    @Test
    public void subjectEditorSavesItsChoice() throws Exception {
        user1().put("wenLike", 0);
        UserDetailActivity detail = openProfile();
        edit(detail, R.id.rl_user_detail_info_subject_attr_container, SubjectActivity.class, subject -> {
            ListView list = (ListView) subject.findViewById(R.id.lv_subject_attrs);
            // With wenLike 0, the first row carries the tick; tapping the second row then saves
            // wenLike 1.
            assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_is_selected).getVisibility());
            list.performItemClick(null, 1, 1);
            subject.findViewById(R.id.tv_action_commit).performClick();
        });
        assertEquals("理科", text(detail, R.id.tv_user_detail_info_subject_attr));
        waitFor(() -> "1".equals(user1().getString("wenLike")));
    }

    @Test
    public void goalSchoolFiltersPopularListByPinyinAndSearchesTheServer() throws Exception {
        user1().put("goalSchool", 10001);
        UserDetailActivity detail = openProfile();
        edit(detail, R.id.rl_user_detail_info_goal_university_container, GoalSchoolActivity.class, goal -> {
            ListView list = (ListView) goal.findViewById(R.id.lv_popular_universities);
            TextView search = (TextView) goal.findViewById(R.id.clear_ed_popular_university);
            assertTrue(selected(list, 0));                   // 北京大学, the stored goal
            search.setText("qing");                          // pinyin prefix of 清华大学
            // The pinyin prefix narrows the popular list to a single school.
            assertEquals(1, list.getAdapter().getCount());
            search.setText("");
            list.performItemClick(null, 1, 1);               // 清华大学 again, by tap: the tick follows it
            assertTrue(selected(list, 0));

            search.setText("中山");
            // The search action sends the query to the server. When results arrive, the list's
            // adapter is replaced, which is what the wait detects.
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // waitFor throws the checked InterruptedException, which Consumer.accept cannot throw,
            // so it is rethrown as a test failure.
            try {
                waitFor(() -> list.getAdapter() instanceof HighSchoolInfoAdapter);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            assertEquals("中山大学", texts(list.getAdapter().getView(0, null, list)));
            list.performItemClick(null, 0, 0);
            goal.findViewById(R.id.tv_action_commit).performClick();
        });
        assertEquals("中山大学", text(detail, R.id.tv_user_detail_info_goal_university));
        // The saved goal is the id of the server search result, not of a popular-list entry.
        waitFor(() -> "10558".equals(user1().getString("goalSchool")));
    }

    /**
     * Builds a fresh row view from the adapter, with no view to reuse, and reads the tick from it.
     */
    private static boolean selected(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.iv_is_selected).getVisibility() == View.VISIBLE;
    }

    @Test
    public void provinceListIsPinyinSortedWithSideBarFilterAndLocation() throws Exception {
        // Set before the profile opens; the province editor's location label is later expected to
        // show this value.
        System.setProperty("learningcenter.location", "广东");
        UserDetailActivity detail = openProfile();
        edit(detail, R.id.rl_user_detail_info_ncee_province_container, NceeProvinceActivity.class, screen -> {
            ListView list = (ListView) screen.findViewById(R.id.lv_ncee_province);
            // Reads the adapter's public list field directly to see the sorted order.
            List<ProvinceInfo> rows = ((SortAdapter) list.getAdapter()).list;
            assertEquals(31, rows.size());
            assertEquals("安徽", rows.get(0).getAreaName());
            // Sort letters must never decrease from one row to the next.
            for (int i = 1; i < rows.size(); i++) {
                assertTrue(rows.get(i - 1).getSortLetters().compareTo(rows.get(i).getSortLetters()) <= 0);
            }
            SideBar bar = (SideBar) screen.findViewById(R.id.sidrbar);
            // Aims at the middle of the seventh slot (index 6 plus half a slot) of the bar's
            // evenly divided height. For example, with 26 letters and a 520-pixel bar: 6.5 / 26 ×
            // 520 = 130 pixels down.
            float letterG = (6.5f / SideBar.letters.length) * bar.getHeight();
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, letterG, 0));
            // The touch must move the list's selection to a row whose sort letter is G.
            assertEquals("G", rows.get(list.getSelectedItemPosition()).getSortLetters());

            TextView search = (TextView) screen.findViewById(R.id.clear_ed_popular_university);
            search.setText("he");                            // 河北, 河南, 黑龙江
            assertEquals(3, list.getAdapter().getCount());

            TextView location = (TextView) screen.findViewById(R.id.tv_user_detail_info_ncee_province_location);
            try {
                waitFor(() -> location.getText().toString().equals("广东"));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Tapping the location label narrows the list to that one province, which is then
            // chosen and committed.
            location.performClick();
            assertEquals(1, list.getAdapter().getCount());
            list.performItemClick(null, 0, 0);
            screen.findViewById(R.id.tv_action_commit).performClick();
        });
        assertEquals("广东", text(detail, R.id.tv_user_detail_info_ncee_province));
        // Saved as the province code, while the label shows the name.
        waitFor(() -> "440000".equals(user1().getString("provinceId")));
        assertEquals("广东", text(openProfile(), R.id.tv_user_detail_info_ncee_province));
    }

    @Test
    public void headImageFromAlbumIsCroppedUploadedAndSaved() throws Exception {
        pickAndCropHeadImage(openProfile());
        waitFor(() -> String.valueOf(user1().getString("headImageUrl")).startsWith("http://images.example/"));
        // The key is whatever follows the image host prefix. The uploaded bytes must exist,
        // non-empty, at the cache path built from that key.
        String key = user1().getString("headImageUrl").substring("http://images.example/".length());
        assertTrue(new File(CacheDirProvider.getCacheDir(), "qiniu/" + key).length() > 0);
    }

    @Test
    public void failedHeadImageUploadLeavesTheProfileAsItWas() throws Exception {
        // The uploads property names a plain file rather than a folder, which is what makes the
        // upload fail here.
        File notAFolder = new File(CacheDirProvider.getCacheDir(), "uploads");
        notAFolder.createNewFile();
        System.setProperty("learningcenter.uploads", notAFolder.getPath());
        String before = user1().getString("headImageUrl");
        pickAndCropHeadImage(openProfile());
        // A failure changes nothing, so there is no condition to poll; waitFor is used only to let
        // the time pass.
        long settled = System.currentTimeMillis() + 2000; // the upload's answer has come by then
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(before, user1().getString("headImageUrl"));
    }

    /**
     * Drives the profile through both round trips. The album pick returns the picked file's URI.
     * The crop returns no data, so its result is expected in the file at
     * BitmapUtil.IMAGE_FILE_LOCATION, written just before.
     */
    private static void pickAndCropHeadImage(UserDetailActivity detail) throws Exception {
        detail.findViewById(R.id.rl_user_detail_info_head_icon_container).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_change_head_icon_from_album).performClick();
        Intent album = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());

        File picked = new File(CacheDirProvider.getCacheDir(), "picked.png");
        writeImage(picked.getPath());
        shadowOf(detail).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());

        writeImage(BitmapUtil.IMAGE_FILE_LOCATION);
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, null);
    }

    private static void writeImage(String path) throws Exception {
        FileOutputStream out = new FileOutputStream(path);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
