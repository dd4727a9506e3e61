/*
 * Decodes, orients, re-encodes and saves image files for the chat session's picture directories.
 * decodeSampledBitmap reads the bounds first, picks a sample size with calculateInSampleSize,
 * decodes, then turns the bitmap upright by the EXIF angle from readRotation via rotateBitmap.
 * saveThumbnail and compressImage build on that decode and write JPEG data to the thumbnail
 * directory, returning the new path or, on failure, the path they were given. saveCompressedJpeg
 * lowers JPEG quality until the output fits a size cap, and notifyMediaScanner asks the system to
 * index a written file.
 */
package image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import app.chat.ChatSdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {


    /**
     * 计算缩放比例
     *
     * @param options   宽高信息
     * @param reqWidth  目标宽
     * @param reqHeight 目标高
     * @return 计算得到的缩放比
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Takes the smaller of the rounded height and width ratios, so the decoded image stays at
        // least about as large as the request on one side. Example: 4000x3000 for 600x600 gives
        // round(5.0)=5 and round(6.67)=7, so 5. Images already within bounds in both dimensions
        // keep 1.
        int inSampleSize = 1;

        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            final int heightRatio = Math.round((float) options.outHeight / (float) reqHeight);
            final int widthRatio = Math.round((float) options.outWidth / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * 获取合适比例的缩略图
     *
     * @param path    图片地址
     * @param desireW 缩略图的最大宽度
     * @param desireH 缩略图的最大高度
     * @return 根据给出的宽高和图片最接近的缩略图
     */
    public static Bitmap decodeSampledBitmap(String path, int desireW, int desireH) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight without allocating pixels; the flag
        // must be reset before the second decode, or no bitmap is returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, desireW, desireH);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Null when the file is missing or is not a decodable image.
        if (bitmap == null) {
            return null;
        }
        bitmap.getByteCount();
        int rotation = readRotation(path);
        Log.i("相片角度", "相片角度 " + rotation);
        // Rotation can yield null when memory runs out, so callers must still null-check the
        // result.
        if (rotation != 0) {
            bitmap = rotateBitmap(bitmap, rotation);
        }
        return bitmap;
    }

    /**
     * 获取角度
     *
     * @return 角度
     */

    public static int readRotation(String fn) {
        // Maps the EXIF orientation tag to clockwise degrees. Normal, missing, mirrored or
        // transposed orientations all give 0, and so does an unreadable file.
        final ExifInterface exif;
        int degree = 0;
        try {
            exif = new ExifInterface(fn);
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException ignored) {

        }

        return degree;
    }

    /**
     * 图片旋转
     *
     * @param bitmap 需要旋转的图片
     *
     * @return 已经旋转到角度的图片
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // Returns a new, filtered, rotated copy; the source bitmap is left as it is and is not
        // recycled. Returns null if allocation fails with OutOfMemoryError.
        Bitmap rotaBitmap = null;
        Matrix m = new Matrix();
        m.postRotate(degree);
        try {
            rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (OutOfMemoryError ignore) {

        }
        return rotaBitmap;
    }

    // 将Bitmap缓存至本地
    // 并对图片进行压缩
    // 最后返回保存的图片路径地址

    public static String saveCompressedJpeg(Bitmap bitmap, String fileName) throws Exception {

        // Writes fileName.jpg in the session picture directory, replacing any file of that name,
        // and returns its absolute path. It returns null if any step throws, because exceptions
        // are caught here.
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;

        try {

            String path = ChatSdk.getSession().picdir;

            if (!new File(path).exists())
                new File(path).mkdirs();

            File file = new File(path, fileName + ".jpg");

            if (file.exists()) {
                file.delete();
            }
            int quality = 80;
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

            // Sizes are in whole KB, so the loop runs while the data is at least 301 KB. Quality
            // steps 80, 70 and so on down to 0, and stops at 0 even if the data is still over.
            // Example: 500 KB at 80, 350 KB at 70 and 290 KB at 60 ends with quality 60.
            while (baos.toByteArray().length / 1024 > 300) {
                baos.reset();// 重置baos即清空baos
                quality -= 10;// 每次都减少10

                if (quality < 0) {// 因为quality值每次减10，有可能第一次quality本身大于10，则在最后一次执行后小于0，此时需重置为0
                    quality = 0;
                }

                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中
                if (quality == 0) {
                    break;
                }
            }
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) { }
        }
        return null;
    }

    /**
     * Works only when external storage is mounted: it decodes toward 600x600, writes a quality-70
     * JPEG named by the current millisecond time into the thumbnail directory, and returns that
     * path. The input path comes back unchanged when storage is not mounted, decoding fails or the
     * file cannot be opened. Flush or close errors are only logged, and the new path is still
     * returned.
     */
    public static String saveThumbnail(String path) {
        String fileName;
        Bitmap bitmap;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            bitmap = decodeSampledBitmap(path, 600, 600);
            if (bitmap == null) {
                return path;
            }
            fileName = ChatSdk.getSession().picthumbdir;

            File file = new File(fileName);
            File currentFile;
            if (!file.exists()) {
                file.mkdirs();
            }
            currentFile = new File(fileName, (System.currentTimeMillis() + "as") + ".jpg");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(currentFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                System.out.println("_________保存到____sd______指定目录文件夹下____________________");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d("ImageTools", "报异常了");
                return path;
            }
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            path = currentFile.getPath();
        }

        return path;
    }


    // 压缩图片
    public static String compressImage(String path) {
        // Files under 100 KB (whole KB, so below 102400 bytes) are returned untouched. That
        // includes a missing file, whose length is 0.
        String fileName;
        Bitmap bitmap = null;

        File file = new File(path);
        long size = file.length() / 1024;
        if (size < 100) {
            return path;
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                bitmap = decodeSampledBitmap(path, 360, 480);
                // The timestamp name is appended directly to picthumbdir, so that string must end
                // with a separator; the directory is not created here.
                fileName = ChatSdk.getSession().picthumbdir + System.currentTimeMillis() + ".png";
                File myCaptureFile = new File(fileName);
                myCaptureFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(myCaptureFile);
                try {
                    // A null bitmap from decoding throws here, and the catch then returns the
                    // original path.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                return fileName;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bitmap != null) {
                    // Recycled on every path once written, so the bitmap must not be used after
                    // return.
                    bitmap.recycle();
                }
            }
        }

        return path;
    }

    public static void notifyMediaScanner(Context context, File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath()));
        context.sendBroadcast(mediaScanIntent);
    }
}
