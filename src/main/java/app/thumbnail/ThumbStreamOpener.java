/*
 * Turns a Uri into an input stream for the file behind it, and reads an image's orientation.
 * openStream asks the querier for a path, takes the first column of the first row and checks
 * through FileHelper that the file exists and is not empty. It then opens that file as a file Uri
 * through the ContentResolver. getOrientation instead opens the given Uri directly and passes the
 * stream to Glide's header parsers.
 */
package app.thumbnail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ThumbStreamOpener {

    public final FileHelper fileHelper;
    public final ContentQuerier querier;
    public final ArrayPool arrayPool;
    public final ContentResolver contentResolver;
    public final List<ImageHeaderParser> parsers;
    /**
     * Shared FileHelper used by the four-argument constructor.
     */
    public static final FileHelper defaultFactory = new FileHelper();

    public ThumbStreamOpener(
            List<ImageHeaderParser> parsers,
            ContentQuerier querier,
            ArrayPool byteArrayPool,
            ContentResolver contentResolver) {
        this(parsers, defaultFactory, querier, byteArrayPool, contentResolver);
    }

    public ThumbStreamOpener(List<ImageHeaderParser> parsers,
                      FileHelper fileHelper,
                      ContentQuerier querier,
                      ArrayPool arrayPool,
                      ContentResolver contentResolver
    ) {
        this.fileHelper = fileHelper;
        this.querier = querier;
        this.arrayPool = arrayPool;
        this.contentResolver = contentResolver;
        this.parsers = parsers;
    }

    @Nullable
    public final String getFilePath(@NonNull Uri uri) {
        Cursor cursor = querier.query(uri);
        // The cursor is closed in finally, so it is also released on the early return; a null or
        // empty cursor gives null.
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public final boolean isValidFile(File file) {
        // A file that exists but has length 0 is rejected, so openStream returns null for it.
        return fileHelper.exists(file) && 0 < fileHelper.length(file);
    }

    public InputStream openStream(Uri uri) throws FileNotFoundException {
        String filePath = getFilePath(uri);
        // An empty path or an invalid file produces null rather than an exception, so callers must
        // check the result for null.
        if (TextUtils.isEmpty(filePath)){
            return null;
        }
        File file = fileHelper.toFile(filePath);
        if (!isValidFile(file)){
            return null;
        }

        Uri fileUri = Uri.fromFile(file);

        InputStream inputStream;
        // A NullPointerException from the resolver is rethrown as a FileNotFoundException that
        // names both Uris and keeps the original as its cause.
        try {
            inputStream = contentResolver.openInputStream(fileUri);
        } catch (NullPointerException e) {
            throw (FileNotFoundException)
                    new FileNotFoundException("NPE opening uri: " + uri + " -> " + fileUri)
                            .initCause(e);
        }
        return inputStream;
    }

    public int getOrientation(Uri uri) {
        InputStream is = null;
        // Returns -1 when opening or parsing throws IOException or NullPointerException; the
        // stream, if it was opened, is closed in finally, and errors from close are ignored.
        try {
            is = contentResolver.openInputStream(uri);
            return ImageHeaderParserUtils.getOrientation(parsers, is, arrayPool);
        } catch (IOException | NullPointerException e) {
            // Failures are logged only when DEBUG logging is enabled for the ThumbStreamOpener
            // tag.
            if (Log.isLoggable("ThumbStreamOpener", Log.DEBUG)) {
                Log.d("ThumbStreamOpener", "Failed to open uri: " + uri, e);
            }
            return -1;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Do nothing.
                }
            }
        }
    }
}
