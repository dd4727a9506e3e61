/*
 * Previews image attachments in a pager: each page inflates a layout holding a zoomable photo view
 * inside a drag-to-dismiss wrapper, loads the item's image from its local or remote path, and
 * passes taps and long presses to an optional listener. The pager calls instantiateItem to build
 * and attach a page and destroyItem to detach it. The page's root view is itself the page key,
 * which isViewFromObject checks by identity. The four dismiss margins given to the constructor go
 * to every page's drag layout.
 */
package cn.lorrolor.picture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import cn.lorrolor.uiview.dragdismisslayout.DragDismissLayout;
import cn.lorrolor.utils.photoview.PhotoView;

import com.lorrolor.xnchatui.R;

import image.ImageLoader;

import java.util.List;

import message.media.MessageFileInfo;

import photo.PhotoAttacher;

/**
 * 附件管理，图片预览时的adapter
 */
public class ViewPagerImagedapter extends PagerAdapter{
    /**
     * Read live by getCount and instantiateItem, so a position must stay valid for this list while
     * the pager shows it.
     */
    public List<MessageFileInfo>items ;
    public Context context;
    /**
     * May stay null; both page callbacks check it first, so pages work without a listener.
     */
    public ImageActionListener listener;
    public int dismissMarginTop;
    public  int dismissMarginLeft;
    public  int dismissMarginRight;
    public  int dismissMarginBottom;
    public ViewPagerImagedapter(Context context, List<MessageFileInfo> items,int dismissMarginLeft,int dismissMarginTop,int dismissMarginRight,int dismissMarginBottom) {
        this.context = context;
        this.items = items;
        this.dismissMarginLeft=dismissMarginLeft;
        this.dismissMarginTop=dismissMarginTop;
        this.dismissMarginRight=dismissMarginRight;
        this.dismissMarginBottom=dismissMarginBottom;
    }

    public void setListener(ImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the root view that instantiateItem added and returned, so this undoes that
        // addView.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching so the view can be added explicitly below and returned as the
        // page key.
        final View itemView = LayoutInflater.from(context).inflate(R.layout.nt_item_viewpager_imageview,container,false);
        final PhotoView imageView = (PhotoView)itemView.findViewById(R.id.item_viewpager_img_cover);

        DragDismissLayout dragLayout = itemView.findViewById(R.id.item_viewpager_dragDismiss);

        final MessageFileInfo item =items.get(position);
        // The same default drawable is passed for both drawable arguments, and both the local and
        // the remote path go to the loader.
        ImageLoader.getInstance(context).loadImageWithHandler(3, item.getLocalPath(), item.getRemotePath(), imageView, null, R.drawable.nt_pic_download_default, R.drawable.nt_pic_download_default, false, null);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null){
                    listener.onLongClick(itemView,item);
                }
                // Returning false leaves the long press unconsumed, so the view's other handling
                // of it still runs.
                return false;
            }
        });
        imageView.setOnPhotoTapListener(new PhotoAttacher.TapListener() {
            @Override
            public void onTap(View view, float x, float y) {
                if (listener != null){
                    // Only the tapped view is passed on, not the item, unlike the long-press
                    // callback.
                    listener.onClick(view);
                }
            }
        });
        dragLayout.setDismissMargins(dismissMarginLeft,dismissMarginTop,dismissMarginRight,dismissMarginBottom);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the inflated view itself as
        // the key.
        return view == object;
    }
    public interface ImageActionListener{
        void onClick(View v);
        void onLongClick(View v, MessageFileInfo mediainfo);
    }

}
