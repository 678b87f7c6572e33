// Stand-in for the colour picker library's LightnessSlider (not served by any registry): a
// horizontal bar whose touch sets the linked ColorPickerView's lightness (0..1).
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.ColorPickerView;

public class LightnessSlider extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorPickerView picker;

    public LightnessSlider(Context context) {
        this(context, null);
    }

    public LightnessSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorPicker(ColorPickerView picker) {
        this.picker = picker;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (200 * dp), widthMeasureSpec), resolveSize((int) (36 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (picker == null)
            return;
        float[] hsv = new float[3];
        Color.colorToHSV(picker.getSelectedColor(), hsv);
        float r = getHeight() / 2f, x = r + hsv[2] * (getWidth() - 2 * r);
        hsv[2] = 1f;
        paint.setShader(new LinearGradient(r, 0, getWidth() - r, 0, Color.BLACK, Color.HSVToColor(hsv), Shader.TileMode.CLAMP));
        canvas.drawRect(r, r / 2, getWidth() - r, r * 1.5f, paint);
        paint.setShader(null);
        paint.setColor(picker.getSelectedColor());
        canvas.drawCircle(x, r, r * 0.8f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, r, r * 0.8f, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (picker == null)
            return false;
        float r = getHeight() / 2f;
        picker.setLightness(Math.max(0f, Math.min(1f, (event.getX() - r) / (getWidth() - 2 * r))));
        return true;
    }
}
