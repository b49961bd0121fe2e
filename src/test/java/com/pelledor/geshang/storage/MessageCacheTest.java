package com.pelledor.geshang.storage;

import static org.junit.Assert.assertEquals;

import com.pelledor.geshang.model.CallItem;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.model.RestaurantItem;
import com.pelledor.geshang.model.Weather;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageCacheTest {
    @Test
    public void repliesComeBackFromTheDatabaseWithTheirFields() throws Exception {
        MessageCache.addMessage(new Reply(Arrays.asList(new RestaurantItem("面馆", "http://img/1.png", "东长安街1号",
                39.9, 116.4, "120", "餐饮服务;中餐厅", "010-1234"))));
        // A reply's timestamp is its key: replies come at least a millisecond apart.
        Thread.sleep(2);
        MessageCache.addMessage(new Reply(11, "晴", new JSONObject()
                .put("temperature", "3~12℃").put("weather", "晴").put("city", "北京").put("date", "12月13日").put("url", "http://w/1")));
        Thread.sleep(2);
        MessageCache.addMessage(new Reply(18, "找到两个联系人", new JSONObject("{\"candidates\":["
                + "{\"name\":\"张三\",\"num\":\"13800138000\"},{\"name\":\"张三丰\",\"num\":\"13900139000\"}]}")));

        MessageCache.clearMessages();
        MessageCache.loadOlderMessages();
        List<Reply> rows = MessageCache.getMessages();

        RestaurantItem restaurant = rows.get(rows.size() - 3).getRestaurants().get(0);
        assertEquals("面馆", restaurant.getName());
        assertEquals("http://img/1.png", restaurant.getImageUrl());
        assertEquals("东长安街1号", restaurant.getAddress());
        assertEquals(116.4, restaurant.getLongitude(), 1e-9);
        assertEquals("120", restaurant.getDistance());
        assertEquals("餐饮服务;中餐厅", restaurant.getType());
        assertEquals("010-1234", restaurant.getTel());
        Weather weather = rows.get(rows.size() - 2).getWeather();
        assertEquals("3~12℃", weather.getTemperature());
        assertEquals("北京", weather.getCity());
        CallItem second = rows.get(rows.size() - 1).getCandidates().get(1);
        assertEquals("张三丰", second.getName());
        assertEquals("13900139000", second.getNumber());
    }
}
