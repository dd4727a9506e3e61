package app.thumbnail;

import java.io.File;

/**
 * File access for ThumbStreamOpener (the role of Glide's FileService, which Glide keeps non-public).
 */
public class FileHelper {

    public boolean exists(File file) {
        return file.exists();
    }

    public long length(File file) {
        return file.length();
    }

    public File toFile(String path) {
        return new File(path);
    }
}
