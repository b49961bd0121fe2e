package com.pelledor.geshang.resources;

import com.pelledor.geshang.R;

/**
 * Styleable arrays of the app's custom views.
 */
public class Styleables {
    public static final int[] MyTitleBar = R.styleable.MyTitleBar;
}
