// Stand-in for the AXWaveAnimation library's AXLineWaveView (not served by any registry): draws a
// still sine line across its width with the current state's shader.
package com.aghajari.waveanimation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

public class AXLineWaveView extends View {
    private final SparseArray<AXLineWeavingState> states = new SparseArray<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public AXLineWaveView(Context context) {
        this(context, null);
    }

    public AXLineWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void addState(int id, AXLineWeavingState state) {
        states.put(id, state);
    }

    public void setState(int id) {
        AXLineWeavingState state = states.get(id);
        paint.setShader(state == null ? null : state.getShader());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paint.getShader() == null)
            return;
        float mid = getHeight() / 2f;
        path.reset();
        path.moveTo(0, mid);
        // Three waves across the width, reaching half way to the top and bottom edges.
        for (int x = 1; x <= getWidth(); x++)
            path.lineTo(x, mid + mid / 2 * (float) Math.sin(x * 6 * Math.PI / getWidth()));
        canvas.drawPath(path, paint);
    }
}
