/*
 * Callback pair for an asynchronous request: parsed data of type T on success, the raw response
 * text on failure.
 */
package com.renvarel.piaoshu.updateapp.action;

public interface ResponseCallBackListener<T> {

    public void onSuccess(T data);
    public void onFailure(String errorMessage);
}
