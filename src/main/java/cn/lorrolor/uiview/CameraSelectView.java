/*
 * Shows a horizontal strip of device photos with album, camera and send controls, and keeps a
 * multi-selection of them. Construction inflates the layout and, when the context is an Activity,
 * wires the adapter and starts a media scan. The scan result replaces photos and re-derives each
 * item's selected flag from selectedPhotos. Item clicks toggle an item's flag and its membership
 * in selectedPhotos, then refresh the count label and send button through applySelectionState.
 * Album, camera and send clicks are forwarded to the CameraClickListener, and none are forwarded
 * while no listener is set.
 */
package cn.lorrolor.uiview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.imagepicker.CameraSelectAdapter;
import app.imagepicker.MediaScanLoader;

import model.ImageItem;

public class CameraSelectView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {
    public TextView selectNumView;
    public Button sendButton;
    public Activity activity;
    /**
     * Current scan result; the adapter receives the same list, so item click positions are used to
     * index it directly.
     */
    public List<ImageItem> photos;
    /**
     * Selected items in click order; it survives rescans, and is emptied after a send or when a
     * rescan matches none of them.
     */
    public final ArrayList<ImageItem> selectedPhotos = new ArrayList<>();
    public CameraClickListener clickListener;

    public CameraSelectAdapter adapter;

    public CameraSelectView(Context context) {
        super(context);
        initView(context);
    }

    public CameraSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final boolean hasReadPermission(Activity activity) {
        final String per = Manifest.permission.READ_EXTERNAL_STORAGE;
        final int checkPermission = activity.checkPermission(per, Process.myPid(), Process.myUid());
        return checkPermission == PackageManager.PERMISSION_GRANTED;
    }

    public final void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.xn_layout_camera_view, this, true);

        this.sendButton = rootView.findViewById(R.id.xn_btn_send);
        HorizontalListView listView = rootView.findViewById(R.id.xn_list_photo);
        TextView albumView = rootView.findViewById(R.id.xn_tv_album);
        TextView cameraView = rootView.findViewById(R.id.xn_tv_camera);
        selectNumView = rootView.findViewById(R.id.xn_tv_select_num);

        albumView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Without an Activity no adapter or activity is set, so reloadPhotos does nothing and no
        // scan runs.
        if (context instanceof Activity) {
            activity = (Activity) context;
            adapter = new CameraSelectAdapter(activity);
            listView.setOnItemClickListener(this);
            listView.setAdapter(adapter);
            hasReadPermission(activity);
        }

        reloadPhotos();
    }


    /**
     * Runs a media scan through the Activity's LoaderManager and hands the result to this view and
     * the adapter on the UI thread.
     */
    public final void loadPhotos(final Activity activity) {
        MediaScanLoader loader = new MediaScanLoader(activity, new MediaScanLoader.ResultCallback() {

            @Override
            public void onResult(final List<ImageItem> list) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        CameraSelectView.this.photos = list;
                        int num = 0;
                        for (ImageItem item : CameraSelectView.this.photos) {
                            if (item == null) {
                                continue;
                            }
                            // Membership uses the list's contains, so an item from a new scan
                            // counts as selected only when it equals one already in
                            // selectedPhotos.
                            item.selected = selectedPhotos.contains(item);
                            if (item.selected) {
                                num++;
                            }
                        }
                        // If no scanned item matched, stale selections are dropped and the label
                        // shows 0 with the send button disabled; otherwise selectedPhotos is kept
                        // as it is.
                        if (num == 0) {
                            selectedPhotos.clear();
                            applySelectionState(0, false);
                        }
                        adapter.setItems(list);
                    }
                });
            }
        });

        // With restartLoader, loader id 0 replaces any earlier scan under that id, so each call
        // starts a fresh one.
        activity.getLoaderManager().restartLoader(0, null, loader);
    }

    public void reloadPhotos() {
        if (null != activity) {
            loadPhotos(activity);
        }
    }

    /**
     * selectCnt fills the placeholder of the xn_camera_select string, e.g. three selected items
     * show that text with 3; canSend false also makes the button unclickable and gray.
     */
    public final void applySelectionState(int selectCnt, boolean canSend) {
        sendButton.setClickable(canSend);
        sendButton.setBackgroundResource(canSend ? R.drawable.nt_fillet_button_blue : R.drawable.nt_radius_gray_gb);
        selectNumView.setText(String.format(Locale.getDefault(), activity.getResources().getString(R.string.xn_camera_select), selectCnt));
    }

    @Override
    public void onClick(View v) {
        if (clickListener == null) return;

        int id = v.getId();
        if (id == R.id.xn_tv_album) {

            clickListener.onAlbumClick();

        } else if (id == R.id.xn_tv_camera) {

            clickListener.onCameraClick();

        } else if (id == R.id.xn_btn_send) {

            // Sending is ignored until a scan has produced at least one photo.
            if (photos == null || photos.size() == 0) return;

            // The listener receives a copy of selectedPhotos, and the field is then cleared.
            clickListener.onSend(new ArrayList<>(selectedPhotos));
            selectedPhotos.clear();
            // Clearing each item's flag keeps the items consistent with the now empty
            // selectedPhotos.
            for (ImageItem item : photos) {
                if (item == null) continue;
                item.selected = false;
            }
            applySelectionState(0, false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageItem item = photos.get(position);
        if (item == null) return;
        // Assigns the toggled flag and branches on its new value: an item that becomes selected is
        // added once, and one that becomes unselected is removed.
        if (item.selected = !item.selected) {
            if (!selectedPhotos.contains(item)) {
                selectedPhotos.add(item);
            }
        } else {
            if (selectedPhotos.contains(item)) {
                selectedPhotos.remove(item);
            }
        }
        // The send button is enabled only while at least one item is selected, e.g. removing the
        // last one gives a count of 0 and a gray button.
        applySelectionState(selectedPhotos.size(), selectedPhotos.size() > 0);
        adapter.notifyDataSetChanged();
    }

    public void setCameraClickListener(CameraClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface CameraClickListener {
        void onAlbumClick();

        void onCameraClick();

        void onSend(List<ImageItem> items);
    }
}
