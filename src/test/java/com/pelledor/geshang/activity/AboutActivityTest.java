package com.pelledor.geshang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelledor.geshang.App;
import com.pelledor.geshang.R;
import com.pelledor.geshang.view.customView.MyTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void showsNameAndVersionAndNavIconCloses() {
        App app = (App) RuntimeEnvironment.getApplication();
        AboutActivity.start(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, started).setup().get();

        TextView version = (TextView) activity.findViewById(R.id.version_text);
        assertEquals(app.getString(R.string.app_name) + " 1.0", version.getText().toString());

        MyTitleBar titleBar = (MyTitleBar) activity.findViewById(R.id.title_bar);
        Toolbar toolbar = titleBar.getToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}
