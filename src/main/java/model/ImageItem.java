package model;

/**
 * 图片项：one picture in the recent-photo strip. Two items are equal when their paths are, so a
 * selection survives reloading the list.
 */
public class ImageItem {
    public String path;
    public String name;
    /**
     * When the picture was added, in the units the source gives (MediaStore or the clock).
     */
    public long time;
    public boolean selected;

    public ImageItem(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageItem)) {
            return false;
        }
        ImageItem other = (ImageItem) o;
        return path != null && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
