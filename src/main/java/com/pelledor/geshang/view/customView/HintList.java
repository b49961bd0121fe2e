/*
 * Shows a header and a vertical list of quoted hint rows, inflated from the hint_list layout. On
 * construction and on each tap of the refresh view, refreshHints picks tips from the shared
 * AppConfig.tips list and passes them to setHintList. Callers can also supply their own list or
 * array of hints. Only the array variant makes rows tappable, each row sending its hint through
 * BotMessageHandler.
 */
package com.pelledor.geshang.view.customView;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.botbackend.BotMessageHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class HintList extends FrameLayout {
    private LinearLayout hintContainer;
    private TextView headText;

    public HintList(Context context) {
        this(context, null, 0);
    }

    public HintList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors all end here, so every instance inflates the layout, wires the
     * refresh view and shows a first set of hints before it is returned.
     */
    public HintList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.hint_list, this, true);
        headText = (TextView) findViewById(R.id.hint_head);
        hintContainer = (LinearLayout) findViewById(R.id.hint_list);
            findViewById(R.id.refresh).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshHints();
                }
            });
            refreshHints();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HintList(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        this(context, attrs, defStyle);
    }

    /**
     * With more than six distinct tips, shows six of them; otherwise reloads the tips and shows
     * all of them.
     */
    public void refreshHints(){
        List<String> refreshedTips;
        // Distinct tips are counted, so the retry loop below always finds six different ones and
        // ends; repeated entries alone would never make up six.
        if (AppConfig.tips != null && new HashSet<>(AppConfig.tips).size() > 6) {
            Random random = new Random();
            refreshedTips = new ArrayList<>(6);
            // pick six distinct random hints
            for (int i = 0; i < 6; i++) {
                // Indices are drawn over the full list, duplicates included, so a tip that appears
                // several times in AppConfig.tips is more likely to be picked.
                int randomNum = random.nextInt(AppConfig.tips.size());
                String tip = AppConfig.tips.get(randomNum);
                if (!refreshedTips.contains(tip)) {
                    refreshedTips.add(tip);
                } else {
                    // A tip already chosen does not count: decrementing i repeats this iteration
                    // with a fresh draw.
                    i--;
                }
            }
            // Sorts ascending by length, so the swaps below act on length ranks. With ranks r0
            // (shortest) to r5 (longest), the four swaps leave r0, r2, r4, r5, r3, r1, so the rows
            // grow to the longest in fourth place and then shorten again.
            Collections.sort(refreshedTips, new Comparator() {
                public int compareByLength(String s1, String s2) {
                    return s1.length() - s2.length();
                }

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByLength((String) lhs, (String) rhs);
                }
            });
            // mix the length-sorted hints into a fixed order
            Collections.swap(refreshedTips, 1, 5);
            Collections.swap(refreshedTips, 1, 2);
            Collections.swap(refreshedTips, 3, 4);
            Collections.swap(refreshedTips, 2, 3);
        } else {
            // With six or fewer distinct tips, or none loaded, the tips are reloaded and the whole
            // list is shown in its own order; refreshedTips is then the very list object held in
            // AppConfig.tips.
            AppConfig.loadTips();
            refreshedTips = AppConfig.tips;
        }
        // If AppConfig.tips is still null after loading, the rows already shown stay as they are.
        if (refreshedTips != null) {
            setHintList(refreshedTips);
        }
    }

    public void setHeadMessage(String message) {
        headText.setText(message);
    }

    /**
     * Replaces all rows, and rows from this variant have no click action. The inflate call passes
     * this only so the row gets layout params; the row is not attached there but added to
     * hintContainer.
     */
    public void setHintList(List<String> hintList) {
        hintContainer.removeAllViews();
        for (String hint : hintList) {
            TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_hint_list, this, false);
            textView.setText("\"" + hint + "\"");
            hintContainer.addView(textView);
        }
    }

    /**
     * Builds the same quoted rows as the list variant, but each row sends its own hint text,
     * without the added quotes, to BotMessageHandler.sendMessage when tapped.
     */
    public void setHintList(final String[] hintList) {
        hintContainer.removeAllViews();
        for (final String hint : hintList) {
            TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_hint_list, this, false);
            textView.setText("\"" + hint + "\"");
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BotMessageHandler.sendMessage(hint);
                }
            });
            hintContainer.addView(textView);
        }
    }
}
