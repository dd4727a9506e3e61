package wave;

import android.graphics.Color;

/**
 * The filled waves of JDWaveView: two translucent waves moving at different speeds. frequency
 * scales x (one cycle every 628 / frequency px), speed is the phase step in px per frame, factor
 * is a phase shift in radians and offset moves the wave down in px.
 */
public class DefaultWaveDecoration extends WaveDecoration {
    public DefaultWaveDecoration() {
        super(new WaveItem[]{
                new WaveItem(1.0f, 0f, 3f, 0f, 0f, Color.parseColor("#664D7CFE"), Color.parseColor("#66A0C4FF")),
                new WaveItem(1.5f, 0f, 2f, 1.5f, 4f, Color.parseColor("#667A5CFA"), Color.parseColor("#66C3B4FF"))
        }, true);
    }
}
