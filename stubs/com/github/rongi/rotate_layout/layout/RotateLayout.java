// Stand-in for the RotateLayout library's layout (not served by any registry): lays its children
// out centred, with width and height swapped at 90 and 270 degrees, and draws them turned.
package com.github.rongi.rotate_layout.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RotateLayout extends ViewGroup {
    private int angle;

    public RotateLayout(Context context) {
        this(context, null);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAngle(int degrees) {
        angle = (degrees % 360 + 360) % 360;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean swap = angle % 180 == 90;
        int w = 0, h = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (swap)
                measureChild(child, heightMeasureSpec, widthMeasureSpec);
            else
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            w = Math.max(w, swap ? child.getMeasuredHeight() : child.getMeasuredWidth());
            h = Math.max(h, swap ? child.getMeasuredWidth() : child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            int left = (r - l - cw) / 2, top = (b - t - ch) / 2;
            child.layout(left, top, left + cw, top + ch);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
