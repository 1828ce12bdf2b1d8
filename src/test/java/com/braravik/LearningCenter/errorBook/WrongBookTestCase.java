package com.braravik.LearningCenter.errorBook;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.errorBook.data.WrongBookSubject;
import com.braravik.LearningCenter.main.view.WebView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/** Logs in user 1 and opens the wrong-question screens as the user does; closes them after (they listen on EventBus). */
public abstract class WrongBookTestCase extends AppTestCase {

    final List<ActivityController<?>> started = new ArrayList<>();
    /** The last render of the hidden question WebView that was answered. */
    private Object answered;

    @Before
    public void login() {
        storeAccount("13800000001");
    }

    @After
    public void close() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
    }

    <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The math list (subject 2), with its first page rendered. */
    NewWrongBooksActivity openMathList(int rows) throws InterruptedException {
        WrongBookSubject math = new WrongBookSubject();
        math.setSubjectId(2);
        math.setSubjectName("数学");
        NewWrongBooksActivity screen = start(NewWrongBooksActivity.class,
                new Intent().putExtra("WrongBookSubject", math));
        clip(screen, rows);
        return screen;
    }

    static ListView list(NewWrongBooksActivity screen) {
        return (ListView) screen.findViewById(R.id.lv_cuotiben);
    }

    /** Answers each render of the hidden question WebView as its page script does, until the list has the rows. */
    void clip(NewWrongBooksActivity screen, int rows) throws InterruptedException {
        WebView web = (WebView) screen.findViewById(R.id.wv_wrong_book_demo);
        waitFor(() -> {
            ShadowWebView.LoadDataWithBaseURL load = shadowOf(web).getLastLoadDataWithBaseURL();
            if (load != null && load != answered && list(screen).getAdapter().getCount() != rows) {
                answered = load;
                ((WebView.WebViewJavascriptInterface) shadowOf(web).getJavascriptInterface("equipment"))
                        .callWithParamAndCallbackFunction("cutData", "{\"html\":\"<div id='__clip'>q</div>\",\"height\":40}", null);
            }
            return list(screen).getAdapter().getCount() == rows;
        });
    }

    /** The server refuses the next list page with this text, then serves pages again. */
    void failNextPage(String desc) {
        String path = "/appLearn/findWrongNotebookList";
        LocalServer.Route pages = ReflectionHelpers.<Map<String, LocalServer.Route>>getField(server, "routes").get(path);
        server.route(path, request -> {
            server.route(path, pages);
            throw new LocalServer.Reply(0, desc);
        });
    }

    /** More wrong choice questions in the math test (homework 1004), level 1, added after the seeded ones. */
    void addWrongChoices(int count) {
        for (int i = 0; i < count; i++) {
            server.list("quizzes").add(JSON.parseObject("{homeWorkQuizId:" + (6000 + i) + ",homeWorkId:1004,quizId:" + (900 + i)
                    + ",quizType:2,question:'<p>第" + i + "题</p>',ansA:'1',ansB:'2',ansC:'3',ansD:'4',correctAnswer:'A',difficultFactor:1}"));
            server.list("quizAnswers").add(JSON.parseObject("{userId:1,homeWorkId:1004,homeWorkQuizId:" + (6000 + i)
                    + ",studentAnswer:'B',imgUrls:[],markStatus:0,checkStatus:1,status:0}"));
        }
    }
}
