// Stand-in for the Kakao SDK v1 user management (MeV2ResponseCallback): how a request for the signed-in Kakao user answers.
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

public abstract class MeV2ResponseCallback extends ResponseCallback<MeV2Response> {
    public abstract void onSessionClosed(ErrorResult errorResult);
}
