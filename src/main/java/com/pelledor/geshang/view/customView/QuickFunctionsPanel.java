/*
 * Provides an input panel that takes the soft keyboard's place: a two-page ViewPager of
 * QuickFunctionsFragment pages with two tab images, inside a container sized to the last measured
 * keyboard height. A global layout listener watches the visible window frame to learn the keyboard
 * and navigation bar heights, stores them in AppConfig and PreferenceStore, and posts
 * InputPanelEvent on EventBus when the keyboard opens or closes. showPanel, hidePanel and
 * togglePanel swap the panel in and out, while the view given to setLockLayout is pinned to a
 * fixed height or released to weight 1 so it holds its size during the swap. setLockLayout must be
 * called before any method that touches lockedView.
 */
package com.pelledor.geshang.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.model2.InputPanelEvent;
import com.pelledor.geshang.storage.PreferenceStore;
import com.pelledor.geshang.view.fragment.QuickFunctionsFragment;

import org.greenrobot.eventbus.EventBus;

public class QuickFunctionsPanel extends FrameLayout {
    private PanelPagerAdapter pagerAdapter;
    /**
     * Set by the layout listener; updateKeyboardVisible may clear it but never sets it.
     */
    public boolean keyboardVisible;
    private LinearLayout panelContainer;
    private View lockedView;
    private InputMethodManager inputMethodManager;

    public QuickFunctionsPanel(Context context) {
        this(context, null);
    }

