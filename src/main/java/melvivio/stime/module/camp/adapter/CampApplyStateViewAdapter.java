/*
 * Shows the parts of one application as a list. Each entry is a semicolon-separated string whose
 * first field picks the row kind: answer, photo, vod or attach. Each case makes one of the four
 * areas in the shared row layout visible and hides the other three, which resets recycled rows.
 * Photos are sized against photoWidth, the screen width less a margin computed once in the
 * constructor. Videos show a .jpg thumbnail and open VideoPlayActivity on the hosting MainActivity
 * when tapped.
 */
package melvivio.stime.module.camp.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.VideoPlayActivity;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.Util;

public class CampApplyStateViewAdapter extends BaseAdapter {

    private MainActivity activity;
    private LayoutInflater inflater;

    private ArrayList<String> data;
    private BaseApp app;
    private int layoutId;
    /**
     * Target photo width in pixels: the screen width minus the margin from initForPhotoView.
     */
    private int photoWidth;

    private class ViewHolder {
        View answerArea;
        TextView question;
        TextView answer;

        View photoArea;
        ImageView photo;

        View videoArea;
        ImageView videoThumb;

        View attachArea;
        TextView attachName;

    }

    public CampApplyStateViewAdapter(Context context, ArrayList<String> data) {

        this.activity = (MainActivity) context;
        this.data = data;
        this.layoutId = R.layout.camp_apply_state_view_cell;

        this.app = (BaseApp) context.getApplicationContext();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initForPhotoView(context);

    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private void initForPhotoView(Context context) {

        // A 1080px-wide screen with a 30px margin gives a photoWidth of 1050.
        int margin = Util.toPixel(10f, context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);

        this.photoWidth = size.x - margin;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(layoutId, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.answerArea = convertView.findViewById(R.id.answerArea);
            viewHolder.question = convertView.findViewById(R.id.question);
            viewHolder.answer = convertView.findViewById(R.id.answer);
            viewHolder.photoArea = convertView.findViewById(R.id.photoArea);
            viewHolder.photo = convertView.findViewById(R.id.photo);
            viewHolder.videoArea = convertView.findViewById(R.id.videoArea);
            viewHolder.videoThumb = convertView.findViewById(R.id.videoThumb);
            viewHolder.attachArea = convertView.findViewById(R.id.attachArea);
            viewHolder.attachName = convertView.findViewById(R.id.attachName);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        final String content = data.get(position);

        // "answer;Q;A" splits into [answer, Q, A]; a missing field throws
        // ArrayIndexOutOfBoundsException when it is read below.
        String[] contents = content.split(";");

        // A kind that matches no case leaves the row with the visibility and content it already
        // had.
        switch (contents[0]) {

            case "answer":

                viewHolder.answerArea.setVisibility(View.VISIBLE);
                viewHolder.photoArea.setVisibility(View.GONE);
                viewHolder.videoArea.setVisibility(View.GONE);
                viewHolder.attachArea.setVisibility(View.GONE);

                // Question and answer text both pass through Define.gtDec before display.
                viewHolder.question.setText(Define.gtDec(contents[1]));
                viewHolder.answer.setText(Define.gtDec(contents[2]));

                break;

            case "photo":

                viewHolder.answerArea.setVisibility(View.GONE);
                viewHolder.photoArea.setVisibility(View.VISIBLE);
                viewHolder.videoArea.setVisibility(View.GONE);
                viewHolder.attachArea.setVisibility(View.GONE);

                if (app.metaDataExist()) {

                    // -1 marks an unknown size; with no size info the height stays -1, which is
                    // the value of MATCH_PARENT.
                    int width = -1;
                    int height = -1;
                    int scaledHeight = -1;
                    String filename = contents[1];

                    // "filename:width:height" 형식
                    if (filename.contains(":")) {

                        // "p.jpg:800:600" yields file "p.jpg", width 800 and height 600, and with
                        // photoWidth 1000 the scaled height is 1000 * 600 / 800 = 750.
                        String[] info = filename.split(":");

                        try {

                            // The file name is set before the numbers are parsed, so a bad number
                            // still leaves info[0] as the file to load.
                            filename = info[0];
                            width = Integer.parseInt(info[1]);
                            height = Integer.parseInt(info[2]);

                            // A width of 0 throws ArithmeticException here, which is caught below
                            // and leaves scaledHeight at -1.
                            scaledHeight = (photoWidth * height) / width;

                        } catch (Exception e) {

                           Debug.err(e);

                        }

                    }

                    // The photo first fills the row's width, with its height following the image's
                    // aspect ratio.
                    viewHolder.photo.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    viewHolder.photo.getLayoutParams().height = scaledHeight;

                    // Photos narrower than half of photoWidth are widened to exactly half, and
                    // their height scales by the same ratio. Width 300, height 200 and photoWidth
                    // 1000 give 500 by 200 * 500 / 300 = 333. With no size info both values stay
                    // -1, and the photo becomes a 500 by 500 square.
                    if (width < (photoWidth / 2)) {

                        height = height * (photoWidth / 2) / width;
                        width = photoWidth / 2;

                        viewHolder.photo.getLayoutParams().width = width;
                        viewHolder.photo.getLayoutParams().height = height;

                    }

                    // The URL is the image host, the apply image directory and the file name
                    // joined with no separator.
                    String photoUrl = String.format("%s%s%s",
                                                    BaseApp.getMetaData().getSubImgHost(),
                                                    BaseApp.getMetaData().getImgDir("apply"),
                                                    filename);

                    Glide.with(convertView).load(photoUrl)
                            .fitCenter()
                            .into(viewHolder.photo);

                }

                break;

            case "vod":

                viewHolder.answerArea.setVisibility(View.GONE);
                viewHolder.photoArea.setVisibility(View.GONE);
                viewHolder.videoArea.setVisibility(View.VISIBLE);
                viewHolder.attachArea.setVisibility(View.GONE);

                String video = contents[1];
                // The thumbnail is the video name with its extension replaced by .jpg, e.g.
                // "v/clip.mp4" becomes "v/clip.jpg", loaded from the camp_vod directory.
                int position_dot = contents[1].lastIndexOf(".");
                String thumb = String.format("%s.jpg", contents[1].substring(0, position_dot));
                String videoUrl = String.format("%s%s%s",
                                                BaseApp.getMetaData().getSubImgHost(),
                                                BaseApp.getMetaData().getVodDir("camp_vod"),
                                                thumb);

                Glide.with(convertView).load(videoUrl)
                        .fitCenter()
                        .into(viewHolder.videoThumb);

                // A new listener is set on each bind so it captures this row's video name; the
                // full video URL is built only on tap.
                viewHolder.videoThumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String videoUrl = String.format("%s%s%s",
                                                        BaseApp.getMetaData().getSubImgHost(),
                                                        BaseApp.getMetaData().getVodDir("camp_vod"),
                                                        video);
                        Bundle bundle = new Bundle();
                        // VideoPlayActivity receives the video URL under the key videoPath.
                        bundle.putString("videoPath", videoUrl);

                        activity.fragmentPush(VideoPlayActivity.class, bundle);
                    }
                });

                break;

            case "attach":

                viewHolder.answerArea.setVisibility(View.GONE);
                viewHolder.photoArea.setVisibility(View.GONE);
                viewHolder.videoArea.setVisibility(View.GONE);
                viewHolder.attachArea.setVisibility(View.VISIBLE);

                // Only the raw second field is shown as the attachment name; nothing is loaded or
                // opened for it.
                viewHolder.attachName.setText(contents[1]);

                break;

        }

        return convertView;

    }

}
