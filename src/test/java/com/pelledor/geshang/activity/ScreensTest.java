/*
 * Robolectric tests drive the app from its main screen's quick-function panel into the help,
 * about, feedback and image-picker screens. They check what each screen shows and where its up or
 * back icon leads. The driver field is filled by the first open call of each test and is closed
 * after the test. Helpers read the title bar, a view's visibility and the picker grid's file
 * names. The feedback tests check the validation toasts and the fields in the map that
 * StandInServer.lastFeedback returns after a send.
 */
package com.pelledor.geshang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.model.ImageItem;
import com.pelledor.geshang.view.customView.MyTitleBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;

import standin.providers.StandInProviders;
import standin.run.AppDriver;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private AppDriver driver;

    @After
    public void close() {
        // Every test here calls open at least once, so driver is set by the time this runs.
        driver.finish();
    }

    /** Opens that entry of the main screen's quick-function panel, launching the app first. */
    private void open(String entry) {
        // JUnit makes a new instance for each test, so driver starts null. Later open calls in the
        // same test reuse the running app instead of launching it again, as the help test does
        // when it opens 帮助 a second time.
        if (driver == null) {
            driver = AppDriver.launch();
        }
        // The panel entries are reached by text, so the more button must be tapped first to show
        // them.
        driver.tap("more_button");
        driver.tapText(entry);
    }

    private String title() {
        // Reads the text of the title view that MyTitleBar exposes through getTitle.
        return ((MyTitleBar) driver.screen().findViewById(R.id.title_bar)).getTitle().getText().toString();
    }

    private boolean shown(int id) {
        // Only VISIBLE counts: INVISIBLE and GONE both give false.
        return driver.screen().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The file name of the n-th picture the image picker shows. */
    private String pictureName(int n) {
        GridView grid = (GridView) driver.screen().findViewById(R.id.gv_photo);
        // The adapter items are ImageItem objects. Only the last part of the path is compared, so
        // the checks do not depend on the directory that holds the picture.
        return new File(((ImageItem) grid.getAdapter().getItem(n)).path).getName();
    }

    @Test
    public void helpGroupOpensItsExamplesAndATappedExampleGoesToTheBot() {
        open("帮助");
        assertTrue(driver.screen() instanceof HelpActivity);
        // The help screen's list has as many items as AppConfig.helpNames has names, here four.
        assertEquals(Arrays.asList("生活", "出行", "娱乐", "手机"), AppConfig.helpNames);
        assertEquals(4, ((RecyclerView) driver.screen().findViewById(R.id.services)).getAdapter().getItemCount());

        driver.tapText("出行");
        assertEquals("出行", title());
        // Going up from a group's screen lands back on the help screen, whose title is 帮助 again.
        driver.up();
        assertEquals("帮助", title());
        assertTrue(driver.screen() instanceof HelpActivity);

        driver.tapText("娱乐");
        driver.tapText("聊天");
        driver.tapText("讲个笑话");
        // Tapping an example sentence leaves the help screens and posts that sentence on the main
        // screen. There row(1) holds the sentence and row(0) holds a row of type 1.
        assertTrue(driver.screen() instanceof MainActivity);
        assertEquals("讲个笑话", AppDriver.row(1).getText());
        assertEquals(1, AppDriver.row(0).getType());

        open("帮助");
        // When the help screen was opened straight from main, a single up returns to main.
        driver.up();
        assertTrue(driver.screen() instanceof MainActivity);
    }

    @Test
    public void aboutShowsTheVersionAndTheBackIconCloses() {
        open("关于");
        assertTrue(driver.screen() instanceof AboutActivity);
        // The version label is the app name followed by " 1.0".
        assertEquals(driver.screen().getString(R.string.app_name) + " 1.0",
                ((TextView) driver.screen().findViewById(R.id.version_text)).getText().toString());

        driver.up();
        assertTrue(driver.screen() instanceof MainActivity);
    }

    @Test
    public void feedbackWithPhoneAndAPictureIsSentAndThanked() {
        open("意见反馈");
        driver.enter("edit_text", "很好用");
        // The counter shows the typed length over the limit: 很好用 is three characters, which gives
        // 3/300.
        assertEquals("3/300", ((TextView) driver.screen().findViewById(R.id.text_num)).getText().toString());
        driver.enter("et_phone", "13800138000");
        // The first picture slot asks for the media permission. Granting it opens the picker, and
        // the first grid entry is taken.
        driver.tap("image_add_1");
        driver.answerPermission(true);
        driver.tap("image#0");
        // No permission answer is given here: the permission granted for the first slot is not
        // asked for again.
        driver.tap("image_add_2");
        // The name is read before tapping, because the tap closes the picker and the grid goes
        // with it.
        String second = pictureName(1);
        driver.tap("image#1");
        assertTrue(driver.screen() instanceof FeedbackActivity);
        assertTrue(shown(R.id.image_del_1) && shown(R.id.image_del_2));
        // Removing the first picture hides its delete icon and leaves only the second. That is why
        // the images field must equal the second name and images2 must be absent.
        driver.tap("image_del_1");
        assertFalse(shown(R.id.image_del_1));

        driver.tap("bt_send");
        assertEquals("我们已经收到您的宝贵意见，谢谢", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.screen() instanceof MainActivity);
        Map<String, String> sent = StandInServer.lastFeedback();
        assertEquals("很好用", sent.get("msg"));
        assertEquals("13800138000", sent.get("phone"));
        assertEquals(second, sent.get("images"));
        assertFalse(sent.containsKey("images2"));
    }

    @Test
    public void feedbackRefusesEmptyTextAWrongPhoneAndNoPermissionAndTellsOfANetworkFailure() throws Exception {
        open("意见反馈");
        // An empty message is refused first, before the phone number is looked at.
        driver.tap("bt_send");
        assertEquals("我们需要您的宝贵意见，请填写", ShadowToast.getTextOfLatestToast());
        driver.enter("edit_text", "很好用");
        // 12345 is too short to be accepted as a phone number, so send is refused again.
        driver.enter("et_phone", "12345");
        driver.tap("bt_send");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        driver.tap("image_add_1");
        // Refusing the permission keeps the user on the feedback screen with a toast, and no
        // picker opens.
        driver.answerPermission(false);
        assertEquals("缺少读取多媒体信息权限，请允许该权限", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.screen() instanceof FeedbackActivity);

        // The feedback server can't be reached: its address is a port nobody listens on.
        int closedPort;
        // Port 0 makes the system choose a free port. Try-with-resources closes the socket at
        // once, so nothing listens on that port afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // serviceUrl is a static field, so the next send goes to the closed port.
        AppConfig.serviceUrl = "http://127.0.0.1:" + closedPort + "/";
        // Clearing the bad phone number lets validation pass, so the send reaches the network and
        // fails there.
        driver.enter("et_phone", "");
        driver.tap("bt_send");
        assertEquals("网络出错，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.screen() instanceof FeedbackActivity);
    }

    @Test
    public void imagePickerListsJpegAndPngNewestFirstAndTheBackIconCloses() {
        // Two media rows are added by name, and then their columns are changed through the content
        // resolver.
        StandInProviders.addImage(RuntimeEnvironment.getApplication(), "clip.gif");
        StandInProviders.addImage(RuntimeEnvironment.getApplication(), "newest.png");
        ContentValues gif = new ContentValues();
        gif.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
        ContentValues later = new ContentValues();
        // DATE_ADDED is in seconds, hence the division by 1000. Sixty seconds ahead makes
        // newest.png the most recent row.
        later.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000 + 60);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The gif row gets the image/gif MIME type so that the picker's query sees it as a gif.
        resolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gif, "_display_name=?", new String[]{"clip.gif"});
        resolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, later, "_display_name=?", new String[]{"newest.png"});
        open("意见反馈");
        driver.tap("image_add_1");
        driver.answerPermission(true);

        assertTrue(driver.screen() instanceof ImagePickerActivity);
        GridView grid = (GridView) driver.screen().findViewById(R.id.gv_photo);
        // The picker grid is laid out in three columns and shows three entries, with the newest
        // first.
        assertEquals(3, grid.getNumColumns());
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("newest.png", pictureName(0));

        driver.tap("iv_back");
        assertTrue(driver.screen() instanceof FeedbackActivity);
        // Leaving the picker without choosing adds no picture, so the first slot's delete icon
        // stays hidden.
        assertFalse(shown(R.id.image_del_1));
    }
}
