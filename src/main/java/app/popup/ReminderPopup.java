/*
 * Shows an inflated reminder layout as a wrap-content popup centred over a given parent view. The
 * constructor inflates the layout and builds the popup once. showPopup and dismissPopup then act
 * on that same window.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorrolor.xnchatui.R;

public class ReminderPopup {
    public PopupWindow popup;
    public final View contentView;

    public ReminderPopup(Context context) {
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.nt_pop_reco_remind, null);
        initPopup();
    }

    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    public final void initPopup() {
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch go on to the popup's normal handling.
                return false;
            }
        });
        popup.update();
        popup.setBackgroundDrawable(new BitmapDrawable());
    }

    public void showPopup(View parentView) {
        if (popup != null) {
            // Centred in the window that holds parentView, with no offset.
            popup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        }
    }
}
