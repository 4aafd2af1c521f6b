// Stand-in for the Kakao SDK v1 network layer (ResponseCallback): how a stand-in Kakao request answers.
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<T> {
    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSuccess(T result);
}
