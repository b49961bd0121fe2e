/*
 * Wires eight tappable rows of a navigation settings panel to one onClick: four route toggles,
 * three mutually exclusive voice modes and a finish row. initViews looks up the views and calls
 * loadSettings before initWindow configures the window, so state and highlights are ready before
 * the panel is shown. Each tap updates a static option field together with its row background and
 * icon, and updateTextColors then recolours the four route labels from those fields. Nothing in
 * this class writes to PreferenceStore.
 */
package com.pelledor.geshang.view.customView;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.model2.NaviSettingEvent;
import com.pelledor.geshang.storage.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

/**
 * Bottom-sheet popup for route and voice-broadcast preferences. Option state lives in static
 * fields, loaded from the stored preferences when a popup opens; tapping finish posts the whole
 * set on the default EventBus.
 */
public class NaviSettingPopup extends PopupWindow implements View.OnClickListener {

    private View contentView;
    private LinearLayout congestionLayout;
    private LinearLayout chargesLayout;
    private LinearLayout highspeedLayout;
    private LinearLayout priorityLayout;
    private LinearLayout detailedLayout;
    private LinearLayout succinctLayout;
    private LinearLayout noBroadcastLayout;
    private LinearLayout finishLayout;
    private TextView congestionText;
    private TextView chargesText;
    private TextView highspeedText;
    private TextView priorityText;
    /**
     * Static; loadSettings sets them from the stored preferences each time a popup opens.
     */
    private static boolean avoidCongestion;
    private static boolean avoidHighspeed;
    private static boolean avoidCharges;
    private static boolean highspeedPriority;
    /**
     * Voice mode index: 0 for the no_broadcast row, 1 for succinct_broadcast, 2 for
     * detailed_broadcast, matching the order of speechLayouts in loadSettings and the cases in
     * onClick; 1 is only the value before any popup has loaded one.
     */
    private static int broadcastMode = 1;
    /**
     * Label posted alongside broadcastMode; it stays null until loadSettings matches a stored mode
     * or a voice row is tapped.
     */
    private static String broadcastText;
    private ImageView congestionIcon;
    private ImageView chargesIcon;
    private ImageView highspeedIcon;
    private ImageView priorityIcon;
    /**
     * Set by any route option tap, cleared when a popup opens and after finish posts it; voice
     * mode taps never set it.
     */
    private static boolean settingChanged;

    /**
     * Order matters: initWindow installs contentView, which initViews must inflate first.
     */
    public NaviSettingPopup() {
        initViews();
        initWindow();
    }

    public void initViews() {
        // Inflated with the application context from AppConfig, so no Activity is needed to build
        // the views; with no parent view, the root's layout params from the XML are not applied.
        contentView = LayoutInflater.from(AppConfig.appContext).inflate(R.layout.dialog_navi_setting, null);
        congestionLayout = (LinearLayout)contentView.findViewById(R.id.avoid_congestion);
        congestionLayout.setOnClickListener(this);
        chargesLayout = (LinearLayout) contentView.findViewById(R.id.avoid_charges);
        chargesLayout.setOnClickListener(this);
        highspeedLayout = (LinearLayout) contentView.findViewById(R.id.not_highspeed);
        highspeedLayout.setOnClickListener(this);
        priorityLayout = (LinearLayout) contentView.findViewById(R.id.highspeed_priority);
        priorityLayout.setOnClickListener(this);
        detailedLayout = (LinearLayout) contentView.findViewById(R.id.detailed_broadcast);
        detailedLayout.setOnClickListener(this);
        succinctLayout = (LinearLayout) contentView.findViewById(R.id.succinct_broadcast);
        succinctLayout.setOnClickListener(this);
        noBroadcastLayout = (LinearLayout) contentView.findViewById(R.id.no_broadcast);
        noBroadcastLayout.setOnClickListener(this);
        finishLayout = (LinearLayout) contentView.findViewById(R.id.setting_finish);
        finishLayout.setOnClickListener(this);

        congestionText = (TextView) contentView.findViewById(R.id.avoid_congestion_textColor);
        chargesText = (TextView) contentView.findViewById(R.id.avoid_charges_textColor);
        highspeedText = (TextView) contentView.findViewById(R.id.not_highspeed_textColor);
        priorityText = (TextView) contentView.findViewById(R.id.highspeed_priority_textColor);

        congestionIcon = (ImageView) contentView.findViewById(R.id.avoid_congestion_icon);
        chargesIcon = (ImageView) contentView.findViewById(R.id.avoid_charges_icon);
        highspeedIcon = (ImageView) contentView.findViewById(R.id.not_highspeed_icon);
        priorityIcon = (ImageView) contentView.findViewById(R.id.highspeed_priority_icon);

        loadSettings();
    }

