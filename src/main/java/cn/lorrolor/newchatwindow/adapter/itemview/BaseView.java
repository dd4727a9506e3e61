/*
 * Abstract base for chat list item views. Each subclass constructor calls init, which scales
 * density for the hosting Activity, inflates the subclass's getLayoutId layout into this
 * RelativeLayout, tags the view with that id and picks up the current chat session.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import app.chat.ChatSdk;
import app.chat.ChatSession;

import app.util.DensityScaler;

import cn.lorrolor.newchatwindow.adapter.itemholder.BaseHolder;

public abstract class BaseView extends RelativeLayout {

    public Context context;
    public ChatSession chatCore;
    public BaseHolder baseHolder;

    public BaseView(Context context) {
        super(context);
    }

    /**
     * The context must be an Activity, because it is cast twice, and density scaling runs before
     * inflation. Subclasses call this from their constructors, so getLayoutId may rely only on
     * fields they set before that call.
     */
    public void init(Context context) {
        this.context = context;
        DensityScaler.adaptDensity((Activity) context, ((Activity) context).getApplication());
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        setTag(getLayoutId());
        chatCore = ChatSdk.getSession();
    }

    public BaseHolder getBaseHolder() {
        return baseHolder;
    }

    public void setBaseHolder(BaseHolder baseHolder) {
        this.baseHolder = baseHolder;
    }

    public abstract int getLayoutId();

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
