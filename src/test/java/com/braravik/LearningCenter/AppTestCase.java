package com.braravik.LearningCenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braravik.LearningCenter.main.data.DataManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh local server on this machine, which the app's server setting points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = new LocalServer(0).start();
        System.setProperty("learningcenter.server", "http://127.0.0.1:" + server.port());
        // the Application was created before the setting: let it build its managers again, now pointing here
        DataManagerFactory.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper run (clock included) until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean reached = condition.getAsBoolean();
        for (int i = 0; i < 200 && !reached; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            reached = condition.getAsBoolean();
        }
        assertTrue("condition not reached", reached);
    }

    /** Waits until the activity starts another one and returns that intent. */
    public static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in the given stored user, as a successful login does. */
    protected void storeAccount(String phone) {
        for (Object o : server.list("users")) {
            Map<String, Object> user = (Map<String, Object>) o;
            if (phone.equals(user.get("phone"))) {
                DataManagerFactory.localManager().setAccount(user);
            }
        }
    }

    /**
     * Opens the popup that the button shows and returns it once its list (listId) holds at least count items: a
     * popup shows the items held when it opens, so it is reopened until they have come.
     */
    public static PopupWindow openPopupWith(View button, int listId, int count) throws InterruptedException {
        final PopupWindow[] shown = new PopupWindow[1];
        waitFor(() -> {
            if (shown[0] != null) {
                shown[0].dismiss();
            }
            button.performClick();
            shown[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return ((AdapterView<?>) shown[0].getContentView().findViewById(listId)).getAdapter().getCount() >= count;
        });
        return shown[0];
    }

    /** The text of the dialog shown last (all its TextViews). */
    public static String dialogText() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** How many of the dialogs shown so far hold the text. */
    public static long dialogsWith(String text) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> texts(d.getWindow().getDecorView()).contains(text)).count();
    }

    /** All visible texts under a view, one a line. */
    public static String texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return String.join("\n", out);
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
