/*
 * Drives the chat screen with typed queries and checks three things: the reply rows each query
 * adds, the card views bound for them, and the screens their taps open. Each test launches a new
 * driver and types a query. It reads the message model through AppDriver.row and the laid-out list
 * through shownRow. Taps go through tapShown, so the next screen exists before openedUrl reads its
 * intent. The assertions take AppDriver.row counting back from the newest message, so in the
 * weather test row(3) is the typed query. MessageCache is also written to directly, to check the
 * cards shown for replies with empty fields.
 */
package com.pelledor.geshang.botbackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelledor.geshang.R;
import com.pelledor.geshang.activity.ImageActivity;
import com.pelledor.geshang.activity.MainActivity;
import com.pelledor.geshang.activity.WebActivity;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.model.Stock;
import com.pelledor.geshang.model.Weather;
import com.pelledor.geshang.net.DateUtils;
import com.pelledor.geshang.storage.MessageCache;
import com.pelledor.geshang.view.customView.MyTitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import standin.run.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ReplyCardsTest {
    /**
     * Each test assigns this with AppDriver.launch() before anything else, because close uses it
     * after every test.
     */
    private AppDriver driver;

    @After
    public void close() {
        driver.finish();
    }

    /** The view the chat list shows for that row (message i sits at position i + 1). */
    private View shownRow(int fromEnd) {
        RecyclerView list = (RecyclerView) driver.screen().findViewById(R.id.message_list);
        // With five cached messages and fromEnd 0, this asks for position 5, which holds message
        // 4, the newest; fromEnd 2 gives position 3, which holds message 2. A holder exists only
        // for a position the list has laid out, so the row must be on screen.
        return list.findViewHolderForAdapterPosition(MessageCache.getMessages().size() - fromEnd).itemView;
    }

    private void tapShown(View view) {
        view.performClick();
        // settle lets the work the click posted, such as starting a screen, run before the caller
        // asserts on driver.screen().
        driver.settle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String openedUrl() {
        // Reads whichever screen is current: after a tap it gives the URL the opened screen was
        // handed, and after back it reads the main screen's intent.
        return driver.screen().getIntent().getStringExtra("url");
    }

    @Test
    public void weatherGivesACardPerDayAndSpeaksTheFirstDay() throws JSONException {
        driver = AppDriver.launch();
        driver.type("北京天气");

        assertEquals("北京天气", AppDriver.row(3).getText());
        // The query is followed by three day cards of type 11; row(2) is the oldest of them, the
        // first day, and its text is the one spoken.
        for (int i = 0; i < 3; i++) assertEquals(11, AppDriver.row(i).getType());
        assertEquals("北京今天晴转多云，气温:零下2度至8度，北风3级。", AppDriver.row(2).getText());
        assertEquals(AppDriver.row(2).getText(), AppDriver.lastSpoken());
        Weather first = AppDriver.row(2).getWeather();
        View card = shownRow(2);
        // The card turns the spoken range of minus 2 to 8 degrees into "-2°~8°".
        assertEquals("-2°~8°", text(card, R.id.temperature));
        assertEquals("晴转多云", text(card, R.id.weather));
        assertEquals("北京", text(card, R.id.city));
        assertEquals(first.getDate(), text(card, R.id.date));
        // Drawables loaded from one resource share a ConstantState, so comparing states checks
        // which icon resource is used without comparing instances.
        assertEquals(driver.screen().getDrawable(R.drawable.weather_sunny).getConstantState(),
                ((ImageView) card.findViewById(R.id.weather_icon)).getDrawable().getConstantState());

        tapShown(card);
        assertTrue(driver.screen() instanceof WebActivity);
        assertEquals(first.getUrl(), openedUrl());
        // Back returns to the chat list before more rows are added.
        driver.back();

        // A day whose condition is empty still gets its card.
        MessageCache.addMessage(new Reply(11, "", new JSONObject().put("city", "北京").put("weather", "")), "");
        // settle lets the list bind the directly added row, which shownRow(0) then finds as the
        // newest.
        driver.settle();
        assertEquals("北京", text(shownRow(0), R.id.city));
    }

    @Test
    public void stockCardShowsTheQuoteAndOpensItsPage() {
        driver = AppDriver.launch();
        driver.type("腾讯股价");

        // A stock reply is type 14, and its card reads its fields from the Stock model of that
        // row.
        assertEquals(14, AppDriver.row(0).getType());
        Stock stock = AppDriver.row(0).getStock();
        View card = shownRow(0);
        assertEquals("腾讯控股", text(card, R.id.name));
        // The code is shown in brackets, the price with two decimals and the change rate with a
        // percent sign.
        assertEquals("(00700)", text(card, R.id.code));
        assertEquals("368.20", text(card, R.id.current_price));
        assertEquals("0.88%", text(card, R.id.change_rate));
        assertEquals(stock.getTime(), text(card, R.id.time));

        tapShown(card);
        assertEquals(stock.getUrl(), openedUrl());
    }

    @Test
    public void newsRowsOpenTheirLinksAndARowWithoutOneSaysSo() {
        driver = AppDriver.launch();
        driver.type("今日新闻");

        assertEquals(13, AppDriver.row(0).getType());
        // The news card holds its items as children of one ViewGroup, and this query gives four of
        // them.
        ViewGroup rows = (ViewGroup) shownRow(0).findViewById(R.id.list);
        assertEquals(4, rows.getChildCount());
        assertEquals("本市地铁新线路今日开通试运营", text(rows.getChildAt(0), R.id.title));

        tapShown(rows.getChildAt(0));
        assertEquals(AppDriver.row(0).getNews().get(0).getUrl(), openedUrl());
        driver.back();
        // The list is looked up again after back. Its fourth item has no link, so the tap stays on
        // the main screen and shows a toast instead.
        tapShown(((ViewGroup) shownRow(0).findViewById(R.id.list)).getChildAt(3));
        assertTrue(driver.screen() instanceof MainActivity);
        assertEquals("很抱歉，该新闻没有链接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webLinkOpensItsPageAndItsCardOpensItAgain() {
        driver = AppDriver.launch();
        driver.type("打开百度网站");

        // For type 16 the typed query alone opens the page, so openedUrl is read before any tap.
        // Back then returns to the card, and tapping the card opens the same URL again.
        assertEquals(16, AppDriver.row(0).getType());
        String url = AppDriver.row(0).getNavigation().getUrl();
        assertEquals(url, openedUrl());
        driver.back();
        View card = shownRow(0);
        assertEquals("百度", text(card, R.id.message_text));
        assertEquals("点击打开百度网站", text(card, R.id.hint));

        tapShown(card);
        assertEquals(url, openedUrl());
    }

    @Test
    public void cookbookOpensItsPageOrShowsThePageItsKeywordBringsBack() {
        driver = AppDriver.launch();
        driver.type("菜谱");
        // A bare cookbook query opens a page by URL. A query with a dish name instead hands the
        // screen an HTML body, which is checked against what the WebView loaded through
        // loadDataWithBaseURL.
        assertTrue(openedUrl().endsWith("/cookbook/"));
        driver.back();

        driver.type("红烧肉怎么做");
        String body = driver.screen().getIntent().getStringExtra("body");
        assertTrue(body.contains("收到的关键词是「红烧肉」"));
        WebView page = (WebView) driver.screen().findViewById(R.id.web_view);
        assertEquals(body, shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void imageReplyOpensFullScreenAndATapGoesBack() {
        driver = AppDriver.launch();
        driver.type("猫的图片");

        // An image reply is type 2; tapping its row opens the full-screen image with the reply's
        // image URL, and the non-null drawable shows the image was set.
        assertEquals(2, AppDriver.row(0).getType());
        tapShown(shownRow(0));
        assertTrue(driver.screen() instanceof ImageActivity);
        assertEquals(AppDriver.row(0).getImageUrl(), openedUrl());
        assertNotNull(((ImageView) driver.screen().findViewById(R.id.photo_view)).getDrawable());

        // A tap on the photo finishes the image screen and returns to chat.
        driver.tap("photo_view");
        assertTrue(driver.screen() instanceof MainActivity);
    }

    @Test
    public void webScreenFollowsItsPage() {
        driver = AppDriver.launch();
        driver.type("打开定位测试网站");
        // Robolectric's shadow exposes the clients the screen installed on its WebView, so the
        // test calls their callbacks directly, as a page would.
        WebView page = (WebView) driver.screen().findViewById(R.id.web_view);
        ShadowWebView browser = shadowOf(page);
        WebChromeClient chrome = browser.getWebChromeClient();
        ProgressBar bar = (ProgressBar) driver.screen().findViewById(R.id.progress_bar);
        MyTitleBar titleBar = (MyTitleBar) driver.screen().findViewById(R.id.title_bar);
        String geo = openedUrl();
        assertEquals(geo, browser.getLastLoadedUrl());
        // Putting geo into the history gives the later back a page to return to.
        browser.pushEntryToHistory(geo);

        // At 40 percent the bar is shown and follows the value; at 100 it is hidden again.
        chrome.onProgressChanged(page, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        chrome.onReceivedTitle(page, "定位测试");
        assertEquals("定位测试", titleBar.getTitle().getText().toString());

        // The page asks for the location: the user answers first.
        final Boolean[] allowed = new Boolean[1];
        // The one-element array lets the lambda record the answer. It stays null until the
        // dialog's positive button is pressed, which passes allow as true.
        chrome.onGeolocationPermissionsShowPrompt("http://web.stand-in", (origin, allow, retain) -> allowed[0] = allow);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("http://web.stand-in 请求获取您的位置信息",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, allowed[0]);
        tapShown(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(true, allowed[0]);

        // A link of the page opens in the screen; back goes back in the page history.
        String more = "http://web.stand-in/page/more.html";
        // Returning true means the screen loads the link itself in the same WebView, which shows
        // up as the last loaded URL.
        assertTrue(browser.getWebViewClient().shouldOverrideUrlLoading(page, more));
        assertEquals(more, browser.getLastLoadedUrl());
        // A phone link goes to the phone's app; a download that no app can view leaves the page.
        assertTrue(browser.getWebViewClient().shouldOverrideUrlLoading(page, "tel:10086"));
        // settle lets the started phone intent reach the driver's list of intents sent outside the
        // app.
        driver.settle();
        assertEquals("tel:10086", driver.externalIntents.get(driver.externalIntents.size() - 1).getDataString());
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves. The download callback returning normally shows that it handles a
        // type no app can view; the check is turned off again right after.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        browser.getDownloadListener().onDownloadStart("http://web.stand-in/files/data.bin", "", "", "application/x-unknown", 10);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        browser.pushEntryToHistory(more);
        // At 100 percent, with more as the newest entry, the right button is hidden. After back to
        // geo it shows again, and the menu button then goes forward to more.
        chrome.onProgressChanged(page, 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, titleBar.getRightButton().getVisibility());
        driver.back();
        assertEquals(geo, page.getUrl());
        assertEquals(page.getTitle(), titleBar.getTitle().getText().toString());
        chrome.onProgressChanged(page, 100);
        assertEquals(View.VISIBLE, titleBar.getRightButton().getVisibility());
        driver.tap("menu_button");
        assertEquals(more, page.getUrl());
        // The first back steps from more to geo in the page history, and the second leaves the web
        // screen.
        driver.back();
        driver.back();
        assertTrue(driver.screen() instanceof MainActivity);
    }

    @Test
    public void rowMoreThanThreeMinutesAfterThePreviousGetsATimeTag() throws ReflectiveOperationException {
        driver = AppDriver.launch();
        driver.type("你好");
        // Ten minutes pass: the app's clock of the last row goes back by as much.
        Field last = MessageCache.class.getDeclaredField("lastMessageTime");
        last.setAccessible(true);
        // Subtracting 10 * 60 * 1000 = 600000 ms makes the second query come ten minutes after the
        // previous row, which is past the three-minute gap.
        last.setLong(null, last.getLong(null) - 10 * 60 * 1000);
        driver.type("你好");

        // Counting back: row(1) is the second query and row(2) the time tag of type -2 placed
        // before it; row(3) is the first reply and row(4) the first query.
        assertEquals(-1, AppDriver.row(4).getType());
        assertEquals(1, AppDriver.row(3).getType());
        assertEquals(-2, AppDriver.row(2).getType());
        assertEquals(-1, AppDriver.row(1).getType());
        // The tag's row view is itself a TextView, showing its row's timestamp in relative form.
        assertEquals(DateUtils.formatRelativeTime(AppDriver.row(2).getTimestamp()), ((TextView) shownRow(2)).getText().toString());
    }

    @Test
    public void failuresGiveTheAppsOwnTexts() {
        driver = AppDriver.launch();
        // Each of these inputs is answered with a fixed text of the app's own for its kind of
        // failure.
        driver.type("系统故障");
        assertEquals("很抱歉，我好像短路了一下", AppDriver.row(0).getText());
        driver.type("查航班");
        assertEquals("很抱歉，这个问题目前我还不会", AppDriver.row(0).getText());
        driver.type("服务器宕机");
        assertEquals("哎呀，很抱歉，我的网络好像出了点问题", AppDriver.row(0).getText());
        driver.type("火星天气");
        assertEquals("很抱歉，天气查询服务出错了", AppDriver.row(0).getText());
    }
}