    public void initWindow(){
        // 设置contentView
        setContentView(contentView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches are tested against the top of the id_pop_layout panel: releasing above it, in
        // the transparent part of the full-width window, dismisses the popup. For example, with
        // panelTop 400, a release at y 250 dismisses and one at y 500 does not.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int panelTop = v.findViewById(R.id.id_pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < panelTop) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the content view itself, so it is not
                // passed on.
                return true;
            }
        });
    }


    public void updateTextColors(){
        // The two arrays are index-aligned in the order congestion, highspeed, charges, priority,
        // which differs from the field order; a selected option gets a white label, any other the
        // n1_nav_drawer_background colour.
        boolean[] isSetting = {avoidCongestion, avoidHighspeed,
                avoidCharges, highspeedPriority};
        TextView[] texts = {congestionText, highspeedText,
                chargesText, priorityText};
        for (int i = 0; i < isSetting.length; i++) {
            if (isSetting[i]) {
                texts[i].setTextColor(AppConfig.appContext.getResources().getColor(R.color.colorWhite));
            } else {
                texts[i].setTextColor(AppConfig.appContext.getResources().getColor(R.color.n1_nav_drawer_background));
            }
        }
    }

    public void loadSettings() {
        // The four keys and their defaults give the initial state: with nothing stored, only
        // congestion avoidance is on. All four arrays share one index order, so index 1 is the
        // Avoidhightspeed key, highspeedLayout, highspeedIcon and avoidHighspeed.
        boolean[] isSetting = {PreferenceStore.getBoolean("Congestion", true), PreferenceStore.getBoolean("Avoidhightspeed", false),
                PreferenceStore.getBoolean("Cost", false), PreferenceStore.getBoolean("Hightspeed", false)};
        LinearLayout[] layouts = {congestionLayout, highspeedLayout,
                chargesLayout, priorityLayout};
        ImageView[] icons = {congestionIcon, highspeedIcon,
                chargesIcon, priorityIcon};
        int[] pressedIcons = {R.drawable.no_congestion_pressed, R.drawable.no_highspeed_pressed,
                R.drawable.no_charges_pressed, R.drawable.highspeed_priority_pressed};
        // Taps of an earlier popup closed without finish must not outlive it.
        avoidCongestion = avoidHighspeed = avoidCharges = highspeedPriority = settingChanged = false;
        for (int i = 0; i < isSetting.length; i++) {
            if (isSetting[i]) {
                // Selected rows get the highlight background and pressed icon, and the matching
                // static flag is set; the if-chain maps each index to its flag in the same order
                // as the arrays.
                layouts[i].setBackgroundResource(R.drawable.bg_select);
                icons[i].setBackgroundResource(pressedIcons[i]);
                if (i == 0) {
                    avoidCongestion = true;
                } else if (i == 1) {
                    avoidHighspeed = true;
                } else if (i == 2) {
                    avoidCharges = true;
                } else if (i == 3) {
                    highspeedPriority = true;
                }
            } else {
                layouts[i].setBackgroundResource(R.drawable.bg_no_select);
            }
        }
        // Indices match broadcastMode values: 0 silent, 1 succinct, 2 detailed; with no stored
        // mode, mode 2 is highlighted. A stored value outside 0 to 2 matches no row, leaving
        // broadcastMode and broadcastText as they were.
        LinearLayout[] speechLayouts = {noBroadcastLayout, succinctLayout, detailedLayout};
        String[] speechTexts = {"静音", "简洁播报", "详情播报"};
        for (int i=0; i < speechLayouts.length; i++){
            // Only the matching layout is highlighted; the others keep the layout's default
            // background. The stored mode is also what finish posts until another is tapped.
            if(PreferenceStore.getInt("Mode", 2) == i){
                speechLayouts[i].setBackgroundResource(R.drawable.speech_setting_pressed);
                broadcastMode = i;
                broadcastText = speechTexts[i];
            }
        }
        // Runs after the flags are set, since label colours are derived from them.
        updateTextColors();
    }

    @Override
    public void onClick(View v) {
        // Every branch keeps the static fields and row visuals in step; updateTextColors at the
        // end then recolours the labels from the new flags, whichever view was tapped.
        switch (v.getId()){
            case R.id.avoid_congestion:
                // Congestion avoidance is independent: toggling it touches no other option.
                settingChanged = true;
                if (!avoidCongestion) {
                    congestionLayout.setBackgroundResource(R.drawable.bg_select);
                    congestionIcon.setBackgroundResource(R.drawable.no_congestion_pressed);
                    avoidCongestion = true;
                } else {
                    congestionLayout.setBackgroundResource(R.drawable.bg_no_select);
                    congestionIcon.setBackgroundResource(R.drawable.no_congestion);
                    avoidCongestion = false;
                }
                break;
            case R.id.avoid_charges:
                settingChanged = true;
                // Turning charge avoidance on also turns highspeed priority off; turning it off
                // changes nothing else.
                if (!avoidCharges){
                    chargesLayout.setBackgroundResource(R.drawable.bg_select);
                    chargesIcon.setBackgroundResource(R.drawable.no_charges_pressed);
                    priorityLayout.setBackgroundResource(R.drawable.bg_no_select);
                    priorityIcon.setBackgroundResource(R.drawable.highspeed_priority);
                    highspeedPriority = false;
                    avoidCharges = true;
                } else {
                    chargesLayout.setBackgroundResource(R.drawable.bg_no_select);
                    chargesIcon.setBackgroundResource(R.drawable.no_charges);
                    avoidCharges = false;
                }
                break;
            case R.id.not_highspeed:
                settingChanged = true;
                // Same rule as charges: enabling highspeed avoidance clears highspeed priority.
                if (!avoidHighspeed){
                    highspeedLayout.setBackgroundResource(R.drawable.bg_select);
                    highspeedIcon.setBackgroundResource(R.drawable.no_highspeed_pressed);
                    priorityLayout.setBackgroundResource(R.drawable.bg_no_select);
                    priorityIcon.setBackgroundResource(R.drawable.highspeed_priority);
                    highspeedPriority = false;
                    avoidHighspeed = true;
                } else {
                    highspeedLayout.setBackgroundResource(R.drawable.bg_no_select);
                    highspeedIcon.setBackgroundResource(R.drawable.no_highspeed);
                    avoidHighspeed = false;
                }
                break;
            case R.id.highspeed_priority:
                settingChanged = true;
                // Enabling priority clears both highspeed and charge avoidance; for example, from
                // charges on, tapping priority leaves charges off and priority on.
                if (!highspeedPriority){
                    priorityLayout.setBackgroundResource(R.drawable.bg_select);
                    priorityIcon.setBackgroundResource(R.drawable.highspeed_priority_pressed);
                    highspeedLayout.setBackgroundResource(R.drawable.bg_no_select);
                    highspeedIcon.setBackgroundResource(R.drawable.no_highspeed);
                    chargesLayout.setBackgroundResource(R.drawable.bg_no_select);
                    chargesIcon.setBackgroundResource(R.drawable.no_charges);
                    avoidHighspeed = false;
                    avoidCharges = false;
                    highspeedPriority = true;
                } else {
                    priorityLayout.setBackgroundResource(R.drawable.bg_no_select);
                    priorityIcon.setBackgroundResource(R.drawable.highspeed_priority);
                    highspeedPriority = false;
                }
                break;
            // Voice rows act as radio buttons: each sets its mode and label, highlights itself and
            // resets the other two.
            case R.id.succinct_broadcast:
                broadcastMode = 1;
                succinctLayout.setBackgroundResource(R.drawable.speech_setting_pressed);
                detailedLayout.setBackgroundResource(R.drawable.speech_no_setting);
                noBroadcastLayout.setBackgroundResource(R.drawable.speech_no_setting);
                broadcastText = "简洁播报";
                break;
            case R.id.detailed_broadcast:
                broadcastMode = 2;
                detailedLayout.setBackgroundResource(R.drawable.speech_setting_pressed);
                succinctLayout.setBackgroundResource(R.drawable.speech_no_setting);
                noBroadcastLayout.setBackgroundResource(R.drawable.speech_no_setting);
                broadcastText = "详情播报";
                break;
            case R.id.no_broadcast:
                broadcastMode = 0;
                succinctLayout.setBackgroundResource(R.drawable.speech_no_setting);
                detailedLayout.setBackgroundResource(R.drawable.speech_no_setting);
                noBroadcastLayout.setBackgroundResource(R.drawable.speech_setting_pressed);
                broadcastText = "静音";
                break;
            case R.id.setting_finish:
                // Posts the current static values, including modes loaded but never tapped, plus
                // the change flag, which is cleared right after so a later finish without route
                // taps reports no change.
                EventBus.getDefault().post(new NaviSettingEvent(avoidCongestion, avoidHighspeed,
                        avoidCharges, highspeedPriority, broadcastMode, broadcastText, settingChanged));
                settingChanged = false;
                dismiss();
                break;
            default:
                break;
        }
        updateTextColors();
    }
}
