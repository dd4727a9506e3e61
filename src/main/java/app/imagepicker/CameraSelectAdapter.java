/*
 * Binds picker grid rows: each row shows an ImageItem's picture loaded through ImageLoader, a
 * checkbox mirroring its selected flag, and a label when the path ends in gif.
 */
package app.imagepicker;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrolor.xnchatui.R;

import image.ImageLoader;
import model.ImageItem;

public class CameraSelectAdapter extends BaseHolderAdapter {

	public int imageHeight = 0;

	public CameraSelectAdapter(Context context) {
		super(context);
	}

	@Override
	public int getLayoutId() {
		return R.layout.nt_item_camera_select;
	}

	@Override
	public View bindView(int position, View convertView,
			BaseHolderAdapter.ViewHolder h) {
		final ImageItem image = (ImageItem) getItem(position);
		final CheckBox checkBox = h.findView(R.id.item_checked);
		final TextView textView = h.findView(R.id.item_tv_type);
		checkBox.setChecked(image.selected);
		// The checkbox carries its ImageItem as a tag, so code that reads the tag can reach the
		// item behind that row.
		checkBox.setTag(image);
		ImageView imageView = h.findView(R.id.item_img);
		// With the default imageHeight of 0, neither this update nor the resize below runs; once
		// positive, it follows the view's laid-out height and is applied to each bound row.
		if (imageHeight > 0 && imageView.getHeight() > 0)
			imageHeight = imageView.getHeight();
		if (imageHeight > 0) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
					.getLayoutParams();
			params.height = imageHeight;
			imageView.setLayoutParams(params);
		}
		// The placeholder is set before the load starts, so a recycled row does not keep the
		// previous item's picture while this path loads.
		imageView.setImageResource(R.drawable.nt_chat_plus_defaut);
		ImageLoader.getInstance(context).loadImageWithHandler(8, image.path, null,
				imageView, null, R.drawable.nt_pic_download_default,
				R.drawable.nt_pic_download_default, true, null);
		if (image.path.endsWith("gif")) {
			textView.setVisibility(View.VISIBLE);
			textView.setText("动图");
		} else {
			textView.setVisibility(View.GONE);
		}
		return convertView;
	}
}
