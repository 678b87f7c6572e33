// Stand-in for the colour picker library's ColorPickerView (not served by any registry): a
// hue/saturation wheel whose lightness comes from the LightnessSlider beside it in its parent.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.flask.colorpicker.slider.LightnessSlider;

public class ColorPickerView extends View {
    /**
     * Only FLOWER exists here, and every wheel is drawn as a smooth hue disc; the library also
     * offers CIRCLE and draws its wheels from dots.
     */
    public enum WHEEL_TYPE { FLOWER }

    private final float[] hsv = {0f, 0f, 1f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorSelectedListener listener;
    private LightnessSlider slider;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color, boolean callListeners) {
        Color.colorToHSV(color, hsv);
        changed(callListeners);
    }

    public int getSelectedColor() {
        return Color.HSVToColor(hsv);
    }

    public void setLightness(float lightness) {
        hsv[2] = lightness;
        changed(true);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    private void changed(boolean callListeners) {
        invalidate();
        if (slider != null)
            slider.invalidate();
        if (callListeners && listener != null)
            listener.onColorSelected(getSelectedColor());
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) * 0.45f;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; slider == null && i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof LightnessSlider) {
                slider = (LightnessSlider) parent.getChildAt(i);
                slider.setColorPicker(this);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize((int) (200 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        setMeasuredDimension(w, resolveSize(w, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        if (r <= 0)
            return;
        paint.setShader(new SweepGradient(cx, cy, new int[]{Color.RED, Color.YELLOW, Color.GREEN,
                Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
        canvas.drawCircle(cx, cy, r, paint);
        paint.setShader(new RadialGradient(cx, cy, r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, r, paint);
        paint.setShader(null);
        paint.setColor(Color.argb(Math.round(255 * (1 - hsv[2])), 0, 0, 0));
        canvas.drawCircle(cx, cy, r, paint);
        double a = Math.toRadians(hsv[0]);
        float x = cx + (float) Math.cos(a) * hsv[1] * r, y = cy + (float) Math.sin(a) * hsv[1] * r;
        paint.setColor(getSelectedColor());
        canvas.drawCircle(x, y, r / 15, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, r / 15, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius());
        changed(event.getActionMasked() == MotionEvent.ACTION_UP);
        return true;
    }
}
