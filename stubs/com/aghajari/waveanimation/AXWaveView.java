// Stand-in for the AXWaveAnimation library's AXWaveView (not served by any registry): only its
// shader helper is used.
package com.aghajari.waveanimation;

import android.graphics.LinearGradient;
import android.graphics.Shader;

public class AXWaveView {
    // A width of 0 gives a 1px gradient, which the clamp stretches to the last colour.
    public static Shader createLinearShader(float width, int color1, int color2, int color3) {
        return new LinearGradient(0, 0, Math.max(width, 1f), 0, new int[]{color1, color2, color3}, null, Shader.TileMode.CLAMP);
    }
}
