/*
 * Stands in for the media store's images table, backed by the picture files in the public Pictures
 * folder. pictures() lists the JPEG and PNG files there newest first, query turns each into a row
 * of the asked columns, and openFile opens the file named by a URI's last segment. insert only
 * builds that URI from the display name, so the picture exists once the caller writes it through
 * openFile.
 */
package start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's media store (Robolectric has no media provider): the pictures in the device's Pictures folder as rows of
 * MediaStore.Images (newest first), each readable by its content URI; a picture inserted (MediaStore.Images.Media
 * .insertImage) is written there. The start and the tests register it with
 * {@code Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY)}.
 */
public class Gallery extends ContentProvider {

    /**
     * Creates the folder when missing, so a caller can write into it at once.
     */
    public static File folder() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir;
    }

    static List<File> pictures() {
        List<File> list = new ArrayList<>();
        File[] files = folder().listFiles();
        // listFiles gives null when the folder can't be listed; that counts as no pictures.
        for (File f : files != null ? files : new File[0]) {
            if (f.getName().matches("(?i).*\\.(jpe?g|png)")) {
                list.add(f);
            }
        }
        // Compares b to a, so a later modified file sorts first.
        list.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return list;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File f : pictures()) {
            String mime = f.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
            // selectionArgs serve as the allowed MIME types and the selection text is never read:
            // with {"image/png"} a .jpg file is skipped.
            if (selectionArgs != null && !Arrays.asList(selectionArgs).contains(mime)) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.MediaColumns.DATA: row[i] = f.getAbsolutePath(); break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = f.getName(); break;
                    // Milliseconds to whole seconds: 5500 gives 5.
                    case MediaStore.MediaColumns.DATE_ADDED: row[i] = f.lastModified() / 1000; break;
                    case MediaStore.MediaColumns.MIME_TYPE: row[i] = mime; break;
                    case MediaStore.MediaColumns.SIZE: row[i] = f.length(); break;
                    // The file name doubles as the id, so a URI ending in it reaches the same file
                    // through openFile.
                    case MediaStore.MediaColumns._ID: row[i] = f.getName(); break;
                    // Columns not handled here stay null in the row.
                    default: break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Any mode containing "w", such as "w" or "rw", opens for writing and empties the file,
        // creating it if needed; any other mode reads.
        return ParcelFileDescriptor.open(new File(folder(), uri.getLastPathSegment()), mode.contains("w")
                ? ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
                : ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        // A name without a picture extension gets ".jpg": "IMG_1" becomes .../IMG_1.jpg, while
        // "a.PNG" stays as it is.
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name.matches("(?i).*\\.(jpe?g|png)") ? name : name + ".jpg");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 1;
    }
}
