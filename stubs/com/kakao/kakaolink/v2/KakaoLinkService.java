// Stand-in for the Kakao SDK v1 KakaoLink (KakaoLinkService): a share checks the built template, hands it to KakaoTalk
// as a kakaolink://send view Intent and answers through the callback on the main looper (failure when the template is
// incomplete or no app takes the Intent).
package com.kakao.kakaolink.v2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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

    public void sendDefault(final Context context, final FeedTemplate template, final ResponseCallback<KakaoLinkResponse> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!template.isComplete()) {
                    callback.onFailure(new ErrorResult("incomplete template"));
                    return;
                }
                Intent talk = new Intent(Intent.ACTION_VIEW, template.toUri());
                if (!(context instanceof Activity)) talk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(talk);
                    callback.onSuccess(new KakaoLinkResponse());
                } catch (ActivityNotFoundException e) {
                    callback.onFailure(new ErrorResult("KakaoTalk is not installed"));
                }
            }
        });
    }
}
