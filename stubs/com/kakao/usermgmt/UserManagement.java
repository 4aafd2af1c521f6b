// Stand-in for the Kakao SDK v1 user management (UserManagement): no Kakao account or KakaoTalk here, so no Kakao session is ever open; requests answer on the main looper that the session is closed.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;

public class UserManagement {
    private static final UserManagement instance = new UserManagement();

    public static UserManagement getInstance() {
        return instance;
    }

    public void me(final MeV2ResponseCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSessionClosed(new ErrorResult("no Kakao session"));
            }
        });
    }

    public void requestUnlink(final UnLinkResponseCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSessionClosed(new ErrorResult("no Kakao session"));
            }
        });
    }
}
