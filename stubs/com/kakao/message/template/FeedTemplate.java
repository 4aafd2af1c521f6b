// Stand-in for the Kakao SDK v1 message templates (FeedTemplate): a feed message (content and buttons) to share.
package com.kakao.message.template;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class FeedTemplate {
    final ContentObject content;
    final List<ButtonObject> buttons = new ArrayList<>();

    private FeedTemplate(ContentObject content) {
        this.content = content;
    }

    public static Builder newBuilder(ContentObject content) {
        return new Builder(new FeedTemplate(content));
    }

    /** A message can be sent when its content has a title and a link, and each button a title and a link. */
    public boolean isComplete() {
        if (content == null || content.title == null || content.link == null || !content.link.isComplete()) return false;
        for (ButtonObject button : buttons) {
            if (button.title == null || button.link == null || !button.link.isComplete()) return false;
        }
        return true;
    }

    /** The message as KakaoTalk takes it: kakaolink://send with the content and each button's title and links. */
    public Uri toUri() {
        Uri.Builder uri = new Uri.Builder().scheme("kakaolink").authority("send")
                .appendQueryParameter("title", content.title).appendQueryParameter("description", content.description)
                .appendQueryParameter("image", content.imageUrl).appendQueryParameter("link", content.link.webUrl);
        for (ButtonObject button : buttons) {
            uri.appendQueryParameter("button", button.title).appendQueryParameter("button_link", button.link.webUrl)
                    .appendQueryParameter("android_params", button.link.androidExecutionParams);
        }
        return uri.build();
    }

    public static class Builder {
        private final FeedTemplate template;

        private Builder(FeedTemplate template) {
            this.template = template;
        }

        public Builder addButton(ButtonObject button) {
            template.buttons.add(button);
            return this;
        }

        public FeedTemplate build() {
            return template;
        }
    }
}
