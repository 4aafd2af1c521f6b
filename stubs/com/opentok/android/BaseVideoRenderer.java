// Stand-in for the OpenTok Android SDK (BaseVideoRenderer): the style keys and values publishers and subscribers take.
package com.opentok.android;

public abstract class BaseVideoRenderer {
    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";
}
