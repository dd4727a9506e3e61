/*
 * Base for a Runnable that holds its BaseView2 target only weakly, so a queued task does not keep
 * it alive. getTarget returns null once the target is collected or cleared.
 */
package app.ref;

import java.lang.ref.WeakReference;

import app.base.BaseView2;

/**
 * 职责功能全名: 持有弱引用目标对象的Runnable
 *
 * @param <P> 目标对象类型
 */
public abstract class WeakHolder<P extends BaseView2> implements Runnable {
    public WeakReference<P> ref;

    public WeakHolder(P obj) {
        setTarget(obj);
    }

    /**
     * 设置目标对象
     */
    public final void setTarget(P p) {
        ref = new WeakReference<>(p);
    }

    /**
     * 获取目标对象
     */
    public final P getTarget() {
        if (ref != null) {
            return ref.get();
        }
        return null;
    }

    /**
     * 清空目标对象的引用
     */
    public final void clearTarget() {
        if (ref != null) {
            ref.clear();
            // Until setTarget is called again, getTarget returns null.
            ref = null;
        }
    }

}
