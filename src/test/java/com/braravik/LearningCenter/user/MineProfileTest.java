/*
 * Tests the profile screen and the screens it opens: the sex, subject and exam-year pickers, the
 * QQ and e-mail editors, the exam province, the goal college and middle school lists and searches,
 * the head-image upload and the back arrows, all against the server's first user record.
 * openProfile logs in, seeds that record and starts the profile screen. Every screen is built
 * through start, which records its controller so that closeScreens can tear them all down after
 * each test. next, openSearch and tap follow a tap by building the activity the previous screen
 * started, and returnResult hands a finished screen's result back to the profile.
 */
package com.braravik.LearningCenter.user;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.ChoosePhotoActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.util.CacheDirProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineProfileTest extends AppTestCase {

    /**
     * Controllers of every screen built by start, in order; index 0 is the profile screen.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private NewUserDetailActivity detail;

    @Before
    public void openProfile() throws Exception {
        storeAccount("13800000001");
        // Sets fields the tests read back; for example, wenLike 1 is shown as 理科, provinceId
        // 110000 as 北京 and goalSchool 10001 as 北京大学.
        user().putAll(JSON.parseObject("{examYear:'2027', wenLike:'1', goalSchool:'10001', provinceId:'110000'}"));
        detail = (NewUserDetailActivity) start(null, NewUserDetailActivity.class);
        // The account number is shown grouped 3-4-4 once the profile has loaded.
        waitFor(() -> "138 0000 0001".equals(text(detail, R.id.tv_user_detail_info_account)));
    }

    @After
    public void closeScreens() {
        started.forEach(c -> c.pause().stop().destroy()); // leaves EventBus
        // Clears the location property that one test sets for the province screen.
        System.clearProperty("learningcenter.location");
    }

    @Test
    public void profileShowsStoredFieldsAndSavesAPickedSex() throws Exception {
        String shown = "";
        for (int id : new int[]{R.id.tv_user_detail_info_sex, R.id.tv_user_detail_info_qq, R.id.tv_user_detail_info_email,
                R.id.tv_user_detail_info_ncee_province, R.id.tv_user_detail_info_goal_university,
                R.id.tv_user_detail_info_ncee_year, R.id.tv_user_detail_info_subject_attr}) {
            shown += text(detail, id) + " ";
        }
        assertEquals("男 12345678 xiaoming@example.com 北京 北京大学 2027 理科 ", shown);
        // The sex picker offers two options; choosing the second saves code 2.
        assertEquals("[男, 女]", pick(R.id.rl_user_detail_info_sex_container, "女").toString());
        waitFor(() -> "2".equals(user().getString("sex")));
        assertEquals("女", text(detail, R.id.tv_user_detail_info_sex));
    }

    @Test
    public void profileAnsweredWithoutDataClosesTheWaitDialog() throws Exception {
        // The detail route answers with no data.
        server.route("/userApp/getUserDetailInfo", request -> null);
        start(null, NewUserDetailActivity.class);
        waitFor(() -> !DataManagerFactory.alertManager().isWaitDialogShowing());
    }

    @Test
    public void subjectAndYearPickersSendTheirCodes() throws Exception {
        pick(R.id.rl_user_detail_info_subject_attr_container, "文理科");
        // Choosing this subject option changes wenLike from 1 to 2.
        waitFor(() -> "2".equals(user().getString("wenLike")));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The year picker lists twenty years starting at the current one, so the current year plus
        // two is the third option.
        List<String> years = pick(R.id.rl_user_detail_info_ncee_year_container, String.valueOf(year + 2));
        assertEquals(20, years.size());
        assertEquals(String.valueOf(year), years.get(0));
        waitFor(() -> String.valueOf(year + 2).equals(user().getString("examYear")));
    }

    @Test
    public void qqEmailAndLocatedProvinceComeBackAndAreSaved() throws Exception {
        // The QQ screen finishes after commit, and its result is then fed back to the profile.
        Activity qq = type(next(R.id.rl_user_detail_info_qq_container), R.id.et_user_info_qq, "55667788");
        waitFor(qq::isFinishing);
        returnResult(qq);
        assertEquals("55667788", text(detail, R.id.tv_user_detail_info_qq));
        returnResult(type(next(R.id.rl_user_detail_info_email_container), R.id.et_user_info_email, "xm@example.org"));

        // The location property supplies the province the province screen shows as located.
        System.setProperty("learningcenter.location", "广东");
        Activity province = next(R.id.rl_user_detail_info_ncee_province_container);
        // Both 31 list rows and the located province are awaited before the tap.
        waitFor(() -> count(province, R.id.lv_ncee_province) == 31 && "广东".equals(text(province, R.id.tv_user_detail_info_ncee_province_location)));
        province.findViewById(R.id.ll_user_detail_info_ncee_province_location_container).performClick();
        returnResult(province);
        assertEquals("广东", text(detail, R.id.tv_user_detail_info_ncee_province));
        // The QQ and e-mail values are saved along with the province code 440000.
        waitFor(() -> "440000".equals(user().getString("provinceId")) && "xm@example.org".equals(user().getString("email")));
        assertEquals("55667788", user().getString("qq"));
    }

    @Test
    public void qqAndEmailScreensCheckTheirInput() throws Exception {
        // An empty QQ number is refused with a dialog.
        Activity qq = type(next(R.id.rl_user_detail_info_qq_container), R.id.et_user_info_qq, "");
        assertTrue(dialogText().contains("内容不能为空"));
        Activity email = type(next(R.id.rl_user_detail_info_email_container), R.id.et_user_info_email, "xm@example");
        assertTrue(dialogText().contains("邮箱格式不正确"));
        // Neither screen finishes on invalid input.
        assertFalse(email.isFinishing() || qq.isFinishing());
    }

    @Test
    public void goalCollegeAndMiddleSchoolArePickedDownTheirListsAndSaved() throws Exception {
        Activity provinces = next(R.id.rl_user_detail_info_goal_university_container);
        // Row 1 of the province list is 广东, and tapping it opens that province's colleges.
        Activity colleges = tap(provinces, R.id.lv_goal_middle_school, 1, "广东");
        tap(colleges, R.id.lv_goal_college_name, 0, "中山大学");
        // Picking the college saves its code 10558 and closes both list screens.
        waitFor(() -> "10558".equals(user().getString("goalSchool")));
        assertEquals("中山大学", text(detail, R.id.tv_user_detail_info_goal_university));
        assertTrue(colleges.isFinishing() && provinces.isFinishing());

        Activity middleProvinces = next(R.id.rl_user_detail_info_high_school_container);
        Activity cities = tap(middleProvinces, R.id.lv_goal_middle_school, 1, "广东");
        Activity schools = tap(cities, R.id.lv_goal_college_name, 0, "广州市");
        // The school list's header names both province and city.
        assertEquals("广东-广州市", text(schools, R.id.tv_goal_college_name_belongs_province_name));
        tap(schools, R.id.lv_goal_college_name, 1, "广州市第二中学");
        waitFor(() -> "广州市第二中学".equals(user().getString("presentSchool")));
        assertTrue(schools.isFinishing() && cities.isFinishing() && middleProvinces.isFinishing());
    }

    @Test
    public void schoolSearchesFindPageAndPick() throws Exception {
        Activity colleges = openSearch(R.id.rl_user_detail_info_goal_university_container);
        search(colleges, R.id.iced_goal_college_search, "不存在");
        waitFor(() -> text(colleges, R.id.tv_search_goal_college_result).startsWith("没找到"));
        search(colleges, R.id.iced_goal_college_search, "大学");
        // The first page of search results holds ten rows.
        waitFor(() -> count(colleges, R.id.lv_goal_college_search) == 10);
        tap(colleges, R.id.lv_goal_college_search, 3, "复旦大学");
        waitFor(() -> "10246".equals(user().getString("goalSchool")));

        NewMiddleSchoolSearchActivity middle = searchTwelveSchoolsOverTwoPages();
        ListView list = (ListView) middle.findViewById(R.id.lv_middle_school_search);
        // A pull-up after both pages finds nothing more and adds the footer.
        middle.onLoadMore(null);
        waitFor(() -> list.getFooterViewsCount() == 1);
        assertFalse(list.getAdapter().isEnabled(12)); // a tap on the "no more" footer is no row tap
        middle.onRefresh(null);
        waitFor(() -> list.getCount() == 11); // page 1 again, and the footer
        tap(middle, R.id.lv_middle_school_search, 1, "第2实验中学");
        waitFor(() -> "第2实验中学".equals(user().getString("presentSchool")));
    }

    /** Seeds twelve middle schools, searches them and pulls up once, so that both pages are shown. */
    private NewMiddleSchoolSearchActivity searchTwelveSchoolsOverTwoPages() throws Exception {
        // Ids 30001 to 30012, named 第1实验中学 to 第12实验中学, all in area 440100; twelve fill a page of
        // ten and two more.
        for (int i = 1; i <= 12; i++) {
            server.list("schools").add(JSON.parseObject("{id:" + (30000 + i) + ", name:'第" + i + "实验中学', type:0, areaId:440100}"));
        }
        NewMiddleSchoolSearchActivity middle = (NewMiddleSchoolSearchActivity) openSearch(R.id.rl_user_detail_info_high_school_container);
        ListView list = (ListView) middle.findViewById(R.id.lv_middle_school_search);
        search(middle, R.id.iced_goal_college_search, "实验");
        waitFor(() -> list.getCount() == 10);
        middle.onLoadMore(null);
        waitFor(() -> list.getCount() == 12);
        return middle;
    }

    @Test
    public void middleSchoolSearchStartsOverOnANewSearchAndEndsAFailedPull() throws Exception {
        NewMiddleSchoolSearchActivity middle = searchTwelveSchoolsOverTwoPages();
        ListView list = (ListView) middle.findViewById(R.id.lv_middle_school_search);
        search(middle, R.id.iced_goal_college_search, "不存在");
        waitFor(() -> text(middle, R.id.tv_search_goal_college_result).startsWith("没找到"));
        // A search with no results shows no footer.
        assertEquals(0, list.getFooterViewsCount());
        search(middle, R.id.iced_goal_college_search, "实验");
        waitFor(() -> list.getCount() == 10);
        middle.onLoadMore(null);
        waitFor(() -> list.getCount() == 12); // page 2 again, not page 3

        // The search route now fails with status 500.
        server.route("/appLoad/searchMiddleSchools", request -> {
            throw new LocalServer.Reply(500, "服务器繁忙");
        });
        View pull = middle.findViewById(R.id.ptrf_middle_school);
        drag(pull, 20, pull.getHeight() - 20);
        waitFor(() -> texts(pull).contains("刷新失败")); // the refresh indicator ends
        assertEquals(0, list.getCount()); // the emptied list is shown empty
    }

    /** A finger drag over the view from one height to another. */
    static void drag(View view, float fromY, float toY) {
        // All events share one down time; the ten moves are 10 ms apart and step evenly from fromY
        // to toY, e.g. from 20 to 220 in steps of 20, and the up comes 20 ms after the last move.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void pickedHeadImageIsUploadedAndSaved() throws Exception {
        ChoosePhotoActivity chooser = (ChoosePhotoActivity) next(R.id.rl_user_detail_info_head_icon_container);
        // A 64 by 64 RGB JPEG written to the app's files serves as the picked image.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.jpg");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        chooser.onImageSelected(photo.getPath());
        chooser.findViewById(R.id.tv_choose_image_accomplish_btn).performClick();

        // The profile screen, first in started, goes through stop and restart before the upload is
        // checked.
        started.get(0).pause().stop().restart().start().resume();
        waitFor(() -> String.valueOf(user().getString("headImageUrl")).startsWith("http://media-bucket.example/upload/"));
        // The part after the bucket host must name a non-empty file under the cache's qiniu
        // folder.
        String key = user().getString("headImageUrl").substring("http://media-bucket.example/".length());
        assertTrue(new File(new File(CacheDirProvider.getCacheDir(), "qiniu"), key).length() > 0);
    }

    @Test
    public void backArrowClosesEachScreen() throws Exception {
        for (Class<?> type : new Class<?>[]{NewQQActivity.class, NewEmailActivity.class, NewNceeProvinceActivity.class,
                NewGoalSchoolProvincesActivity.class, NewGoalSchoolNamesActivity.class, NewMiddleSchoolProvincesActivity.class,
                NewMiddleSchoolCitiesActivity.class, NewMiddleSchoolNamesActivity.class, NewUserDetailActivity.class, NewChangePwdActivity.class}) {
            Activity screen = start(null, type);
            screen.findViewById(R.id.ll_custom_back_container).performClick();
            // The class name is the assertion message, so a failure names the screen.
            assertTrue(type.getSimpleName(), screen.isFinishing());
        }
    }

    /**
     * The server's first user record, the one the profile screens save into.
     */
    private JSONObject user() {
        return server.list("users").getJSONObject(0);
    }

    private Activity start(Intent intent, Class<?> type) throws Exception {
        // With an intent, the class comes from its component and the type argument is ignored.
        type = intent == null ? type : Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup();
        started.add(c);
        return c.get();
    }

    private Activity next(int row) throws Exception {
        detail.findViewById(row).performClick();
        // The intent the tap started is built into the next screen.
        return start(waitForNextActivity(detail), null);
    }

    private Activity openSearch(int row) throws Exception {
        Activity screen = next(row);
        screen.findViewById(R.id.ll_goal_middle_search_container).performClick();
        return start(waitForNextActivity(screen), null);
    }

    private Activity tap(Activity screen, int list, int position, String name) throws Exception {
        ListView view = (ListView) screen.findViewById(list);
        // Waits for the row to exist and checks its text before tapping it.
        waitFor(() -> view.getAdapter().getCount() > position);
        assertEquals(name, texts(view.getAdapter().getView(position, null, view)));
        view.performItemClick(null, position, position);
        // A pick that starts no further screen leaves no intent, so null is returned.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return intent == null ? null : start(intent, null);
    }

    private static int count(Activity screen, int list) { // rows and footer
        return ((ListView) screen.findViewById(list)).getAdapter().getCount();
    }

    /**
     * Sets the keyword and fires the IME search action, as the keyboard's search key would.
     */
    private static void search(Activity screen, int input, String keyword) {
        ((EditText) screen.findViewById(input)).setText(keyword);
        ((EditText) screen.findViewById(input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Commits through the title action and returns the screen so that callers can check whether it
     * finished or showed a dialog.
     */
    private static Activity type(Activity screen, int input, String text) {
        ((EditText) screen.findViewById(input)).setText(text);
        screen.findViewById(R.id.tv_action_commit).performClick();
        return screen;
    }

    /** Taps the option of a row's picker popup; returns all its options. */
    private List<String> pick(int row, String option) {
        detail.findViewById(row).performClick();
        ViewGroup options = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_user_info_picker_options);
        List<String> all = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            all.add(((TextView) options.getChildAt(i)).getText().toString());
        }
        // A missing option gives index -1, getChildAt returns null and the tap throws.
        options.getChildAt(all.indexOf(option)).performClick();
        return all;
    }

    private void returnResult(Activity screen) {
        // The child's own intent tells the profile which request the result answers.
        shadowOf(detail).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
