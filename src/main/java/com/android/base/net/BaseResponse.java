package com.android.base.net;

/**
 * The envelope every backend answer comes in: a status code, a message and the payload.
 */
public class BaseResponse<T> {

    public int code;
    public String message;
    public T data;

    /** Code 0 means the request was handled; anything else carries the reason in message. */
    public boolean isSuccess() {
        return code == 0;
    }
}
