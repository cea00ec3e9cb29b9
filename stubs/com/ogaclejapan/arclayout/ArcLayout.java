// Stand-in for the ArcLayout library's view (com.ogaclejapan.arclayout.ArcLayout), written for
// this project with only the members its callers use.
package com.ogaclejapan.arclayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out with their centres on an arc above the layout's centre.
 */
public class ArcLayout extends ViewGroup {
    private int radius;
    private int axisRadius;

    public ArcLayout(Context context) {
        super(context);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Only used as the arc's radius while no axis radius is set. */
    public void setRadius(int radius) {
        this.radius = radius;
        requestLayout();
    }

    /** Distance from the layout's centre to each child's centre. */
    public void setAxisRadius(int axisRadius) {
        this.axisRadius = axisRadius;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * Visible children are spread evenly from 180° (left) to 360° (right), y growing downward;
     * a single child sits at 270°, straight above the centre.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int arc = axisRadius > 0 ? axisRadius : (radius > 0 ? radius : Math.min(width, height) / 3);

        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE)
                count++;
        }

        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            double degrees = count == 1 ? 270 : 180 + 180.0 * index / (count - 1);
            double rad = Math.toRadians(degrees);
            int cx = width / 2 + (int) Math.round(arc * Math.cos(rad));
            int cy = height / 2 + (int) Math.round(arc * Math.sin(rad));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
            index++;
        }
    }
}
