/*
 * Runs the nearby food search and checks that its results are six catering places ordered by
 * distance. The callback adds results to a local list, or fails the test on error. Idling the main
 * looper delivers whatever the search posted there before the list is checked.
 */
package com.pelledor.geshang.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelledor.geshang.model.RestaurantItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    @Test
    public void foodNearbyIsTheNearestRestaurantsAroundTheFix() {
        final List<RestaurantItem> found = new ArrayList<>();
        LocationHelper.searchFoodNearby("", null, null, new LocationHelper.NearbyResultCallback() {
            @Override
            public void onResult(List<RestaurantItem> items) {
                found.addAll(items);
            }

            @Override
            public void onError(int errCode) {
                throw new AssertionError("error " + errCode);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(6, found.size());
        // Each distance must parse as an integer. Since last starts at 0, each one must be at
        // least the one before it and at most 10000, so the list runs nearest first.
        int last = 0;
        for (RestaurantItem item : found) {
            int distance = Integer.parseInt(item.getDistance());
            assertTrue(item.getName(), distance >= last && distance <= 10000);
            assertTrue(item.getType(), item.getType().contains("餐饮服务"));
            last = distance;
        }
    }
}
