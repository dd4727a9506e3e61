/*
 * Turns raw JPEG bytes from the camera into a saved photo. saveJpeg decodes a downsampled Bitmap,
 * rotates or flips it by window rotation and camera facing, recompresses it toward a 300 KB limit
 * and writes it to a path. getPicPath builds that path from the current chat session's picture
 * directory and a timestamp, creating the directory when needed. The other helpers close streams
 * and format the current time.
 */
package camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.view.Surface;

import app.chat.ChatSdk;
import app.chat.ChatSession;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils
{
    /**
     * 将byte[]转换成Bitmap
     */
    public static Bitmap decodeSampledBitmap(byte[] data, int width, int height)
    {
        if (data == null)
            return null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image bounds, so no pixels are allocated; a zero width or
        // height means the bytes did not decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth == 0 || options.outHeight == 0)
            return null;
        // The larger integer ratio becomes the sample size, never below 1. Example: 4000x3000
        // against 720x1280 gives ratios 5 and 2, so inSampleSize is 5; 640x480 gives 0 and 0, so
        // it stays 1.
        int widthRatio = options.outWidth / width;
        int heightRatio = options.outHeight / height;
        int inSampleSize = 1;
        if (widthRatio < heightRatio)
            inSampleSize = heightRatio >= 1 ? heightRatio : inSampleSize;
        else if (widthRatio >= heightRatio)
            inSampleSize = widthRatio >= 1 ? widthRatio : inSampleSize;
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;

        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static void closeQuietly(Closeable c)
    {
        try
        {
            if (c == null)
                return;
            // A null argument is ignored and I/O errors on close are printed, not thrown.
            c.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static byte[] compressToSize(Bitmap bitmap, int maxSize)
    {
        if (bitmap == null)
            return null;

        byte[] result;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The first pass uses quality 90; the loop then retries at 80, 60, 40 and 20 while the
        // data is larger than maxSize.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        result = baos.toByteArray();

        int quality = 80;
        int length = result.length;
        // Stops once quality reaches 0, so at most five compressions run and the result can still
        // exceed maxSize.
        while (length > maxSize && quality > 0)
        {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            result = baos.toByteArray();
            length = result.length;
            quality -= 20;
        }

        return result;
    }

    public static String getTimeStamp()
    {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return sf.format(new Date());
    }

    public static String getPicDir(Context context) {

        // Without an active session there is no directory and null is returned.
        ChatSession session = ChatSdk.getSession();
        if (session == null)
            return null;
        final String dir = session.picdir;

        {
            File dirf = new File(dir);
            if (!dirf.exists())
                dirf.mkdirs();
        }

        return dir;
    }

    public static String getPicPath(Context context)
    {
        final String dir = getPicDir(context);
        if (dir == null)
            return null;
        // The directory string is joined straight to the timestamp, so it must end in a separator;
        // two calls in the same second give the same path.
        return dir + getTimeStamp() + ".jpg";
    }

    public static boolean saveJpeg(String path, byte[] jpegData, boolean isBackCamera, int windowRotation)
    {
        if (path == null || jpegData == null)
            return false;

        FileOutputStream outFile = null;
        try
        {
            // Decoded against a 720x1280 target, so large captures are downsampled before
            // rotation.
            Bitmap oldBitmap = decodeSampledBitmap(jpegData, 720, 1280);

            Matrix matrix = new Matrix();
            // setRotate below replaces the whole matrix, so this vertical flip survives only where
            // no rotation is set.
            if (isBackCamera)
                matrix.postScale(1, -1);

            boolean isVertical = false;
            if(oldBitmap.getHeight() > oldBitmap.getWidth()){
                isVertical = true;
            }

            System.out.println(Build.MODEL);
            // 按窗口方向与图片横竖决定旋转角度，无需变换时 matrix 置空
            if(windowRotation == Surface.ROTATION_0){
                // Example: at ROTATION_0 a landscape back-camera image turns by -90, while a
                // portrait front-camera image needs no change, so matrix becomes null and
                // createBitmap is skipped.
                if(!isVertical)
                    matrix.setRotate(isBackCamera ? -90f : 90f);
                else if(!isBackCamera)
                    matrix = null;
            }else if(windowRotation == Surface.ROTATION_90){
                if(isVertical){
                    matrix.setRotate(isBackCamera ? 90f : -90f);
                }else{
                    if(!isBackCamera)
                        matrix = null;
                }
            }else if(windowRotation == Surface.ROTATION_270){
                if(isVertical){
                    matrix.setRotate(isBackCamera ? -90f : 90f);
                }else{
                    matrix.setRotate(180);
                }
            }else if(windowRotation == Surface.ROTATION_180){
                if(isVertical){
                    matrix.setRotate(180);
                }else{
                    matrix.setRotate(isBackCamera ? 90f : -90f);
                }
            }


            if(matrix != null)
                oldBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);

            // The size limit is 300 * 1024 = 307200 bytes.
            byte[] data = ImageUtils.compressToSize(oldBitmap, 300 * 1024);
            outFile = new FileOutputStream(path);
            outFile.write(data);
            // The Bitmap is recycled only on success; any exception, including a failed decode,
            // goes to the catch and returns false.
            oldBitmap.recycle();

            return true;
        }
        catch (Exception e)
        {

            e.printStackTrace();
            return false;
        }
        finally
        {
            // The stream is closed on every path, success or failure.
            closeQuietly(outFile);
        }
    }
}
