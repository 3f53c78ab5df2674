/*
 * A custom view that paints a grey bar over its full size and a green part over it for the share
 * done. Each setter stores its value and calls invalidate, so onDraw repaints with the latest
 * pair.
 */
package com.game.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extraction progress bar: the whole bar in grey, the part done over it in green.
 */
public class DownLoadProgressbar extends View {

    private final Paint paint = new Paint();
    private int maxValue;
    private int currentValue;

    public DownLoadProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        // When the maximum is zero or less, only the grey bar is drawn, so the division below
        // never divides by zero.
        if (maxValue > 0) {
            paint.setColor(Color.rgb(0x2E, 0x9E, 0x44));
            // The current value is capped at the maximum, so an overshoot fills the bar and never
            // more. For example, width 300, current 1 and max 3 give 300*1/3 = 100 px of green,
            // with the integer division done last.
            canvas.drawRect(0, 0, getWidth() * Math.min(currentValue, maxValue) / maxValue, getHeight(), paint);
        }
    }
}
