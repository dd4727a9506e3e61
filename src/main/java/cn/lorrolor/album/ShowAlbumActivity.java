/*
 * Lets the user pick one image from the device gallery and hands it to the chat layer as a picture
 * message. onCreate launches the picker straight away, with no layout of its own. onActivityResult
 * then turns the returned URI into a file path in one of two ways: on scoped storage it decodes
 * the image through a file descriptor and saves a compressed JPEG, otherwise it reads the media
 * store's file path column. The path and a compressed copy go to ChatManager, and every outcome,
 * success or failure, ends by finishing the activity.
 */
package cn.lorrolor.album;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.Toast;

import app.chat.ChatSdk;

import com.lorrolor.xnchatui.R;

import image.ImageUtils;

import chat.ui.ChatManager;

import java.io.File;
import java.io.FileDescriptor;

public class ShowAlbumActivity extends Activity {
    //属性
    private static final int ALBUM = 1000;

    /**
     * description: 直接跳转到相册选择图片
     */
    public final void openPicker() {
        try {
            Intent intent = Build.VERSION.SDK_INT < 19
                    ? new Intent(Intent.ACTION_GET_CONTENT)
                    : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (Build.VERSION.SDK_INT < 19) {
                intent.setType("image/*");
            }
            startActivityForResult(intent, ALBUM);
        } catch (Exception e) {
            e.printStackTrace();
            // If the picker cannot be started, the activity closes rather than staying open with
            // nothing to show.
            finish();
        }
    }

    public final void showToast(int resId) {
        Toast.makeText(getBaseContext(), getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == ALBUM) {
                    // A result with no URI just closes both screens; nothing is sent.
                    if (data == null || data.getData() == null) {
                        finishActivity(ALBUM);
                        finish();
                        return;
                    }
                    Uri uri = data.getData();
                    if (uri != null) {
                        String path = null;
                        //Android Q (SDK 29) 及以上且非传统存储模式时，通过文件描述符读取图片
                        if (Build.VERSION.SDK_INT >= 29 && !Environment.isExternalStorageLegacy()) {
                            //将一个URI解析成一个文件
                            ParcelFileDescriptor mInputPFD = getContentResolver().openFileDescriptor(uri, "r");
                            if (mInputPFD != null) {
                                try {
                                    // With scoped storage there is no usable file path, so the
                                    // whole image is decoded into memory and written out again as
                                    // a compressed JPEG; the name is the current time in
                                    // milliseconds plus a fixed suffix, and path becomes whatever
                                    // saveCompressedJpeg returns.
                                    FileDescriptor fd = mInputPFD.getFileDescriptor();
                                    //将一个文件解析成一个Bitmap
                                    Bitmap cropImage = BitmapFactory.decodeFileDescriptor(fd);
                                    path = ImageUtils.saveCompressedJpeg(cropImage, System.currentTimeMillis() + "ard");
                                } finally {
                                    // Closing in finally releases the descriptor even if decoding
                                    // or saving throws; that exception then reaches the outer
                                    // catch.
                                    mInputPFD.close();
                                }
                            }
                        } else {
                            // Android Q之前或传统存储模式的拿法
                            Cursor cursor = null;
                            try {
                                // Only the DATA column is requested, so the loop below visits at
                                // most one column, and a value counts as a path only when it
                                // starts with a slash.
                                String[] proj = {MediaStore.Images.Media.DATA};
                                cursor = getContentResolver().query(uri, proj, null, null, null);
                                if (cursor != null) {
                                    cursor.moveToFirst();
                                    // The getCount() > 0 test guards an empty result: with no rows
                                    // the loop does not run, path stays null and the failure
                                    // branch below is taken.
                                    for (int i = 0; cursor.getCount() > 0 && i < cursor.getColumnCount(); i++) {
                                        if (cursor.getString(i).startsWith("/")) {
                                            path = cursor.getString(i);
                                        }
                                    }
                                    // The literal text "null" is rejected just like a null or
                                    // blank path.
                                    if (path == null || path.trim().length() == 0 || path.equals("null")) {
                                        showToast(R.string.xn_toast_getpicturefailed);
                                        finishActivity(ALBUM);
                                        finish();
                                        return;
                                    }
                                } else {
                                    // With no cursor, the URI's own path part is tried as a file,
                                    // which only succeeds for file-style URIs.
                                    File sourceFile = new File(uri.getPath());
                                    if (sourceFile.exists()) {
                                        path = sourceFile.getAbsolutePath();
                                    } else {
                                        showToast(R.string.xn_toast_getpicturefailed);
                                        finishActivity(ALBUM);
                                        finish();
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                //查询失败时直接使用URI中的路径
                                String uriStr = uri.toString();
                                String imagePath = uriStr.replace("file://", "");
                                path = imagePath;
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                        //压缩图片
                        String imagePath2 = ImageUtils.compressImage(path);
                        // Both the original path and the compressed copy are passed to
                        // sendPicture.
                        ChatManager.getInstance().sendPicture(path, imagePath2, 0);
                        finishActivity(ALBUM);
                        finish();
                    }
                } else {
                    // Results for any other request code close the activity without sending.
                    finishActivity(ALBUM);
                    finish();
                }
            } else {
                // A non-OK result, such as the user backing out of the picker, closes without
                // sending.
                finishActivity(ALBUM);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while reading, compressing or sending shows the send-failed message
            // and closes.
            showToast(R.string.xn_toast_sendfail);
            finishActivity(ALBUM);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the SDK's shared application context and then closes this screen, so a
        // configuration change delivered here ends the pick without sending anything.
        ChatSdk.appContext = getApplicationContext();
        finish();
    }


    //创建执行
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //直接跳转到相册
        openPicker();
    }
}
