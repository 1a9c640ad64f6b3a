// Stand-in written for this app: receives the beauty settings chosen on the control panel.
package com.faceunity;

public interface OnFUControlListener {
    /** Skin smoothing, 0..1. */
    void onBlurLevelSelected(float level);

    /** Whitening, 0..1. */
    void onColorLevelSelected(float level);

    /** Rosiness, 0..1. */
    void onRedLevelSelected(float level);
}
