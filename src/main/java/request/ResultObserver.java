package request;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer for fire-and-forget requests: the result is dropped and a failure only logged.
 */
public class ResultObserver implements Observer<Object> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object o) {
    }

    @Override
    public void onError(Throwable e) {
        Log.w("ResultObserver", "request failed", e);
    }

    @Override
    public void onComplete() {
    }
}
