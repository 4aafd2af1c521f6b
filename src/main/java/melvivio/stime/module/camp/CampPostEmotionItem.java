/*
 * A row view showing who reacted to a post. init inflates the camp_post_emotion_item layout and
 * binds the two image views, and setItem fills them for one entry.
 */
package melvivio.stime.module.camp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import melvivio.stime.module.R;

public class CampPostEmotionItem extends LinearLayout {
    private ImageView profilePhoto;
    private ImageView emotion;

    public CampPostEmotionItem(Context context) {
        super(context);
        init();
    }
    public CampPostEmotionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public CampPostEmotionItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.camp_post_emotion_item, this, true);
        profilePhoto  = (ImageView) findViewById(R.id.profilePhoto);
        emotion  = (ImageView) findViewById(R.id.emotion);

    }

    public void setItem(String pUrl, String code) {
        // Glide loads the photo URL asynchronously, fits it to the view, and falls back to the
        // default profile drawable if loading fails.
        Glide.with(getContext()).load(pUrl).fitCenter().error(R.drawable.side_profile_default).into(profilePhoto);
        // Only code "1" sets an icon; any other code leaves the emotion image unchanged.
        if(code.equals("1")) {
            emotion.setImageResource(R.drawable.icon_like_user);
        }
    }
}
