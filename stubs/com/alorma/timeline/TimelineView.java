/*
 * Stand-in for the alorma TimelineView widget library (not served here): a plain View that draws the
 * timeline's vertical line through its middle; type and alignment are kept as given.
 */
package com.alorma.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {
    private final Paint paint = new Paint();
    private int timelineType;
    private int timelineAlignment;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setTimelineType(int type) {
        timelineType = type;
        invalidate();
    }

    public void setTimelineAlignment(int alignment) {
        timelineAlignment = alignment;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Type and alignment are stored but never change the drawing, unlike the library.
        float x = getWidth() / 2f;
        canvas.drawLine(x, 0, x, getHeight(), paint);
    }
}
