// Stand-in for the Facebook SDK's FacebookCallback: the answer of a login or share.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
