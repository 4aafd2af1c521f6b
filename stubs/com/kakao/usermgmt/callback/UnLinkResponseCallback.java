// Stand-in for the Kakao SDK v1 user management (UnLinkResponseCallback): how an unlink request answers.
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;

public abstract class UnLinkResponseCallback {
    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onSuccess(Long userId);
}
