/*
 * Routes function-panel clicks, identified by title, to one listener held by a lazily created
 * shared instance. A dispatch with no listener set does nothing.
 */
package chat.plus;

import android.content.Context;

import java.util.List;

public class PlusFunctionHandler {

    public OnFunctionClickListener listener = null;

    public static PlusFunctionHandler instance;

    public static PlusFunctionHandler getInstance() {
        if (instance == null)
            instance = new PlusFunctionHandler();
        return instance;
    }

    public void dispatch(Context context, String title) {
        if (listener != null)
            listener.onFunctionClick(context, title);
    }

    public void setListener(java.util.List<FunctionItem> items, OnFunctionClickListener listener) {
       // Each call replaces any earlier listener.
       this.listener = listener;
    }

    public interface OnFunctionClickListener {
        void onFunctionClick(Context context, String title);
    }
}
