// Stand-in for the Kakao SDK v1 message templates (LinkObject): the web, mobile-web and app links a template opens.
package com.kakao.message.template;

public class LinkObject {
    String webUrl;
    String mobileWebUrl;
    String androidExecutionParams;
    String iosExecutionParams;

    public static Builder newBuilder() {
        return new Builder();
    }

    /** A link leads somewhere when it has a web address or app parameters. */
    boolean isComplete() {
        return webUrl != null || mobileWebUrl != null || androidExecutionParams != null || iosExecutionParams != null;
    }

    public static class Builder {
        private final LinkObject link = new LinkObject();

        public Builder setWebUrl(String webUrl) {
            link.webUrl = webUrl;
            return this;
        }

        public Builder setMobileWebUrl(String mobileWebUrl) {
            link.mobileWebUrl = mobileWebUrl;
            return this;
        }

        public Builder setAndroidExecutionParams(String params) {
            link.androidExecutionParams = params;
            return this;
        }

        public Builder setIosExecutionParams(String params) {
            link.iosExecutionParams = params;
            return this;
        }

        public LinkObject build() {
            return link;
        }
    }
}
