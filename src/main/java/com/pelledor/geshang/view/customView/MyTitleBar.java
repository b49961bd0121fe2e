/*
 * Builds a title bar from the title_bar layout. The constructor looks up a Toolbar, a title text,
 * two image buttons, a connection status text and a translate group, then fills them from the
 * MyTitleBar styleable attributes. Callers then set the title, attach click listeners through the
 * setters, or take the inner views from the getters and change them directly.
 */
package com.pelledor.geshang.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelledor.geshang.R;

public class MyTitleBar extends FrameLayout {
    private TextView titleText;
    private Toolbar toolbar;
    private ImageView menuButton;
    private ImageView activeButton;
    private TextView connectionStatus;
    private LinearLayout translateLayout;
    private TextView originalText;
    private ImageView translateIcon;
    private TextView translationText;

    /**
     * There is no single-argument constructor, so this view can only be built with an
     * AttributeSet, as happens when it is inflated from XML.
     */
    public MyTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        titleText = (TextView) findViewById(R.id.title_text);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        menuButton = (ImageView) findViewById(R.id.menu_button);
        activeButton = (ImageView) findViewById(R.id.active_button);

        connectionStatus = (TextView) findViewById(R.id.connection_status);
        // Stays hidden until a caller gets it through getmConnectionStatus and shows it.
        connectionStatus.setVisibility(GONE);

        translateLayout = (LinearLayout) findViewById(R.id.translate);
        originalText = (TextView) findViewById(R.id.original_text);
        translateIcon = (ImageView) findViewById(R.id.translate_icon);
        translationText = (TextView) findViewById(R.id.translation_text);

        // All reads must come before recycle, which returns the TypedArray to the system; the
        // array must not be used after that.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyTitleBar);
        titleText.setText(a.getString(R.styleable.MyTitleBar_title_string));
        // Without nav_icon the back-arrow drawable is used; without right_icon or active_icon the
        // resource id falls back to 0.
        toolbar.setNavigationIcon(a.getResourceId(R.styleable.MyTitleBar_nav_icon, R.drawable.action_bar_arrow_back));
        menuButton.setImageResource(a.getResourceId(R.styleable.MyTitleBar_right_icon, 0));
        activeButton.setImageResource(a.getResourceId(R.styleable.MyTitleBar_active_icon, 0));
        a.recycle();
        // An empty Toolbar title keeps the Toolbar's own title out of view, so titleText is the
        // one showing the title.
        toolbar.setTitle("");
    }

    public ImageView getRightButton() {
        return menuButton;
    }

    public TextView getTitle() {
        return titleText;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public TextView getmConnectionStatus() {
        return connectionStatus;
    }

    public TextView getmOriginalText() {
        return originalText;
    }

    public LinearLayout getmTranslate() {
        return translateLayout;
    }

    public ImageView getmTranslateIcon() {
        return translateIcon;
    }

    public TextView getmTranslationText() {
        return translationText;
    }

    /**
     * The active button has no getter, so this setter is the only way to react to its taps.
     */
    public void setOnActiveButtonClickListener(OnClickListener listener) {
        activeButton.setOnClickListener(listener);
    }

    public void setOnNavIconClickListener(OnClickListener listener) {
        toolbar.setNavigationOnClickListener(listener);
    }

    public void setOnRightButtonClickListener(OnClickListener listener) {
        menuButton.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTranslateOnClickListener(OnClickListener listener){
        translateLayout.setOnClickListener(listener);
    }
}
