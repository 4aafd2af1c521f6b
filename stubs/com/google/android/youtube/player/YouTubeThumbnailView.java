// Stand-in for the YouTube Android Player API (YouTubeThumbnailView): no thumbnail service here; an image view that shows a plain dark placeholder for the video set on its loader.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {
    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, final OnInitializedListener listener) {
        final boolean keyGiven = developerKey != null && !developerKey.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!keyGiven) {
                    listener.onInitializationFailure(YouTubeThumbnailView.this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                    return;
                }
                listener.onInitializationSuccess(YouTubeThumbnailView.this, new YouTubeThumbnailLoader() {
                    private OnThumbnailLoadedListener loadedListener;

                    @Override
                    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
                        loadedListener = listener;
                    }

                    @Override
                    public void setVideo(String videoId) {
                        setImageDrawable(null);
                        setBackgroundColor(Color.DKGRAY);
                        setContentDescription(videoId);
                        if (loadedListener != null)
                            loadedListener.onThumbnailLoaded(YouTubeThumbnailView.this, videoId);
                    }

                    @Override
                    public void release() {
                        loadedListener = null;
                    }
                });
            }
        });
    }
}
