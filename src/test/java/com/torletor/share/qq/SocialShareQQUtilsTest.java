/*
 * Checks QQ sharing under Robolectric. With the QQ package installed in the shadow package manager
 * and an app id configured, init succeeds. A text share and an image share then each end in a
 * complete callback and a logged answer under the tag ShareIUiListener. Without the package, init
 * fails and shows the install tip as a toast.
 */
package com.torletor.share.qq;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.torletor.R;
import com.torletor.share.SocialShare;
import com.torletor.share.bean.ShareContent;
import com.torletor.share.interf.IShareListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialShareQQUtilsTest {

    private final List<String> results = new ArrayList<String>();
    /**
     * Records each callback by name, in order, so two successful shares give [complete, complete].
     */
    private final IShareListener listener = new IShareListener() {
        public void onComplete() { results.add("complete"); }
        public void onError() { results.add("error"); }
        public void onCancel() { results.add("cancel"); }
    };

    @Test
    public void sharesATextAndAnImageWhenQQIsInstalled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing a package named com.tencent.mobileqq is what lets init return true; the other
        // test leaves it out.
        shadowOf(activity.getPackageManager()).installPackage(qq);
        SocialShare.getInstance().getConfig().qqAppId = "1100000001";
        SocialShareQQUtils utils = SocialShareQQUtils.getInstance();
        assertTrue(utils.init(activity));

        ShareContent text = new ShareContent();
        text.setTitle("我的错题本");
        text.setContent("今天整理了 12 道错题");
        text.setTargetUrl("https://www.tutoring.example/share/1");
        utils.shareToQQ(text, false, listener);

        // The image is a real three byte file in the cache directory, so the shared path exists.
        File image = new File(activity.getCacheDir(), "answer.png");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[]{1, 2, 3});
        out.close();
        ShareContent picture = new ShareContent();
        picture.setTitle("答题卡");
        picture.setImageUrl(image.getPath());
        utils.shareToQQ(picture, true, listener);
        // Idling runs anything posted to the main looper, so both answers arrive before the logs
        // and results are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowLog.LogItem> answers = ShadowLog.getLogsForTag("ShareIUiListener");
        for (ShadowLog.LogItem answer : answers) {
            System.out.println("QQ answered: " + answer.msg);
        }
        System.out.println("listener: " + results);
        assertEquals(Arrays.asList("complete", "complete"), results);
        assertTrue(answers.get(0).msg.contains("我的错题本") && answers.get(0).msg.contains("1100000001"));
        // The second answer must name the file and carry "cflag":1.
        assertTrue(answers.get(1).msg.contains("answer.png") && answers.get(1).msg.contains("\"cflag\":1"));
    }

    @Test
    public void withoutQQShowsTheInstallTip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(SocialShareQQUtils.getInstance().init(activity));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.install_qq_tips), ShadowToast.getTextOfLatestToast());
    }
}
