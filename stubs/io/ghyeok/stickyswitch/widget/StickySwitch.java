// Stand-in for the StickySwitch library's widget (not served by any registry): a two-sided switch
// whose tap moves the knob to the other side and tells the listener.
package io.ghyeok.stickyswitch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Draws a rounded track with a circular knob on the selected side and flips sides on each click,
 * telling the listener.
 */
public class StickySwitch extends View {
    public enum Direction { LEFT, RIGHT }

    public interface OnSelectedChangeListener {
        void onSelectedChange(@NonNull Direction direction, @NonNull String text);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Left icon round, right icon square, so the two sides can be told apart.
    private final GradientDrawable leftIcon = new GradientDrawable(), rightIcon = new GradientDrawable();
    private Direction direction = Direction.LEFT;
    private int switchColor = Color.DKGRAY, sliderBackgroundColor = Color.LTGRAY;
    private OnSelectedChangeListener listener;

    public StickySwitch(Context context) {
        this(context, null);
    }

    public StickySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftIcon.setShape(GradientDrawable.OVAL);
        leftIcon.setColor(Color.WHITE);
        rightIcon.setColor(Color.WHITE);
        leftIcon.setCallback(this);
        rightIcon.setCallback(this);
        setClickable(true);
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    public Direction getDirection() {
        return direction;
    }

    public Drawable getLeftIcon() {
        return leftIcon;
    }

    public Drawable getRightIcon() {
        return rightIcon;
    }

    public void setSwitchColor(int color) {
        switchColor = color;
        invalidate();
    }

    public void setSliderBackgroundColor(int color) {
        sliderBackgroundColor = color;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // The knob jumps at once, without the real widget's slide animation.
        direction = direction == Direction.LEFT ? Direction.RIGHT : Direction.LEFT;
        invalidate();
        if (listener != null)
            listener.onSelectedChange(direction, "");
        return super.performClick();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == leftIcon || who == rightIcon || super.verifyDrawable(who);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (96 * dp), widthMeasureSpec), resolveSize((int) (40 * dp), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int r = h / 2, s = r / 2;
        leftIcon.setBounds(r - s, r - s, r + s, r + s);
        rightIcon.setBounds(w - r - s, r - s, w - r + s, r + s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), r = getHeight() / 2f;
        paint.setColor(sliderBackgroundColor);
        canvas.drawRoundRect(0, 0, w, 2 * r, r, r, paint);
        paint.setColor(switchColor);
        canvas.drawCircle(direction == Direction.LEFT ? r : w - r, r, r, paint);
        leftIcon.draw(canvas);
        rightIcon.draw(canvas);
    }
}
