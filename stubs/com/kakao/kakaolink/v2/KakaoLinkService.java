// Stand-in for the Kakao SDK v1 KakaoLink (KakaoLinkService): no KakaoTalk here; a share checks the built template and answers through the callback on the main looper.
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kakao.message.template.FeedTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public class KakaoLinkService {
    private static final KakaoLinkService instance = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return instance;
    }

    public void sendDefault(Context context, final FeedTemplate template, final ResponseCallback<KakaoLinkResponse> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (template.isComplete()) {
                    callback.onSuccess(new KakaoLinkResponse());
                } else {
                    callback.onFailure(new ErrorResult("incomplete template"));
                }
            }
        });
    }
}
