package wave;

import android.graphics.Shader;

/**
 * One wave of a wave view: its shape (frequency, factor, offset), its motion (phase advanced by
 * speed on every frame) and its colours (a horizontal gradient from gradientStart to gradientEnd,
 * built into shader once the view knows its width).
 */
public class WaveItem {
    public float frequency;
    public float phase;
    public float speed;
    public float factor;
    public float offset;
    public int gradientStart;
    public int gradientEnd;
    public Shader shader;

    public WaveItem(float frequency, float phase, float speed, float factor, float offset, int gradientStart, int gradientEnd) {
        this.frequency = frequency;
        this.phase = phase;
        this.speed = speed;
        this.factor = factor;
        this.offset = offset;
        this.gradientStart = gradientStart;
        this.gradientEnd = gradientEnd;
    }
}