    public QuickFunctionsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.quick_functions_panel, this, true);
        panelContainer = (LinearLayout) findViewById(R.id._quick_function_panel);
        ViewPager panelViewPager = (ViewPager) findViewById(R.id.panel_viewpager);
        final RoundedImageView panelTab1 = (RoundedImageView) findViewById(R.id.panel_tab_1);
        final RoundedImageView panelTab2 = (RoundedImageView) findViewById(R.id.panel_tab_2);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Reads theme color attributes as drawables. Indices 0 and 1 follow the array order, so
        // the checked tab image comes from colorPrimary and the unchecked one from
        // unchecked_color.
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.unchecked_color});
        final Drawable panelTabChecked = a.getDrawable(0);
        final Drawable panelTabUnchecked = a.getDrawable(1);
        a.recycle();
        // Because of this cast, the panel can only be created with an AppCompatActivity as its
        // context.
        pagerAdapter = new PanelPagerAdapter(((AppCompatActivity) context).getSupportFragmentManager());
        panelViewPager.setAdapter(pagerAdapter);
        panelViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The adapter's getCount returns 2, so these two cases cover every page that can
                // be selected.
                switch (position) {
                    case 0:
                        panelTab1.setImageDrawable(panelTabChecked);
                        panelTab2.setImageDrawable(panelTabUnchecked);
                        break;
                    case 1:
                        panelTab1.setImageDrawable(panelTabUnchecked);
                        panelTab2.setImageDrawable(panelTabChecked);
                        break;
                }
            }
        });

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at 0, so the first layout with a positive bottom takes the moved-down branch
            // and records the current gap as the navigation bar height.
            private int previousBottom;

            @Override
            public void onGlobalLayout() {
                Rect windowVisibleDisplayFrame = new Rect();
                getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                // Counts the pixels hidden below the visible frame. Example: a 1920 px root with
                // the keyboard closed and a 96 px navigation bar has bottom 1824 and difference
                // 96; with the keyboard open and bottom at 1100, the difference is 820.
                int heightDifference = getRootView().getHeight() - windowVisibleDisplayFrame.bottom;
                // the bottom of the window is covered by the soft input or the navigation bar, or,
                // on a device without one, by nothing once the soft input closes
                if (heightDifference >= 0) {
                    // The bottom moved up, so the keyboard opened. In the example, 820 - 96 gives
                    // a keyboard height of 724. The panel container takes that height so panel and
                    // keyboard cover the same area, and the panel is hidden because the keyboard
                    // replaces it.
                    if (previousBottom > windowVisibleDisplayFrame.bottom) {
                        AppConfig.softInputHeight = heightDifference - AppConfig.navigationBarHeight;
                        panelContainer.getLayoutParams().height = AppConfig.softInputHeight;
                        PreferenceStore.putInt("SOFT_INPUT_HEIGHT", AppConfig.softInputHeight);
                        hidePanel();
                        keyboardVisible = true;
                        EventBus.getDefault().post(InputPanelEvent.obtain(true));
                    } else if (previousBottom < windowVisibleDisplayFrame.bottom) {
                        // The visible bottom moved down: the keyboard closed and the remaining gap
                        // is the navigation bar alone, or zero without one.
                        AppConfig.navigationBarHeight = heightDifference;
                        PreferenceStore.putInt("NAVIGATION_BAR_HEIGHT", AppConfig.navigationBarHeight);
                        keyboardVisible = false;
                        EventBus.getDefault().post(InputPanelEvent.obtain(false));
                    }
                }
                // Saved on every layout, so the next change is compared against it.
                previousBottom = windowVisibleDisplayFrame.bottom;
            }
        });
        // Sizes the panel from the current AppConfig value before this view has seen a keyboard.
        setPanelHeight(AppConfig.softInputHeight);
    }

    /**
     * Pins lockedView at its current pixel height with weight 0, so it stops sharing the
     * LinearLayout's spare space and holds that height while the panel or keyboard below it
     * changes. With true, the pin runs 10 ms later on the UI thread and reads the height at that
     * moment.
     */
    public void fixLockedViewHeight(boolean isKeyboard) {
        if (isKeyboard) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) lockedView.getLayoutParams();
                    linearParams.height = lockedView.getHeight();
                    linearParams.weight = 0;
                    lockedView.setLayoutParams(linearParams);
                }
            }, 10);
        } else {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) lockedView.getLayoutParams();
            linearParams.height = lockedView.getHeight();
            linearParams.weight = 0;
            lockedView.setLayoutParams(linearParams);
        }
    }

    public boolean isPanelVisible() {
        return panelContainer.getVisibility() == VISIBLE;
    }

    public boolean updateKeyboardVisible() {
        if (keyboardVisible) {
            Rect windowVisibleDisplayFrame = new Rect();
            getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
            // The bottom counts as uncovered only when the visible bottom equals the root height.
            // On a device with a navigation bar this never holds, so there the flag stays as the
            // layout listener left it.
            if (getRootView().getHeight() == windowVisibleDisplayFrame.bottom) {
                keyboardVisible = false;
            }
        }
        return keyboardVisible;
    }

    public void showPanel() {
        if (!isPanelVisible()) {
            // With the keyboard open, the content is pinned at its current height and the keyboard
            // is hidden so the panel fills its place. When the bottom then moves down, the layout
            // listener posts the closed event.
            if (updateKeyboardVisible()) {
                fixLockedViewHeight(false);
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            } else {
                // With the keyboard closed, the content is released to fill the space, and an open
                // event is posted as if the keyboard had appeared.
                releaseLockedViewWeight();
                EventBus.getDefault().post(InputPanelEvent.obtain(true));
            }
            panelContainer.setVisibility(VISIBLE);
            fixLockedViewHeight(true);
        }
    }

    public void hidePanel() {
        if (isPanelVisible()) {
            releaseLockedViewWeight();
            panelContainer.setVisibility(GONE);
        }
    }

    /**
     * Height 0 with weight 1 lets the LinearLayout give lockedView all the space left after its
     * siblings.
     */
    public void releaseLockedViewWeight() {
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) lockedView.getLayoutParams();
        linearParams.height = 0;
        linearParams.weight = 1;
        lockedView.setLayoutParams(linearParams);
    }

    public void togglePanel() {
        if (isPanelVisible()) {
            hidePanel();
        } else {
            showPanel();
        }
    }

    public void setLockLayout(View lockLayout) {
        this.lockedView = lockLayout;
    }

    public void setPanelHeight(int height) {
        panelContainer.getLayoutParams().height = height;
        // Setting the same params object again requests a new layout, so the height change takes
        // effect.
        panelContainer.setLayoutParams(panelContainer.getLayoutParams());
    }

    private static class PanelPagerAdapter extends FragmentPagerAdapter {

        PanelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Both pages get the same icon list and differ only in the page index passed.
            // ViewPager never requests positions at or above getCount, so the null return is not
            // reached in use.
            switch (i) {
                case 0:
                    return QuickFunctionsFragment.newInstance(AppConfig.quickFunctionIcons, 0);
                case 1:
                    return QuickFunctionsFragment.newInstance(AppConfig.quickFunctionIcons, 1);
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
