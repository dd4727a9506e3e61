/*
 * A Handler base that keeps its BaseEditView target through a weak reference, so pending messages
 * do not keep it alive. getTarget returns null once the target is collected.
 */
package app.ref;

import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;

import app.base.BaseEditView;
import app.base.BaseView2;

/**
 * 职责功能全名: 泛型弱引用Handler
 *
 */
public abstract class WeakRefHandler<V extends BaseEditView> extends Handler implements BaseView2 {
    public WeakReference<V> ref;
    /**
     * Held strongly, unlike the target.
     */
    public final Context context;

    public WeakRefHandler(Context context, V v) {
        this.context = context;
        setTarget(v);
    }

    /**
     * 设置目标对象
     */
    public final void setTarget(V t) {
        ref = new WeakReference<>(t);
    }

    /**
     * 获取目标对象
     */
    public final V getTarget() {
        if (hasTarget()) {
            return ref.get();
        }
        return null;
    }

    public final boolean hasTarget() {
        // A collected target counts as absent, just like a null reference.
        return (ref != null && ref.get() != null);
    }
}
