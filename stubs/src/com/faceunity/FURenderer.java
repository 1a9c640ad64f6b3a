// Stand-in written for this app: the FaceUnity beauty renderer; keeps the chosen settings, renders nothing (native code cannot load here).
package com.faceunity;

import android.content.Context;

public class FURenderer implements OnFUControlListener {
    private float blurLevel;
    private float colorLevel;
    private float redLevel;

    private FURenderer() {
    }

    /** There is no native library or licence bundle to load. */
    public static void initFURenderer(Context context) {
    }

    @Override
    public void onBlurLevelSelected(float level) {
        blurLevel = level;
    }

    @Override
    public void onColorLevelSelected(float level) {
        colorLevel = level;
    }

    @Override
    public void onRedLevelSelected(float level) {
        redLevel = level;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public FURenderer build() {
            return new FURenderer();
        }
    }
}
