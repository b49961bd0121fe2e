/*
 * These Robolectric tests cover the replies that use the map: restaurant and nearby cards,
 * where-am-I, marking a named place, navigation with rerouting and settings, and traffic. Each
 * test types lines and taps views through AppDriver. Results are read from the screen's views, the
 * chat rows, the last spoken text, toasts, and the intents sent outside the app.
 */
package com.pelledor.geshang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.pelledor.geshang.R;
import com.pelledor.geshang.botbackend.BotMessageHandler;
import com.pelledor.geshang.storage.PreferenceStore;
import com.pelledor.geshang.view.customView.MyTitleBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.run.AppDriver;
import standin.run.HostApp;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    private AppDriver driver;

    @After
    public void close() {
        driver.finish();
        // One test clears amap.fix so that locating fails; restoring HostApp.DEFAULT_FIX here lets
        // later tests locate again.
        System.setProperty("amap.fix", HostApp.DEFAULT_FIX);
    }

    private String text(int id) {
        return ((TextView) driver.screen().findViewById(id)).getText().toString();
    }

    private String title() {
        return ((MyTitleBar) driver.screen().findViewById(R.id.title_bar)).getTitle().getText().toString();
    }

    /**
     * Counts each child of map_view as one marker; the tests expect 6 for the restaurant map and 1
     * for a single place.
     */
    private int markers() {
        return ((ViewGroup) driver.screen().findViewById(R.id.map_view)).getChildCount();
    }

    /** The screen is recreated, as when the phone is turned. */
    private void rotate() {
        driver.screen().recreate();
        // The checks that follow then read the recreated screen, which proves the opened place
        // survives recreation.
        driver.settle();
    }

    @Test
    public void restaurantCardOpensTheTappedOneWhichLocatesNavigatesAndCalls() {
        driver = AppDriver.launch();
        driver.type("附近的餐厅");
        // Type 15 is the restaurant card, and this search gives six places.
        assertEquals(15, AppDriver.row(0).getType());
        assertEquals(6, AppDriver.row(0).getRestaurants().size());

        driver.tapText("长安咖啡馆");
        assertTrue(driver.screen() instanceof RestaurantActivity);
        // Recreated before reading, so the details below must come from the restaurant screen as
        // rebuilt.
        rotate();
        assertEquals("长安咖啡馆", text(R.id.title));
        // Only the form of the distance is checked: digits, 米, a space, then the place's type; the
        // text itself is the failure message.
        assertTrue(text(R.id.distance), text(R.id.distance).matches("\\d+米 餐饮服务;咖啡厅"));
        assertEquals("北京市东城区东长安街5号", text(R.id.address));
        assertEquals("010-65000004", text(R.id.tel_text));

        driver.tap("locate");
        assertEquals("长安咖啡馆", title());
        // The map is titled with the tapped place and marks all six places of the search.
        assertEquals(6, markers());
        driver.back();

        driver.tap("navigate");
        assertTrue(driver.screen() instanceof MapNavigationActivity);
        // Only the start of the spoken route summary is checked, not its length.
        assertTrue(AppDriver.lastSpoken(), AppDriver.lastSpoken().startsWith("前方路线全长约"));
        driver.back();

        driver.tap("tel");
        driver.answerPermission(true);
        // With the permission granted, the last intent sent outside the app must be a direct call
        // to the place's number.
        Intent call = driver.externalIntents.get(driver.externalIntents.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-65000004", call.getDataString());
    }

    @Test
    public void restaurantsAroundAPlaceWithoutAnyAndACallWithoutPermissionOrDialer() {
        driver = AppDriver.launch();
        driver.type("天安门附近的茶馆");
        // A place with no result gives this reply row instead of a card.
        assertEquals("很抱歉，当前城市无法查询到该地点", AppDriver.row(0).getText());

        driver.type("附近的烤鸭");
        driver.tap("header_view");
        // This place has no phone number, so the number shows as 暂无, and tapping tel still asks
        // for the permission.
        assertEquals("暂无", text(R.id.tel_text));
        driver.tap("tel");
        driver.answerPermission(false);
        // Denying the permission ends in a toast, not a call.
        assertEquals("缺少拨打电话的权限，请允许权限", ShadowToast.getTextOfLatestToast());

        // A phone without a dialer.
        shadowOf(driver.screen().getPackageManager())
                .removeActivity(new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity"));
        driver.tap("tel");
        driver.answerPermission(true);
        // With no activity left to take the call intent, the toast says no calling app is
        // installed.
        assertEquals("您没有安装打电话的应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nearbyPlacesCardOpensThePlaceAndItsMap() {
        driver = AppDriver.launch();
        driver.type("附近的银行");
        // Type 22 is the nearby-places card.
        assertEquals(22, AppDriver.row(0).getType());

        driver.tap("header_view");
        assertTrue(driver.screen() instanceof NearByActivity);
        // The list screen is titled with the searched keyword; after recreation it shows the first
        // place's name.
        assertEquals("银行", title());
        rotate();
        assertEquals("东单银行营业厅", text(R.id.title));

        driver.tap("locate");
        assertEquals("东单银行营业厅", title());
        // Only the opened place is marked, unlike the six markers of the restaurant map.
        assertEquals(1, markers());
    }

    @Test
    public void whereAmIShowsTheAddressAndALocationErrorClosesTheMap() {
        driver = AppDriver.launch();
        driver.type("我在哪");
        assertTrue(driver.screen() instanceof MapLocationActivity);
        // Both the map title and the reply row show the located address.
        assertEquals("北京市东城区东长安街", title());
        assertEquals("您现在正在：北京市东城区东长安街", AppDriver.row(0).getText());
        driver.back();

        // With the property cleared, locating fails: the app ends on the chat screen, and the
        // reply starts with 定位失败：.
        System.clearProperty("amap.fix");
        driver.type("我在哪");
        assertTrue(driver.screen() instanceof MainActivity);
        assertTrue(AppDriver.row(0).getText(), AppDriver.row(0).getText().startsWith("定位失败："));
    }

    @Test
    public void namedPlaceIsMarkedAndATappedMarkerStartsNavigation() {
        driver = AppDriver.launch();
        driver.type("故宫在哪");
        assertEquals("故宫", title());
        // A named place opens a map titled with the asked name and holding one marker.
        assertEquals(1, markers());

        driver.tapText("故宫博物院");
        // Tapping the marker's label and then 确定 starts navigation to that place.
        driver.tapText("确定");
        assertTrue(driver.screen() instanceof MapNavigationActivity);
        assertEquals("前方路线全长约844米", AppDriver.lastSpoken());
    }

    @Test
    public void navigationRoutesToThePlaceAndTheCancelControlEndsIt() {
        driver = AppDriver.launch();
        driver.type("导航到故宫");
        assertTrue(driver.screen() instanceof MapNavigationActivity);
        assertEquals("前方路线全长约844米", AppDriver.lastSpoken());

        // The control labelled 退出导航 ends navigation, returns to the chat and speaks its label.
        driver.tapText("退出导航");
        assertTrue(driver.screen() instanceof MainActivity);
        assertEquals("退出导航", AppDriver.lastSpoken());
    }

    @Test
    public void navigationLooksUpStartAndOtherCitiesAndEndsWhenAPlaceIsNotFound() {
        driver = AppDriver.launch();
        driver.type("从景山公园到天安门");
        // With both ends named, the start is looked up as well, giving a 2公里 route.
        assertEquals("前方路线全长约2公里", AppDriver.lastSpoken());
        driver.back();

        driver.type("导航到外滩");
        // A destination in another city; the pattern accepts any length from 1000 to 1099 公里.
        assertTrue(AppDriver.lastSpoken(), AppDriver.lastSpoken().matches("前方路线全长约10\\d\\d公里"));
        driver.back();

        driver.type("导航到火星");
        // An unknown destination is answered in the chat and no navigation starts.
        assertEquals("很抱歉，找不到目的地", AppDriver.row(0).getText());

        driver.type("从火星到故宫");
        assertTrue(driver.screen() instanceof MainActivity);
        // An unknown start ends on the chat screen with a toast that names the place.
        assertEquals("因对起点\"火星\"定位失败，退出导航", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewDestinationWhileNavigatingReroutes() {
        driver = AppDriver.launch();
        driver.type("导航到故宫");

        // No screen takes a line while navigating; the line goes to the bot as a heard one does.
        BotMessageHandler.sendMessage("改去景山公园");
        driver.settle();
        // The reroute keeps the navigation screen open and speaks the new route's length.
        assertTrue(driver.screen() instanceof MapNavigationActivity);
        assertEquals("前方路线全长约2公里", AppDriver.lastSpoken());
        driver.back();

        // Navigation to a place marked on the map goes by its coordinates; a new address replaces them.
        driver.type("故宫在哪");
        driver.tapText("故宫博物院");
        driver.tapText("确定");
        BotMessageHandler.sendMessage("改去景山公园");
        driver.settle();
        // The new address replaces the marker's coordinates, so the length matches the first
        // reroute.
        assertEquals("前方路线全长约2公里", AppDriver.lastSpoken());
    }

    @Test
    public void navigationSettingsReplanTheRouteOrChangeTheVoice() {
        driver = AppDriver.launch();
        driver.type("导航到故宫");
        // The number of texts spoken so far, used to tell whether finishing a popup spoke
        // anything.
        int spoken = SpeechSynthesizer.spoken.size();

        driver.tap("navi_settings");
        driver.tap("setting_finish");
        // Finishing with nothing changed speaks nothing.
        assertEquals(spoken, SpeechSynthesizer.spoken.size());

        driver.tap("navi_settings");
        driver.tap("avoid_charges");
        driver.tap("setting_finish");
        // Changing a route preference replans: the confirmation is spoken, then the new route's
        // length last, which stays 844米 here.
        assertTrue(SpeechSynthesizer.spoken.contains("设置成功,路线已重新规划"));
        assertEquals("前方路线全长约844米", AppDriver.lastSpoken());

        driver.tap("navi_settings");
        driver.tap("no_broadcast");
        driver.tap("setting_finish");
        // A broadcast-mode change speaks only its confirmation, with no replanning.
        assertEquals("设置成功,已切换到静音模式", AppDriver.lastSpoken());

        driver.tap("navi_settings");
        driver.tap("detailed_broadcast");
        driver.tap("setting_finish");
        assertEquals("设置成功,已切换到详情播报模式", AppDriver.lastSpoken());

        // An option tapped in a popup closed without finish is not kept by the next popups.
        spoken = SpeechSynthesizer.spoken.size();
        driver.tap("navi_settings");
        driver.tap("not_highspeed");
        // Closes the popup without finish.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        driver.tap("navi_settings");
        driver.tap("setting_finish");
        // The next popup, finished at once, must count nothing as changed, so nothing is spoken.
        assertEquals(spoken, SpeechSynthesizer.spoken.size());
        driver.tap("navi_settings");
        driver.tap("avoid_congestion");
        driver.tap("setting_finish");
        // After another option is finished, the dismissed not_highspeed choice must still not be
        // saved under Avoidhightspeed.
        assertFalse(PreferenceStore.getBoolean("Avoidhightspeed", false));
    }

    @Test
    public void trafficLocatesFirstThenShowsTheRoad() {
        driver = AppDriver.launch();
        driver.type("长安街的路况");
        // The first request stays on the chat screen; only the second shows the road.
        assertTrue(driver.screen() instanceof MainActivity);

        driver.type("长安街的路况");
        // The reply gives the road's condition, and TrafficActivity opens titled with the road.
        assertEquals("长安街当前路况：畅通", AppDriver.row(0).getText());
        assertTrue(driver.screen() instanceof TrafficActivity);
        assertEquals("长安街", title());
    }
}
