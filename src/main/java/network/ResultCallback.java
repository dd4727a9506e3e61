package network;

import android.text.TextUtils;
import android.util.Log;

import exception.ApiException;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import util.ToastUtil;

/**
 * Observer for one request: the result goes to onSuccess, any error to onFailure as an
 * ApiException. The subscription is added to the given CompositeDisposable, if any, so it ends
 * with its owner.
 */
public abstract class ResultCallback<T> implements Observer<T> {

    private final CompositeDisposable disposable;

    public ResultCallback() {
        this(null);
    }

    public ResultCallback(CompositeDisposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (disposable != null) {
            disposable.add(d);
        }
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e instanceof ApiException ? (ApiException) e : new ApiException(e));
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T t);

    /** Logs the failure; a message from the backend is also shown as a toast. */
    public void onFailure(ApiException e) {
        Log.w("ResultCallback", "request failed", e);
        if (e != null && e.getCode() != -1 && !TextUtils.isEmpty(e.getMessage())) {
            ToastUtil.show(e.getMessage());
        }
    }
}
