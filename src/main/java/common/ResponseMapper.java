package common;

import com.android.base.net.BaseResponse;

import exception.ApiException;
import io.reactivex.functions.Function;

/**
 * Unwraps a BaseResponse to its data; a response with a failure code becomes an ApiException.
 */
public class ResponseMapper<T> implements Function<BaseResponse<T>, T> {

    @Override
    public T apply(BaseResponse<T> response) {
        if (!response.isSuccess()) {
            throw new ApiException(response.code, response.message);
        }
        return response.data;
    }
}
