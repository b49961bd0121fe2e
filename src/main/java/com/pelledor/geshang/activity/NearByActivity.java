/*
 * Pages through the nearby places of one cached reply, reusing RestaurantActivity's pager and
 * swapping only the page source.
 */
package com.pelledor.geshang.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.pelledor.geshang.view.fragment.NearByDetailFragment;

/**
 * The places of one chat reply, one detail page each, opened at the tapped one.
 */
public class NearByActivity extends RestaurantActivity {

    /**
     * Unlike the parent's starter, this one also passes a title, which the parent shows on the
     * title bar.
     */
    public static void start(Context context, long replyTimestamp, int index, String title) {
        Intent starter = new Intent(context, NearByActivity.class);
        starter.putExtra("timestamp", replyTimestamp);
        starter.putExtra("index", index);
        starter.putExtra("title", title);
        context.startActivity(starter);
    }

    @Override
    protected int getPageCount() {
        return reply.getPlaces().size();
    }

    @Override
    protected Fragment createPage(int position) {
        // Each page gets the whole place list and its own position.
        return new NearByDetailFragment(replyTimestamp, reply.getPlaces(), position);
    }
}
