package wave;

import android.graphics.Color;

/**
 * The set of waves a wave view draws and whether they move.
 */
public class WaveDecoration {
    public WaveItem[] waves;
    public boolean animated;

    public WaveDecoration(WaveItem[] waves, boolean animated) {
        this.waves = waves;
        this.animated = animated;
    }

    public WaveItem[] getWaves() {
        return waves;
    }

    public boolean isAnimated() {
        return animated;
    }

    /**
     * The voice spectrum of ShellWaveView: three moving stroke waves. frequency is the number of
     * half cycles across the width, offset and factor are fractions of the half height, speed is
     * the phase step per frame (scaled by 10000 in the view).
     */
    public static class Builder extends WaveDecoration {
        public Builder() {
            super(new WaveItem[]{
                    new WaveItem(2.0f, 0f, 0.0008f, 0.50f, 0f, Color.parseColor("#4D7CFE"), Color.parseColor("#A0C4FF")),
                    new WaveItem(3.0f, 0f, 0.0005f, 0.35f, 0f, Color.parseColor("#7A5CFA"), Color.parseColor("#C3B4FF")),
                    new WaveItem(4.0f, 0f, 0.0003f, 0.20f, 0f, Color.parseColor("#2EC4B6"), Color.parseColor("#B8F2E6"))
            }, true);
        }
    }
}
