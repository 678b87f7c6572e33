// Stand-in for the AXWaveAnimation library's AXLineWeavingState (not served by any registry):
// holds the shader an AXLineWaveView draws its line with.
package com.aghajari.waveanimation;

import android.graphics.Shader;

public class AXLineWeavingState {
    private final Shader shader;

    private AXLineWeavingState(Shader shader) {
        this.shader = shader;
    }

    public static AXLineWeavingState create(int id, Shader shader) {
        return new AXLineWeavingState(shader);
    }

    public Shader getShader() {
        return shader;
    }
}
