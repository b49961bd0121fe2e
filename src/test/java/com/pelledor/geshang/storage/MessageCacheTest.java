/*
 * Stores replies of several types through MessageCache and reads them back from its database, to
 * check that each type's fields survive. stored opens a new session on the cache's own database,
 * so the rows come from the stored columns rather than from objects already in memory. Tests index
 * from the end of the ordered list, which picks out the rows each test added last.
 */
package com.pelledor.geshang.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelledor.geshang.model.CallItem;
import com.pelledor.geshang.model.DaoMaster;
import com.pelledor.geshang.model.MsgDao;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.model.RestaurantItem;
import com.pelledor.geshang.model.Track;
import com.pelledor.geshang.model.Weather;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageCacheTest {
    /** The stored replies, oldest first, as the app's next start reads them (a new session keeps none in memory). */
    private static List<Reply> stored() throws ReflectiveOperationException {
        // The dao field is private and static, so reflection reads it with a null target.
        Field dao = MessageCache.class.getDeclaredField("dao");
        dao.setAccessible(true);
        return new DaoMaster(((MsgDao) dao.get(null)).getDatabase()).newSession().getMsgDao()
                .queryBuilder().orderAsc(MsgDao.Properties.createTime).list();
    }

    @Test
    public void repliesComeBackFromTheDatabaseWithTheirFields() throws Exception {
        // A restaurant reply is built from a list rather than from a type and JSON; its latitude
        // is not checked on the way back.
        MessageCache.addMessage(new Reply(Arrays.asList(new RestaurantItem("面馆", "http://img/1.png", "东长安街1号",
                39.9, 116.4, "120", "餐饮服务;中餐厅", "010-1234"))));
        // A reply's timestamp is its key: replies come at least a millisecond apart.
        Thread.sleep(2);
        MessageCache.addMessage(new Reply(11, "晴", new JSONObject()
                .put("temperature", "3~12℃").put("weather", "晴").put("city", "北京").put("date", "12月13日").put("url", "http://w/1")));
        Thread.sleep(2);
        // The contact reply's candidates come from a JSON array of name and num objects, and num
        // reads back as the CallItem's number.
        MessageCache.addMessage(new Reply(18, "找到两个联系人", new JSONObject("{\"candidates\":["
                + "{\"name\":\"张三\",\"num\":\"13800138000\"},{\"name\":\"张三丰\",\"num\":\"13900139000\"}]}")));
        Thread.sleep(2);
        // A radio reply of one track gives it in its own fields.
        MessageCache.addMessage(new Reply(19, "即将为您播放", new JSONObject()
                .put("track_title", "今日要闻").put("play_url_64", "http://fm/1.mp3").put("play_count", 15)));
        Thread.sleep(2);

        List<Reply> rows = stored();

        // With four rows added, size - 4 is the restaurant reply and size - 1 is the radio reply.
        RestaurantItem restaurant = rows.get(rows.size() - 4).getRestaurants().get(0);
        assertEquals("面馆", restaurant.getName());
        assertEquals("http://img/1.png", restaurant.getImageUrl());
        assertEquals("东长安街1号", restaurant.getAddress());
        assertEquals(116.4, restaurant.getLongitude(), 1e-9);
        assertEquals("120", restaurant.getDistance());
        assertEquals("餐饮服务;中餐厅", restaurant.getType());
        assertEquals("010-1234", restaurant.getTel());
        Weather weather = rows.get(rows.size() - 3).getWeather();
        assertEquals("3~12℃", weather.getTemperature());
        assertEquals("北京", weather.getCity());
        CallItem second = rows.get(rows.size() - 2).getCandidates().get(1);
        assertEquals("张三丰", second.getName());
        assertEquals("13900139000", second.getNumber());
        // The one track given in the radio reply's own fields comes back as a list holding a
        // single Track.
        Track track = rows.get(rows.size() - 1).getTracks().get(0);
        assertEquals("今日要闻", track.getTrackTitle());
        assertEquals("http://fm/1.mp3", track.getPlayUrl());
        assertEquals(15, track.getPlayCount());
    }

    @Test
    public void newsAndCandidateRepliesWithoutTheirListsOrWithEmptyOnesAreKeptWithNone() throws Exception {
        // One reply has no news key and the other has an empty candidates array; both read back
        // with a null list, not an empty one.
        MessageCache.addMessage(new Reply(13, "没有找到新闻", new JSONObject()));
        Thread.sleep(2);
        MessageCache.addMessage(new Reply(18, "没有找到联系人", new JSONObject().put("candidates", new JSONArray())));
        Thread.sleep(2);

        List<Reply> rows = stored();

        assertEquals("没有找到新闻", rows.get(rows.size() - 2).getText());
        assertNull(rows.get(rows.size() - 2).getNews());
        assertEquals("没有找到联系人", rows.get(rows.size() - 1).getText());
        assertNull(rows.get(rows.size() - 1).getCandidates());
    }
}
