/*
 * Shows a swipeable gallery of chat pictures with an "n/total" page label and a save button for
 * the current page. A static startActivity packs the picture set and the selected message id into
 * an intent; one overload also adds the tapped view's position and size for the entry animation.
 * onCreate copies the set into the list, binds the pager adapter and selects the page whose
 * message id matches. Saving hides the button, downloads through Glide on a pooled thread, copies
 * the file to an ImageUtils path, registers it in MediaStore and shows the button again on the UI
 * thread.
 */
package cn.lorrolor.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.lorrolor.base.NBaseActivity;
import cn.lorrolor.picture.adapter.ViewPagerImagedapter;

import com.lorrolor.xnchatui.R;

import app.chat.ChatSdk;
import camera.ImageUtils;
import app.util.FileCopier;
import com.bumptech.glide.Glide;
import message.media.MessageFileInfo;
import app.network.ThreadPoolManager;
import z3.ViewLocation;
import z3.ViewLocationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.Future;

public class ShowPictureListActivity extends NBaseActivity implements ViewPager.OnPageChangeListener,ViewPagerImagedapter.ImageActionListener {

    public ViewPager viewPager;
    public TextView pageNumberView;
    /**
     * Pictures in the set's insertion order; pager positions index this list.
     */
    public ArrayList<MessageFileInfo> pictures;
    public int currentPosition;
    public ImageView downloadButton;

    public static void startActivity(Context context, LinkedHashSet<MessageFileInfo> lstPicture, String currentMsgID) {
        Intent intent = new Intent(context, ShowPictureListActivity.class);
        intent.putExtra("KEY_PICTURE_MSG", currentMsgID);
        intent.putExtra("KEY_PICTURE_LIST", lstPicture);
        context.startActivity(intent);
    }

    /**
     * Records the view's screen location and measured size so the adapter can start its animation
     * from the tapped thumbnail; the shorter overload omits them, so onCreate reads -1 for each.
     */
    public static void startActivity(View view, Context context, LinkedHashSet<MessageFileInfo> lstPicture, String currentMsgID) {
        //查看大图动画入场
        ViewLocation viewLocation = ViewLocationUtils.getLocation(view);
        Intent intent = new Intent(context, ShowPictureListActivity.class);
        intent.putExtra("KEY_PICTURE_MSG", currentMsgID);
        intent.putExtra("KEY_PICTURE_LIST", lstPicture);
        intent.putExtra("x", viewLocation.x);
        intent.putExtra("y", viewLocation.y);
        intent.putExtra("width", view.getMeasuredWidth());
        intent.putExtra("height", view.getMeasuredHeight());
        context.startActivity(intent);
        // overridePendingTransition exists only on Activity, so other contexts start without the
        // enter animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.image_display_enter, 0);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.nt_activity_show_list_bigimg;
    }

