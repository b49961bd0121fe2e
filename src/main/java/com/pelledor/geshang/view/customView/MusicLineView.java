/*
 * Draws an animated bar meter. Once startRefresh posts refreshTask, the task invalidates the view
 * and reposts itself every 300 ms, and each onDraw paints five bars with fresh random heights
 * through a shared gradient paint. Each view creates a Handler on the thread that built it, and
 * every such handler is kept in a static list so cancelAll can stop all views at once, while
 * stopRefresh stops only this one.
 */
package com.pelledor.geshang.view.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MusicLineView extends View {
    private Paint paint;
    private float width;
    private float height;
    private float barWidth;
    private float barCount = 5;
    private int barGap = 3;
    private Handler handler;
    private double randomScale;
    private LinearGradient gradient;
    private static List<Handler> handlers = new ArrayList<>();
    /**
     * Repeats until the handler's callbacks are removed; postInvalidate only schedules the redraw,
     * and the new heights are chosen in onDraw.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            postInvalidate();
            handler.postDelayed(refreshTask, 300);
        }
    };

    public MusicLineView(Context context) {
        super(context);
        setup();
    }

    public MusicLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public MusicLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public static void cancelAll(){
        for (Handler handler : handlers) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void setup(){
        paint = new Paint();
        paint.setAntiAlias(true);
        if (handler == null) {
            handler = new Handler();
            handlers.add(handler);
        }
    }

    public void startRefresh(){
        handler.post(refreshTask);
    }

    public void stopRefresh(){
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // each bar gets a new random height on every draw
        for (int index = 0; index < barCount; index++) {
            randomScale = Math.random();
            canvas.drawRect((float) (width * 0.4 / 2  + barWidth * index + barGap), (float) (height * randomScale), (float) (width * 0.4 / 2 + barWidth * (index + 1)), height, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        width = getWidth();
        height = getHeight();
        // The int cast drops the fraction: a width of 100 gives 80 / 5 = 16.
        barWidth = (int) (width * 0.8 / barCount);
        gradient = new LinearGradient(0, 0, barWidth , height, Color.WHITE, 0xFFFF4444, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }
}
