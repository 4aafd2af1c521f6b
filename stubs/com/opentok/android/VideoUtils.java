// Stand-in for the OpenTok Android SDK (VideoUtils): a video size.
package com.opentok.android;

public class VideoUtils {
    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
