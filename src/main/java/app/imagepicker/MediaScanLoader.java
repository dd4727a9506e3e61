/*
 * Gathers up to maxCount images for a picker and hands them to a ResultCallback. A CursorLoader
 * queries the media store for JPEG and PNG rows, newest modified first. When it finishes, work
 * moves to a cached thread pool: files in the current chat session's picture folder are checked
 * first, then cursor rows fill the remaining slots. Each candidate must pass file and Exif checks,
 * and on newer platforms media-store images are re-encoded into a local JPEG read through a
 * content URI.
 */
package app.imagepicker;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.network.ThreadPoolManager;
import image.ImageUtils;
import logging.Logger;
import model.ImageItem;

public class MediaScanLoader implements LoaderManager.LoaderCallbacks<Cursor> {

	public final Context          context;
	/**
	 * Upper bound on results; both the folder scan and the cursor loop stop once results reaches
	 * it.
	 */
	public int                    maxCount = 10;
	public ArrayList<ImageItem>   results  = new ArrayList<ImageItem>();
	public ResultCallback         callback;

	public final String[]         projection = {
	        Media.DATA, Media.DISPLAY_NAME, Media.DATE_ADDED, Media.MIME_TYPE,
	        Media.SIZE , Media._ID };

	public MediaScanLoader(Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public final boolean isValidFile(String path) {
		File file = TextUtils.isEmpty(path) ? null : new File(path);
		// An empty path, a missing file, or a file of 100 bytes or less counts as invalid.
		return !TextUtils.isEmpty(path) && file.exists() && file.length() > 100;
	}

	/**
	 * Returns true only when the Exif reader can be built and its orientation tag reads without
	 * throwing; any failure gives false.
	 */
	public final boolean readExif(String path) {
		try {
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (exif != null) {
				// 这句负责读取Exif值，如果损坏了会抛异常
				exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				        ExifInterface.ORIENTATION_NORMAL);
				return true;
			} else {
				Logger.tag("图片").log("损坏的图片路径是:" + path);
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public interface ResultCallback {
		public void onResult(List<ImageItem> resultList);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The two selection arguments bind the MIME types, and the sort order makes the cursor
		// loop see the most recently modified images first.
		return new CursorLoader(context,
		        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
		        "mime_type=? or mime_type=?", new String[] { "image/jpeg",
		                "image/png" }, "date_modified desc");
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
		ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {

			@Override
			public void run() {
				// Locking on the loader serializes overlapping runs; results is replaced each run,
				// so a list passed to the callback earlier is not changed by this one.
				synchronized (MediaScanLoader.this) {
				results = new ArrayList<ImageItem>();
				ChatSession session = ChatSdk.getSession();
				if (session != null) {
					File[] files = new File(session.picdir).listFiles();

					if (files != null && files.length != 0) {
						// Walks the array from its last entry backward, which only reverses the
						// order listFiles returns, since that order is not guaranteed.
						for (int i = files.length -1; i >= 0; i--) {
							String picPath = files[i].getAbsolutePath();
							//如果图片没有损坏就加入
							if(readExif(picPath)){
								String picName = picPath.substring(picPath.lastIndexOf("/")+1);	
								// Folder images take the current time as their added date instead
								// of a media-store value.
								long raw_add_data = System.currentTimeMillis();
								
								results.add(new ImageItem(picPath , picName , raw_add_data));
								if (results.size() >= maxCount) {
									break;
								}
							}
						}
					}
				}
				// If this branch is skipped and the cursor is null or empty, onResult gets only
				// the session images.
				if (results.size() >= 10) {
					// The threshold here is a fixed 10, independent of maxCount; when the folder
					// alone supplies ten images, the cursor is not read.
					callback.onResult(results);
				} else if (data != null && data.getCount() > 0) {
					data.moveToFirst();
					try {
						
						// size holds the count from the session folder. Reading stops once results
						// reaches maxCount.
						int size = results.size();
						
						do {
							String imagePath = data.getString(data
							        .getColumnIndexOrThrow(projection[0]));
							String imageName = data.getString(data
							        .getColumnIndexOrThrow(projection[1]));
							long raw_add_data = data.getLong(data.getColumnIndexOrThrow(projection[2]));
							if (isValidFile(imagePath)) {
								// Paths containing thumb, cache or xn are dropped; for example, a
								// valid file under a cache directory is skipped.
								if(!imagePath.contains("thumb") && !imagePath.contains("cache")  && !imagePath.contains("xn")  ){
									ImageItem item = null;
									
									// On API levels above 28, or on 28 with codename Q, the image
									// is opened by its _ID through a content URI, decoded, and
									// saved as a compressed JPEG named with the current time plus
									// v.jpg; the item then points at that copy, not at imagePath.
									if(Build.VERSION.SDK_INT >28 || (Build.VERSION.SDK_INT == 28 && Build.VERSION.CODENAME.equalsIgnoreCase("Q")) ){
										String imageId = data
												.getString(data
														.getColumnIndexOrThrow(Media._ID));
										Uri uri = Uri.withAppendedPath(
												Media.EXTERNAL_CONTENT_URI, imageId);
										
										ParcelFileDescriptor parcelFileDescriptor = null;
										try {
											parcelFileDescriptor =
													ChatSdk.appContext.getContentResolver().openFileDescriptor(uri, "r");
											if (parcelFileDescriptor != null) {
												FileDescriptor fileDescriptor =
														parcelFileDescriptor.getFileDescriptor();
												Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
												String path = ImageUtils.saveCompressedJpeg(image, System.currentTimeMillis() + "v.jpg");
												if(readExif(path)){
													if (!TextUtils.isEmpty(imageName) ){
														item = new ImageItem(path ,imageName,raw_add_data);
														results.add(item);
													}
												}
											}

										} catch (FileNotFoundException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										} finally {
											// The descriptor is closed whether or not decoding
											// succeeded, and a failure to close is ignored.
											if (parcelFileDescriptor != null) {
												try {
													parcelFileDescriptor.close();
												} catch (IOException e) {

												}
											}
										}
									}else {
										if (!TextUtils.isEmpty(imageName) ){
											item = new ImageItem(imagePath ,imageName ,raw_add_data);
											results.add(item);
										}
									}
								}
							}
						} while (data.moveToNext()
						        && results.size() < maxCount);
						// When no image qualified, the callback is not invoked on this path.
						if(results.size()>0){
							callback.onResult(results);
						}					
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						data.close();
					}
				} else {
					callback.onResult(results);
				}
				
				}
			}
		});
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
}