    /**
     * Clicks delivered to this handler close the gallery.
     */
    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ChatSdk.appContext = getApplicationContext();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumberView = (TextView) findViewById(R.id.act_examinebigimage_tv_number);
        viewPager = (ViewPager) findViewById(R.id.act_examinedigimage_vp);
        downloadButton = (ImageView) findViewById(R.id.item_iv_download);
        // Setup is wrapped as a whole, so a bad extra stops setup partway and only prints the
        // error.
        try {
            Intent intent = getIntent();
            pictures = new ArrayList<>();
            LinkedHashSet<MessageFileInfo> lstCurrentPicture = (LinkedHashSet<MessageFileInfo>) intent.getSerializableExtra("KEY_PICTURE_LIST");
            String currentID = intent.getStringExtra("KEY_PICTURE_MSG");
            int x = getIntent().getIntExtra("x", -1);
            int y = getIntent().getIntExtra("y", -1);
            int width = getIntent().getIntExtra("width", -1);
            int height = getIntent().getIntExtra("height", -1);
            // A missing list leaves an empty pager rather than failing.
            if (null != lstCurrentPicture) {
                pictures.addAll(lstCurrentPicture);
            }
            ViewPagerImagedapter adapter = new ViewPagerImagedapter(this, pictures, x, y, width, height);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(this);
            selectPictureById(pictures, currentID);
            adapter.setListener(this);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves whatever page is showing when the button is pressed, not the page that
                    // was first selected.
                    MessageFileInfo messageFileInfo = pictures.get(viewPager.getCurrentItem());
                    downloadClick(messageFileInfo);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void downloadClick(MessageFileInfo messageFileInfo) {
        // The button stays hidden while a save is running, so it cannot be pressed twice;
        // downloadPicture shows it again on both success and failure.
        downloadButton.setVisibility(View.GONE);
        String remotePath = messageFileInfo.getRemotePath();
        // The remote path is preferred and the local path is used when it is empty. The name is
        // the last path segment, for example "/sdcard/chat/b.jpg" gives "b.jpg", and it is ""
        // without a local path.
        downloadPicture(this, TextUtils.isEmpty(remotePath) ? messageFileInfo.getLocalPath() : remotePath,
                TextUtils.isEmpty(messageFileInfo.getLocalPath()) ? "" : messageFileInfo.getLocalPath().substring(messageFileInfo.getLocalPath().lastIndexOf("/") + 1, messageFileInfo.getLocalPath().length()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Position is zero-based, so page 2 of 10 shows "3/10".
        pageNumberView.setText((position + 1) + "/" + pictures.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * With no matching id the first page is selected. The loop does not stop early, so the last
     * match wins. For example, ids a, b, c with "b" selects position 1 and shows "2/3".
     */
    public final void selectPictureById(ArrayList<MessageFileInfo> pictures, String selectId) {
        currentPosition = 0;
        for (int i = 0; i < pictures.size(); i++) {
            MessageFileInfo picture = pictures.get(i);
            if (selectId.equals(picture.getMsgId())) {
                currentPosition = i;
            }
        }
        viewPager.setCurrentItem(currentPosition);
        // The label is set here because selecting page 0 while it is already shown does not
        // trigger onPageSelected.
        pageNumberView.setText(String.format("%d/%d", currentPosition + 1, pictures.size()));
    }


    /**
     * Long presses reported by the adapter cause no action.
     */
    @Override
    public void onLongClick(View v, MessageFileInfo pictureUrl) {
    }

    public final void downloadPicture(final Activity activity, final String url, final String fileName) {
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Context applicationContext = activity.getApplicationContext();
                    // Glide's original-size request; get() below blocks this pool thread until the
                    // file is ready.
                    final Future<File> target = Glide.with(applicationContext).load(url).downloadOnly(
                            Integer.MIN_VALUE,
                            Integer.MIN_VALUE);
                    final String picPath = ImageUtils.getPicPath(applicationContext);

                    // The copy goes to the path from ImageUtils.getPicPath, not to a path built
                    // from fileName.
                    final int result = FileCopier.copyFile(target.get(), picPath);
                    String path = picPath.substring(picPath.lastIndexOf("/") + 1);
                    // The MediaStore insert runs whatever copy result came back, with the file's
                    // last segment as its title.
                    MediaStore.Images.Media.insertImage(getContentResolver(),
                            picPath, path, "description");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 0 reports success and scans the file, 1 reports failure and names
                            // the path, 2 reports the generic failure, and other codes show no
                            // message.
                            switch (result) {
                                case 0: {
                                    sendMessage(applicationContext.getResources().getString(R.string.xn_tt_savepicture_success));
                                    image.ImageUtils.notifyMediaScanner(applicationContext, new File(picPath));
                                    break;
                                }

                                case 1: {
                                    sendMessage(applicationContext.getResources().getString(R.string.xn_tt_savepicture_fail_1) + picPath);
                                    break;
                                }
                                case 2: {
                                    sendMessage(applicationContext.getResources().getString(R.string.xn_tt_savepicture_fail));
                                    break;
                                }
                            }
                            // Shown again after every result code.
                            downloadButton.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }
}
