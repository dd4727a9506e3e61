/*
 * Provides the chat input panel's photo picker page: it inflates a layout holding a
 * CameraSelectView, forwards the view's camera and album taps to PlusFunctionHandler as named
 * functions, and sends selected photos into the chat one at a time. It listens on the PHOTO_EVENT
 * hub from initData until onDetach and reloads the view's photos on every event. The base class
 * calls createContentView before initViews, so cameraSelectView is set before the click listener
 * is attached.
 */
package cn.lorrolor.chatoperator.album;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ui.phone.EventHub;

import cn.lorrolor.chatoperator.base.BaseChatExtensionFragment;
import cn.lorrolor.uiview.CameraSelectView;

import com.lorrolor.xnchatui.R;

import chat.ui.ChatManager;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import chat.plus.PlusFunctionHandler;

import constant.ChatConstants;

import model.ImageItem;

public class CameraSelectFragment extends BaseChatExtensionFragment implements CameraSelectView.CameraClickListener, EventHub.NextListener {

    public CameraSelectView cameraSelectView;

    /**
     * Reset to 0 at the start of each onSend call. Each batch tracks its own send position.
     */
    public int index;


    @Override
    public void onRelease() {

    }

    @Override
    public void onArgumentsReady(Bundle bundle) {

    }

    @Override
    public void onCameraClick() {
        // requireNonNull throws if the fragment is no longer attached to an activity; the
        // dispatched key is the localized camera function label.
        PlusFunctionHandler.getInstance().dispatch(getActivity(), Objects.requireNonNull(getActivity()).getResources().getString(R.string.xn_function_camera));
    }

    @Override
    public void onSend(List<ImageItem> photos) {
        if (photos != null && photos.size() > 0){
            index = 0 ;
            // Sends on a Timer's background thread, one photo every 100 ms starting at once; for
            // three photos, sends happen near 0, 100 and 200 ms, and then the timer is cancelled.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                private int position = 0;

                @Override
                public void run() {
                    // The same path is passed as both arguments of sendPicture.
                    ChatManager.getInstance().sendPicture(photos.get(position).path, photos.get(position).path,0);
                    position ++ ;
                    if (position == photos.size() ) {
                        timer.cancel();
                        // Empties the caller's list once the whole batch has been sent.
                        photos.clear();
                    }
                }
            },0,100);

        }
    }

    @Override
    public void initViews() {
        cameraSelectView.setCameraClickListener(this);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.nt_fragment_camera_select,container, false);
        cameraSelectView = rootView.findViewById(R.id.xn_camera_select);

        return rootView;

    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }

    @Override
    public void initData() {
        EventHub.getInstance(ChatConstants.PHOTO_EVENT).addListener(this.getContext(), this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Context context = getContext();
        if (context != null) {
            // Removes every listener registered under this context on the photo hub, matching the
            // registration made in initData.
            EventHub.getInstance(ChatConstants.PHOTO_EVENT).removeListeners(context);
        }
    }


    @Override
    public void onNext(int what, Object... args) throws Exception {
        // Any event reloads the photos; what and args are ignored, and nothing happens when the
        // view is absent.
        if ( cameraSelectView != null) {
            cameraSelectView.reloadPhotos();
        }
    }

    @Override
    public void onAlbumClick() {
        PlusFunctionHandler.getInstance().dispatch(getActivity(), Objects.requireNonNull(getActivity()).getResources().getString(R.string.xn_function_picture));
    }
}
