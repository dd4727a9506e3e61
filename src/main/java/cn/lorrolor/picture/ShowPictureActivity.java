/*
 * Shows one chat picture full screen and saves it to the public Pictures folder on request.
 * onCreate reads the source, local path, name and extension from the launching intent, shows the
 * ImageView and hides the WebView. It then asks ImageLoader to fill the ImageView, passing
 * loadHandler, which attaches zoom and tap handling when it receives message 100. saveImage runs
 * on its own thread: it blocks on a Glide download, copies the file under the Pictures folder,
 * then reports the result and triggers a media scan on the UI thread. Back, a tap on the image or
 * any configuration change closes the screen.
 */
package cn.lorrolor.picture;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorrolor.base.NBaseActivity;
import cn.lorrolor.security.api.webview.SafeWebView;

import com.lorrolor.xnchatui.R;

import app.chat.ChatSdk;
import image.ImageLoader;
import photo.PhotoAttacher;
import app.util.FileCopier;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Future;

/**
 * 单张图片显示界面
 */
public class ShowPictureActivity extends NBaseActivity{

    /**
     * Local file path from the "picturelocal" extra; onCreate also uses it as the source when the
     * source is "unknown".
     */
    public String localPath;
    /**
     * Image address that is loaded and saved; saveImage reads it from a worker thread after
     * onCreate has set it.
     */
    public String pictureSource;
    public String extension;
    public ImageView imageView;
    public SafeWebView webView;
    /**
     * File name for the saved copy; it is joined to the Pictures folder and then checked by
     * isInsideDirectory.
     */
    public String pictureName;
    public PhotoAttacher photoAttacher;
    public LinearLayout bottomLayout;
    /**
     * Receives loader messages on the main thread; only what == 100 is handled.
     */
    public Handler loadHandler;

    @Override
    public int getLayoutId() {
        return R.layout.nt_activity_show_bigimg;
    }


    /**
     * Any configuration change stores the application context in ChatSdk and closes the viewer
     * instead of rebuilding it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ChatSdk.appContext = getApplicationContext();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_pic_bottom);
        webView = (SafeWebView) findViewById(R.id.wv_biggif);
        imageView = (ImageView) findViewById(R.id.iv_show_image_item);
        imageView.setDrawingCacheEnabled(true);
        TextView back = (TextView) findViewById(R.id.tv_pic_back);
        TextView btn_savelocal = (TextView) findViewById(R.id.tv_stolocal);
        Intent intent = getIntent();
        pictureSource = intent.getStringExtra("picturesource");
        pictureName = intent.getStringExtra("picName");
        extension = intent.getStringExtra("pictureextension");
        localPath = intent.getStringExtra("picturelocal");
        // An empty or missing source skips both adjustments, so the extension stays as the intent
        // sent it.
        if (!TextUtils.isEmpty(pictureSource)) {
            if (pictureSource.equals("unknown")) {
                pictureSource = localPath;
            }

            // For example "photo.gif" forces extension "gif" whatever the extra held.
            if (pictureSource.endsWith("gif")) {
                extension = "gif";
            }
        }
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_savelocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveImage only starts a thread, so this catch sees only errors from starting it;
                // failures during the save are handled inside the thread.
                try {
                    saveImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Only the ImageView path is used here; the WebView stays hidden.
        webView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        loadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        // The attacher is created only when message 100 arrives, and it replaces
                        // any earlier one with a new tap listener.
                        photoAttacher = new PhotoAttacher(imageView);
                        photoAttacher.setOnTapListener(new PhotoAttacher.TapListener() {
                            @Override
                            public void onTap(View v, float x, float y) {
                                // The first tap hides the bottom bar and a later tap, with the bar
                                // gone, closes the screen.
                                if (bottomLayout.getVisibility() == View.VISIBLE) {
                                    bottomLayout.setVisibility(View.GONE);
                                } else {
                                    finish();
                                }
                            }
                        });

                        photoAttacher.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Returning false leaves the long press unconsumed, so it causes
                                // no action here.
                                return false;
                            }
                        });
                        break;
                }
            }
        };
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭Activity
                finish();
            }
        });
        // The same default drawable is passed for both image slots, and loadHandler lets the
        // loader post message 100 back to this screen.
        ImageLoader.getInstance(this).loadImage(3,localPath,pictureSource,imageView,null,R.drawable.nt_pic_download_default,
                R.drawable.nt_pic_download_default,loadHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loader's outstanding work so it no longer targets this destroyed activity's
        // views.
        ImageLoader.getInstance(this).cancelPending();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                // Returning true consumes Back after finishing, so the base class does not handle
                // it again.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void saveImage() {
        // The work runs off the main thread because target.get() blocks until Glide has the file.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Context context = getApplicationContext();
                    // Integer.MIN_VALUE for both sizes is Glide's original-size value, so the file
                    // is fetched without resizing.
                    final Future<File> target = Glide.with(context)
                            .load(pictureSource).downloadOnly(
                                    Integer.MIN_VALUE,
                                    Integer.MIN_VALUE);
                    String sdcard = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES) + "/";
                    final File picDir = new File(sdcard);
                    if (!picDir.exists()) {
                        picDir.mkdirs();
                    }
                    final File file = target.get();
                    final File destFile = new File(picDir + "/" + pictureName);
                    // If the name escapes the folder, the copy is skipped and result 2 leads to
                    // the generic failure message. Otherwise FileCopier's code is used: 0 counts
                    // as success, 1 as a failure that also names the folder.
                    final int result = isInsideDirectory(picDir, destFile)
                            ? FileCopier.copyFile(file, picDir + "/" + pictureName)
                            : 2;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (result) {
                                case 0: {
                                    sendMessage(context.getResources().getString(R.string.xn_tt_savepicture_success));
                                    // The scan runs only after a successful copy.
                                    sendMediaScanBroadcast(context, picDir);
                                    break;
                                }
                                case 1: {
                                    sendMessage(context.getResources().getString(R.string.xn_tt_savepicture_fail_1) + String.valueOf(picDir));
                                    break;
                                }
                                case 2: {
                                    sendMessage(context.getResources().getString(R.string.xn_tt_savepicture_fail));
                                    break;
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a failed download or path resolution, ends with the
                    // generic failure message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(getResources().getString(R.string.xn_tt_savepicture_fail));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Both paths are made canonical, so ".." and links are resolved first. The separator is added
     * so a sibling such as "/Pictures2/a.jpg" does not count as inside "/Pictures". For example,
     * name "../a.jpg" resolves to the parent folder and the method returns false.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    public final void sendMediaScanBroadcast(Context context, File picDir) {
        // Builds the same picDir/pictureName path that saveImage copied to, so the scanner indexes
        // the new file.
        Uri uri = Uri.fromFile(new File(picDir.getAbsolutePath() + "/" + pictureName));
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(intent);
    }

}
