/*
 * A ViewPager that, when its height is wrap_content, sizes itself to its first child instead of
 * filling the space it is offered.
 */
package com.pelledor.geshang.view.customView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MyViewPager extends ViewPager {
    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View view = getChildAt(0);
        // with wrap_content, take the height of the first child
        if (this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT && view != null) {
            // An unspecified height lets the child report its natural height, and the EXACTLY spec
            // then fixes the pager at that height: a 240 px child gives a 240 px pager. In every
            // other case the incoming spec passes through unchanged.
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = view.getMeasuredHeight();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
