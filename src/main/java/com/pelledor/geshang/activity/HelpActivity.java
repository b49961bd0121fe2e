/*
 * Hosts a help list fragment and, when an item is tapped, stacks a detail fragment for that help
 * group on top of it. readIntent fetches the fragment manager before initViews uses it, so
 * onCreate must keep that order. With one detail shown, the title bar's nav icon pops it,
 * otherwise it closes the screen, and a back-stack listener resets the title to "帮助" once the
 * stack empties.
 */
package com.pelledor.geshang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.view.fragment.HelpDetailFragment;
import com.pelledor.geshang.view.fragment.HelpListFragment;
import com.pelledor.geshang.view.customView.MyTitleBar;

public class HelpActivity extends BaseActivity {

    private MyTitleBar titleBar;
    private FragmentManager fragmentManager;
    private FrameLayout container;

    public static void start(Context context) {
        Intent starter = new Intent(context, HelpActivity.class);
        context.startActivity(starter);
    }

    /**
     * Public so callers outside this class can set the title text; the back-stack listener
     * overwrites it with "帮助" when the stack empties.
     */
    public void updateTitle(String title) {
        titleBar.setTitle(title);
    }

    @Override
    public void readIntent() {
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initViews() {
        titleBar = (MyTitleBar) findViewById(R.id.title_bar);
        titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly one entry means a detail is shown; any other count, including 0 for the
                // plain list, finishes the activity.
                if (fragmentManager.getBackStackEntryCount() == 1) {
                    fragmentManager.popBackStack();
                } else {
                    finish();
                }
            }
        });
        container = (FrameLayout) findViewById(R.id.container);
        final HelpListFragment helpFragment = new HelpListFragment();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    titleBar.setTitle("帮助");
                }
            }
        });

        helpFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HelpDetailFragment helpDetailFragment = new HelpDetailFragment();
                // The list position indexes AppConfig.helpNames directly, so position 0 opens the
                // first name's group.
                helpDetailFragment.setGroupName(AppConfig.helpNames.get(position));
                // add rather than replace keeps the list fragment under the detail, and
                // addToBackStack lets popBackStack remove just the detail.
                fragmentManager.beginTransaction().add(R.id.container, helpDetailFragment).addToBackStack(null).commit();
            }
        });
        // The list fragment is added without a back-stack entry, so popping never removes it.
        fragmentManager.beginTransaction().add(R.id.container, helpFragment).commit();
    }

    @Override
    public void onClick(View view) {


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        readIntent();
        initViews();
    }
}
