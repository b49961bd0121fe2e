/*
 * Pages through the restaurants of one reply kept in MessageCache. readIntent finds that reply by
 * its timestamp. initViews then builds a ViewPager whose page count and pages come from
 * getPageCount and createPage, two hooks a subclass can override, and opens it at the tapped
 * index.
 */
package com.pelledor.geshang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelledor.geshang.R;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.storage.MessageCache;
import com.pelledor.geshang.view.customView.MyTitleBar;
import com.pelledor.geshang.view.fragment.RestaurantDetailFragment;

/**
 * The restaurants of one chat reply, one detail page each, opened at the tapped one.
 */
public class RestaurantActivity extends BaseActivity {
    protected long replyTimestamp;
    protected int index;
    protected String title;
    protected Reply reply;

    public static void start(Context context, long replyTimestamp, int index) {
        Intent starter = new Intent(context, RestaurantActivity.class);
        starter.putExtra("timestamp", replyTimestamp);
        starter.putExtra("index", index);
        context.startActivity(starter);
    }

    @Override
    protected void readIntent() {
        // Missing extras default to timestamp 0 and index 0, which is the first page.
        replyTimestamp = getIntent().getLongExtra("timestamp", 0);
        index = getIntent().getIntExtra("index", 0);
        // This is null when the screen is started through start here, which sends no title; the
        // title bar then keeps its own.
        title = getIntent().getStringExtra("title");
        // The reply must still be in the cache, because both page hooks read it.
        reply = MessageCache.findByTime(replyTimestamp);
    }

    protected int getPageCount() {
        return reply.getRestaurants().size();
    }

    protected Fragment createPage(int position) {
        return new RestaurantDetailFragment(replyTimestamp, reply.getRestaurants(), position);
    }

    @Override
    protected void initViews() {
        MyTitleBar titleBar = (MyTitleBar) findViewById(R.id.title_bar);
        if (title != null) {
            titleBar.setTitle(title);
        }
        titleBar.getRightButton().setVisibility(View.GONE);
        titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The pager asks for a page only by position; the hook decides what that page
                // holds.
                return createPage(position);
            }

            @Override
            public int getCount() {
                return getPageCount();
            }
        });
        pager.setCurrentItem(index);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant);
        // readIntent has to run before initViews, since the pager's count and pages read reply.
        readIntent();
        initViews();
    }
}
