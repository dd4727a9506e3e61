/*
 * Glide resource that holds one non-null value and returns it as is. Its class is the value's
 * runtime class, its reported size is always 1 whatever the value, and recycling releases nothing.
 */
package resource.holder;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public class SimpleResource<T> implements Resource<T> {
    public final T value;

    public SimpleResource(@NonNull T t) {
        Preconditions.checkNotNull(t);
        this.value = t;
    }

    @Override
    @NonNull
    public final T get() {
        return this.value;
    }

    @Override
    @NonNull
    public Class<T> getResourceClass() {
        return (Class<T>) this.value.getClass();
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public void recycle() {
    }
}
