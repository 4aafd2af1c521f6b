// Stand-in for Android-Image-Cropper (CropImageActivity): a small working replacement; centre-crops the given image to the requested aspect ratio, shows it, and on OK writes it as a JPEG to the cache dir and returns its Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int MAX_SIDE = 2048;

    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        try {
            cropped = crop((Uri) in.getParcelableExtra(CropImage.EXTRA_SOURCE),
                    in.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), in.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0));
        } catch (IOException | RuntimeException e) {
            Log.w("CropImageActivity", "cannot crop", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        CropImageView image = new CropImageView(this);
        image.setImageBitmap(cropped);
        image.setGuidelines(CropImageView.Guidelines.valueOf(in.getStringExtra(CropImage.EXTRA_GUIDELINES)));
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** Decodes the image (scaled down to at most MAX_SIDE) and cuts the largest centred part of ratio x:y. */
    private Bitmap crop(Uri source, int x, int y) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(source, opts);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) opts.inSampleSize *= 2;
        Bitmap full = decode(source, opts);
        if (full == null) throw new IOException("not an image: " + source);

        int w = full.getWidth(), h = full.getHeight(), cw = w, ch = h;
        if (x > 0 && y > 0) {
            if ((long) w * y > (long) h * x) cw = (int) Math.max(1, (long) h * x / y);
            else ch = (int) Math.max(1, (long) w * y / x);
        }
        return Bitmap.createBitmap(full, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    private Bitmap decode(Uri source, BitmapFactory.Options opts) throws IOException {
        try (InputStream is = getContentResolver().openInputStream(source)) {
            return BitmapFactory.decodeStream(is, null, opts);
        }
    }

    private void save() {
        File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(out)));
        } catch (IOException e) {
            Log.w("CropImageActivity", "cannot save crop", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
