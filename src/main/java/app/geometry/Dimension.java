/*
 * Holds a count and a scale. Only those two are stored, so the pivot and offset arguments have no
 * effect, and self returns the same instance.
 */
package app.geometry;

public class Dimension {

    public int count;
    public float scale;

    public Dimension(int count, float scale, float pivot, float offset) {
        this.count = count;
        this.scale = scale;
    }

    public float getScale() {
        return this.scale;
    }

    public int getCount() {
        return this.count;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public Dimension self() {
        return this;
    }

    public void setPivot(float pivot) {
    }

    public void setOffset(float offset) {
    }

    public void setCount(int count) {
        this.count = count;
    }
}
