// Stand-in for the Facebook SDK's FacebookCallback (Java form, SDK 11 and earlier).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
