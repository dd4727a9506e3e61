/*
 * Runs a query for a Uri and returns the resulting Cursor.
 */
package app.thumbnail;

import android.database.Cursor;
import android.net.Uri;

public interface ContentQuerier {
    Cursor query(Uri uri);
}
