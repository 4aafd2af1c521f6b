// Stand-in for the Kakao SDK v1 message templates (ContentObject): a feed message's title, image, description and link.
package com.kakao.message.template;

public class ContentObject {
    final String title;
    final String imageUrl;
    final LinkObject link;
    String description;

    private ContentObject(String title, String imageUrl, LinkObject link) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        return new Builder(new ContentObject(title, imageUrl, link));
    }

    public static class Builder {
        private final ContentObject content;

        private Builder(ContentObject content) {
            this.content = content;
        }

        public Builder setDescrption(String description) {
            content.description = description;
            return this;
        }

        public ContentObject build() {
            return content;
        }
    }
}
