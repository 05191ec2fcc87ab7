/*
 * Async result receiver: the body on success, else a code and message.
 */
package com.caltebex.sns.data.http;

public interface HttpCallBack<T> {
    void onSuccess(T data);

    void onError(int errCode, String message);
}
