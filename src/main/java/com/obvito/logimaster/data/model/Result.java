package com.obvito.logimaster.data.model;

/**
 * Outcome of an asynchronous call: either data (which may be null, e.g. the offline login) or the
 * error that ended the call.
 */
public class Result<T> {
    private final T data;
    private final Throwable error;

    private Result(T data, Throwable error) {
        this.data = data;
        this.error = error;
    }

    public static <T> Result<T> success(T data) {
        return new Result<>(data, null);
    }

    public static <T> Result<T> failure(Throwable error) {
        return new Result<>(null, error);
    }

    /**
     * Success depends only on the error, so success(null) still counts as a success.
     */
    public boolean isSuccess() { return error == null; }
    public T getData() { return data; }
    public Throwable getError() { return error; }
}
